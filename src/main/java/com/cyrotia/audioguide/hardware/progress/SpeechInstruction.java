package com.cyrotia.audioguide.hardware.progress;

/**
 * Stores a text to be played via TTS.
 */
public final class SpeechInstruction
{
	public String text;

	/**
	 * Consumed by PoiPlayer.playQueuedInstruction, which passes text to the narrator.
	 */
	public SpeechInstruction(String text)
	{
		this.text = text;
	}
}
