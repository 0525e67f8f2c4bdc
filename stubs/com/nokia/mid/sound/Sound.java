/*
 * Stand-in for the phone's Nokia UI API tone player com.nokia.mid.sound.Sound, which no package
 * registry serves. The host has nothing to play tones on: it keeps the tone and the player
 * state, playing after play and stopped after stop.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	static final int SOUND_STOPPED = 1;

	protected byte[] data;
	protected int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
		this.data = data;
	}

	public int getState()
	{
		return state;
	}

	public void play(int loop)
	{
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}
}
