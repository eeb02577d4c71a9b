/*
 * Hosts the OpenGL surface the game draws on and forwards touch input to it. Touch events are
 * turned into numeric codes on the UI thread and queued to the GL thread, where the renderer also
 * resizes and draws. Each frame the renderer checks the activity's exit state, renders when
 * enabled and then lets AddHelper process pending ad requests. A debug mode reports a fixed
 * 800x480 size in the resize call and shifts touch Y to match.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlTTF2View extends GLSurfaceView
{
	private MyRenderer renderer = null;
	
	private int debugWidth = 800;
	private int debugHeight = 480;
	private boolean debug = false;
	
	private int realWidth;
	private int realHeight;

    public GlTTF2View(Context context) 
	{
		super(context);
		
		renderer = new MyRenderer();
		setRenderer(renderer);
		
        this.requestFocus();//I want to receive keyboard events
        this.setFocusableInTouchMode(true);//Set the touch screen mode
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
		// touch codes passed to native: 1 cancel, 2 outside, 4 down, 8 up (pointer 0),
		// 16 drag (pointer 0), 32 other pointer down, 64 up (pointer 1), 128 drag (pointer 1)
		int btn = -1;
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
				btn = 4;
				break;
				
			case MotionEvent.ACTION_UP:
				// Sends code 8 when the first pointer left in the event has id 0, otherwise 64.
				if (event.getPointerId(0) ==  0) btn = 8;
				else btn = 64;
				break;
				
			case MotionEvent.ACTION_MOVE:

				// Sends a drag for each pointer, 128 for id 1 and 16 for id 0; pointers with other
				// ids are ignored.
				int pointersCount = event.getPointerCount();
				if (pointersCount > 0)
				{
					for (int i = 0; i < pointersCount; ++i) 
					{
						int pid = event.getPointerId(i);
						if (pid == 1) NativeTouch(128, event.getX(i), getEventY(event.getY(i)));
						else if (pid == 0) NativeTouch(16, event.getX(i), getEventY(event.getY(i)));
					}
					return true;
				}
				else btn = 16;
				break;
				
			case MotionEvent.ACTION_OUTSIDE:
				btn = 2;
				break;
				
			case MotionEvent.ACTION_CANCEL:
				btn = 1;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// The action value carries the index of the pointer that changed.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				NativeTouch(32, event.getX(pointerIndex), getEventY(event.getY(pointerIndex)));
				return true;
				
			case MotionEvent.ACTION_POINTER_UP:
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// Chooses by pointer index rather than id: index 0 reports 8 and any other index
				// reports 64.
				int id = pointerIndex == 0 ? 8 : 64; 
				NativeTouch(id, event.getX(pointerIndex), getEventY(event.getY(pointerIndex)));
				return true;
					
			default:
				btn = -1;
		}
		
		if(btn > 0)
		{
			NativeTouch(btn, event.getX(), getEventY(event.getY()));
		}
		
		return true;
	}
	
	public void NativeTouch(final int action, final float x, final float y)
	{
		// queueEvent runs the call on the GL thread, the same thread as the render and resize
		// calls.
		queueEvent(new Runnable()
		{
            public void run() 
            {
				j.native_on_touch(action, x, y);
            }
        });
	}
	
	private float getEventY(float y)
	{
		if(!debug) return y;
		// In debug mode Y is shifted by the height difference; for example, a real height of 720
		// and a debug height of 480 subtract 240.
		return y - (realHeight - debugHeight);
	}
	
	class MyRenderer implements GLSurfaceView.Renderer 
	{
        public void onSurfaceCreated(GL10 gl, EGLConfig config) 
        {
        	j.native_gl_resume();
        }
       
        public void onSurfaceChanged(GL10 gl, int width, int height) 
        {
        	if(debug)
        	{
        		realWidth = width;
        		realHeight = height;
        		
        		width = debugWidth;
        		height = debugHeight;
        	}
        	
        	// Widths up to 480 select low-resolution videos; wider screens on API 19 or later
        	// select high-resolution ones.
        	if (width <= 480) TapTheFrog2Activity.useLowResolutionVideo = true;	// To use low resolution videos on movie show
        	else
        	{
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        		{
        			TapTheFrog2Activity.useHighResolutionVideo = true;	// To use high resolution videos on movie show (KIT_KAT)
        		}
        	}
        	
        	TapTheFrog2Activity.getActivity().resumeAlarm();
        	j.native_gl_resize(width, height);
        }
        
        public void onDrawFrame(GL10 gl) 
        {
        	// ExitSignal ends the game from the GL thread; Exit skips both rendering and ad
        	// processing.
        	if (TapTheFrog2Activity.exitFlag == TapTheFrog2Activity.ExitFlag.ExitSignal)
            {
        		TapTheFrog2Activity.exitGame();
            	return;
            }
        	
        	if (TapTheFrog2Activity.exitFlag == TapTheFrog2Activity.ExitFlag.Exit)
        		return;

        	if(TapTheFrog2Activity.enableGLRender) j.native_gl_render();
        	// Runs every frame, even when rendering is disabled, so queued ad requests are still
        	// handled.
        	AddHelper.executeBanner();
        }
	}
	 
	@Override
	public void onPause() 
	{
		super.onPause();
	}
}
