/*
 * Plays looping background music and short sound effects through one MediaPlayer and one
 * SoundPool, which loadSounds creates and release frees. Every other method checks the state flag
 * first, so calls made before loading or after release do nothing. playEffect records the stream
 * id of each play so that stopAllEffects can stop it, and release stops playback before it frees
 * both players.
 */
package com.bf.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bf.aabc_dglmywzn_cj.BFFAActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MuAuPlayer
{
	/**
	 * The constructor also assigns instance, so it refers to the most recently built player.
	 */
	public static MuAuPlayer instance = new MuAuPlayer();
	SoundPool soundPool;
	MediaPlayer bgMusic;
	/**
	 * Maps each MUAU sound constant to the sample id that SoundPool.load returned; null until
	 * loadSounds runs and again after release.
	 */
	HashMap soundIds;
	/** The stream id of each sound's latest play, which stopAllEffects stops. */
	HashMap streamIds = new HashMap();
	public final String TAG = "MuAuPlayer";
	private int state=MUAU.STATE_UNLOADED;
	public MuAuPlayer()
	{				
	   instance = this; 		 
	}
	public final void startMusic()
	{
		if(state==MUAU.STATE_LOADED)
			if(bgMusic!=null && !bgMusic.isPlaying())
				bgMusic.start();
	}
	
	public final void playEffect(int id)
	{
		if(state==MUAU.STATE_LOADED)
		if (soundPool != null)
		{ 
			AudioManager am = (AudioManager) BFFAActivity.instance .getSystemService(Context.AUDIO_SERVICE); 
			float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Both channels follow the music stream's volume as a fraction; for example, a volume
			// of 7 out of 15 gives about 0.47.
			float Volume = streamVolumeCurrent / streamVolumeMax;

			// Priority 1, no loop and normal rate. An id that loadSounds did not load gives null
			// from soundIds, and unboxing that null throws a NullPointerException.
			streamIds.put(id, soundPool .play((Integer) soundIds.get( id), Volume, Volume, 1, 0, 1));
		} 
	}
	public final void stopMusic()
	{ 
		if(state==MUAU.STATE_LOADED)
		if (bgMusic != null && bgMusic.isPlaying())
		{
			// Paused at the start rather than stopped, so that startMusic can play it again.
			bgMusic.pause();
			bgMusic.seekTo(0);
		}
	}
	public final void stopAllEffects()
	{ 
		if(state==MUAU.STATE_LOADED)
		{
			Iterator iter = streamIds.entrySet().iterator();
			while (iter.hasNext()) 
			{
				  Map.Entry entry = (Map.Entry) iter.next();
				  soundPool.stop((Integer) entry.getValue());
			}
		}
	}

	public final void loadSounds()
	{
		if(state==MUAU.STATE_UNLOADED)
		{
			// raw resource ids
			bgMusic = MediaPlayer.create(BFFAActivity.instance, 2130968585);
			bgMusic.setLooping(true);

			// load the sound effects
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10); 
			soundIds = new HashMap();
			soundIds.put(MUAU.SOUND_ATK, soundPool.load(BFFAActivity.instance, 2130968576, 1));
			soundIds.put(MUAU.SOUND_ATKD, soundPool.load(BFFAActivity.instance, 2130968577, 1));  
			soundIds.put(MUAU.SOUND_SHOOT, soundPool.load(BFFAActivity.instance, 2130968578, 1)); 
			soundIds.put(MUAU.SOUND_HELP, soundPool.load(BFFAActivity.instance, 2130968579, 1)); 
			soundIds.put(MUAU.SOUND_ELIMINATE, soundPool.load(BFFAActivity.instance, 2130968580, 1));
			soundIds.put(MUAU.SOUND_FAIL, soundPool.load(BFFAActivity.instance, 2130968581, 1)); 
			soundIds.put(MUAU.SOUND_DL, soundPool.load(BFFAActivity.instance, 2130968582, 1)); 
			soundIds.put(MUAU.SOUND_UNLOCK, soundPool.load(BFFAActivity.instance, 2130968583, 1)); 
			soundIds.put(MUAU.SOUND_WALL, soundPool.load(BFFAActivity.instance, 2130968584, 1));  
			// Set last, so the other methods start working only once both players exist.
			state=MUAU.STATE_LOADED;
		}
	} 
	public final void release()
	{
		if(state==MUAU.STATE_LOADED)
		{
			stopMusic();
			stopAllEffects();

			bgMusic.release();
			bgMusic=null;
			soundPool.release();
			soundPool=null;
			soundIds.clear();
			soundIds=null;	
			// Back to unloaded, so a later loadSounds can build everything again.
			state=MUAU.STATE_UNLOADED;
		}
	}
}
