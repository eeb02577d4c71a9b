/*
 * A VideoView that calls TapTheFrog2Activity.stopVideo on any touch-down and sets its measured
 * size straight from the specs its parent passes.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

class TTF2VideoView extends VideoView
{
	public TTF2VideoView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			TapTheFrog2Activity.stopVideo();
		// Consumes every touch event, so the gesture stays with this view.
		return true;
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
}
