package com.galriza.util;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Static helpers over Java Sound clips
 * <p>
 * A clip that cannot be had is null, and every helper treats null as a
 * silent clip that is not playing, so the game runs without a sound card.
 */
public class WavToolkit
{
	/**
	 * @param url Location of a WAV file, or null
	 * @return A clip opened on the file, or null when it cannot be had
	 */
	public static Clip getSoundClip(URL url)
	{
		try (AudioInputStream stream = AudioSystem.getAudioInputStream(url))
		{
			Clip clip = AudioSystem.getClip();
			clip.open(stream);
			return clip;
		}
		catch (Exception exc)
		{
			System.out.println("No sound clip for " + url + " : " + exc);
			return null;
		}
	}

	public static void playSoundClip(Clip clip)
	{
		if (clip != null)
		{
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		}
	}

	public static void loopSoundClip(Clip clip)
	{
		if (clip != null)
		{
			clip.setFramePosition(0);
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		}
	}

	public static void stopSoundClip(Clip clip)
	{
		if (clip != null)
		{
			clip.stop();
		}
	}

	public static boolean checkSoundClipPlaying(Clip clip)
	{
		return clip != null && clip.isRunning();
	}
}
