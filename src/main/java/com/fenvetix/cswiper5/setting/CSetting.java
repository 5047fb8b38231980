/*
 * Bundles the fixed audio link numbers with the protocol object. It builds one PlayThread from
 * itself on the first request and reuses it afterwards. With the default 44100 Hz and 10 samples a
 * bit, one byte's ten bits take 100 samples, about 2.3 ms.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.IInstruct;
import com.fenvetix.cswiper5.thread.PlayThread;

/**
 * Audio settings of the reader link and the parts built from them. The signal, both ways: mono 16-bit PCM
 * at sampleRate; each byte goes as a start bit (negative level), 8 data bits LSB first (positive 1,
 * negative 0) and a stop bit (positive), samplesPerBit samples a bit; silence between frames.
 */
public class CSetting {
	public final int sampleRate;
	public final int samplesPerBit;
	/** Sample level below which the input counts as silence. */
	public final int threshold;
	private final IInstruct instruct;
	private PlayThread playThread;

	public CSetting(int sampleRate, int samplesPerBit, int threshold, IInstruct instruct) {
		this.sampleRate = sampleRate;
		this.samplesPerBit = samplesPerBit;
		this.threshold = threshold;
		this.instruct = instruct;
	}

	public IInstruct getInstruct() {
		return instruct;
	}

	public PlayThread getPlayThread() {
		if (playThread == null) {
			playThread = new PlayThread(this);
		}
		return playThread;
	}
}
