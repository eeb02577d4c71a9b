/*
 * Manages game sounds keyed by an integer id in a static table. Assets over 100000 bytes get their
 * own prepared MediaPlayer, and smaller ones load into one shared SoundPool with 32 streams. init
 * must run before loading so that the load-complete listener can play sounds queued with delayPlay
 * once they finish decoding. A MediaPlayer sound starts indirectly: a play call seeks to 0, and
 * onSeekComplete starts playback. Volumes are given in percent and scaled by 0.01.
 */
package com.lansaria.ttf2;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class TapTheFrog2Sound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener
{
	private static SoundPool sp = new SoundPool(32,	AudioManager.STREAM_MUSIC, 0); 	
	private MediaPlayer mp = null;
	private static SparseArray<TapTheFrog2Sound> sountTable = new SparseArray<TapTheFrog2Sound>();
	/**
	 * Maps a SoundPool sample id to the table id whose playback waits for that sample to finish
	 * loading.
	 */
	private static Map<Integer, Integer> playAfterLoads = new HashMap<Integer, Integer>();
	
	private String file; // file name; 
	boolean music;
	boolean looped;
	int soundID;
	int streamID;

	public TapTheFrog2Sound()
	{
		music = false;
		looped = false;
		soundID = -1;
		streamID = -1;
	}
	
	public static void init()
	{
		sountTable.clear();
		
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				Integer id = playAfterLoads.get(sampleId);
				if (id != null)
				{
					playAfterLoads.remove(sampleId);
					playSfx(id.intValue());
				}
				
			}
		});
	}
	
	/**
	 * A duplicate id is ignored. On any exception the message is printed and the id stays
	 * unregistered, so later calls with that id do nothing.
	 */
	public static void loadSound(String file, int id, int looped, boolean delayPlay)
	{
		if (sountTable.get(id) != null)
			return;

		try
		{
			TapTheFrog2Sound sound = new TapTheFrog2Sound();
			sound.file = file;
			sound.looped = looped != 0;
			
			AssetFileDescriptor afd = TapTheFrog2Activity.getActivity().getAssets().openFd(sound.file);
			
			// Assets over 100000 bytes are prepared now on a MediaPlayer; smaller ones load
			// asynchronously into the pool.
			if (afd.getLength() > 100000)
			{
				sound.mp = new MediaPlayer();
				
				sound.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				sound.mp.setOnPreparedListener(sound);
				sound.mp.setOnErrorListener(sound);
				sound.mp.setOnSeekCompleteListener(sound);
				sound.mp.setOnCompletionListener(sound);
				sound.mp.prepare();
				sound.mp.setLooping(sound.looped);
			}
			else
			{
				sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
				if (delayPlay)
					playAfterLoads.put(Integer.valueOf(sound.soundID), Integer.valueOf(id));
			}
			// The player and the pool hold their own copies of the descriptor.
			afd.close();

			sountTable.append(id, sound);
		}catch(Exception ex)
		{
			System.out.println("Fail to open " + file);
		}
	}
	
	public static void releaseSound(int id)
	{
		if (sountTable.get(id) == null)
			return;
		
		TapTheFrog2Sound sound = sountTable.get(id);
		if ( sound.mp != null )
		{
			sound.mp.release();
			sound.mp = null;
			sountTable.remove(id);
		}
		
		// Either branch removes the entry, so a released id can be loaded again.
		if (sound.soundID >= 0)
		{
			sp.unload(sound.soundID);
			sountTable.remove(id);
		}
	}

	public static void playMusic(int id)
	{
		if (sountTable.get(id) == null)
			return;

		TapTheFrog2Sound sound = sountTable.get(id);
		sound.music = true;
		// Stops any earlier stream of this sound first; a loop count of -1 repeats forever, and 0
		// plays once.
		if ( sound.soundID >= 0 )
		{
			if ( sound.streamID >= 0 )
				sp.stop(sound.streamID);
			
			sound.streamID = sp.play(sound.soundID, 1, 1, 1, 
					sound.looped ? -1 : 0, 
					1.0f);
		}

		if ( sound.mp != null )
		{
			sound.mp.seekTo(0);
		}
	}
	
	public static void playSfx(int id)
	{
		if (sountTable.get(id) == null)
			return;
				
		TapTheFrog2Sound sound = sountTable.get(id);
		
		if (sound.soundID >= 0)
		{
			if ( sound.streamID >= 0 )
				sp.stop(sound.streamID);
			
			sound.streamID = sp.play(sound.soundID, 1, 1, 1, sound.looped ? -1 : 0, 1.0f);
		}
		
		if (sound.mp != null)
		{
			sound.mp.seekTo(0);
		}
	}
	
	public static void setSfxVolume(int id, float volume)
	{
		// if stored inside hash 
		if (sountTable.get(id) == null)
			return;
		
		TapTheFrog2Sound sound = sountTable.get(id);
	
		// A volume of 50 becomes 0.5 for both channels. Only a live stream is affected, so set the
		// volume after starting the sound.
		if (sound.streamID >= 0)
			sp.setVolume(sound.streamID, volume * 0.01F, volume * 0.01F);
		
		if (sound.mp != null)
		{
			sound.mp.setVolume(volume * 0.01F, volume * 0.01F);
		}
	}
	
	public static void setMusicVolume(int id, float volume)
	{
		// if stored inside hash 
		if (sountTable.get(id) == null)
			return;
		
		TapTheFrog2Sound sound = sountTable.get(id);
		
		if (sound.streamID >= 0)
			sp.setVolume(sound.streamID, volume * 0.01F, volume * 0.01F);
		
		if (sound.mp != null)
		{
			sound.mp.setVolume(volume * 0.01F, volume * 0.01F);
		}
	}
	
	public static void stopMusic(int id)
	{
		if (sountTable.get(id) == null)
			return;
		
		TapTheFrog2Sound sound = sountTable.get(id);
		
		if (sound.streamID >= 0)
		{
			sp.stop(sound.streamID);
			sound.streamID = -1;
		}
		
		if (sound.mp != null)
		{
			if (sound.mp.isPlaying())
				sound.mp.pause();
		}
	}
	
	public static void stopSfx(int id)
	{
		if (sountTable.get(id) == null)
			return;
		
		TapTheFrog2Sound sound = sountTable.get(id);
		
		if (sound.streamID >= 0)
		{
			sp.stop(sound.streamID);
			sound.streamID = -1;
		}
		
		if (sound.mp != null)
		{
			if (sound.mp.isPlaying())
				sound.mp.pause();
		}
	}

	@Override
	public void onPrepared(MediaPlayer snd)
	{
	}

	/**
	 * Resets the player, reopens the asset and prepares it again asynchronously; returning true
	 * marks the error as handled, and false reports it unhandled if reopening fails.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
        try
        {
			mp.reset();
			
			AssetFileDescriptor afd = TapTheFrog2Activity.getActivity().getAssets().openFd(file);
        	mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        	afd.close();
        	mp.prepareAsync();
        	mp.setLooping(looped);
	        
        	return true;
        }
        catch (Exception e) 
        {
        	return false;
		}
	}

	/**
	 * This is where MediaPlayer sounds actually start, after the seekTo(0) in playMusic or
	 * playSfx.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		mp.setLooping(looped);
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
	}
}
