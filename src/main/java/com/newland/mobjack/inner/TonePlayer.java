/*
 * Turns byte messages into 8-bit stereo PCM at 48 kHz and streams it through an AudioTrack on the
 * music stream, filling idle time with a square wave. The constructor picks settings from
 * Build.MODEL (a two-byte parameter block, header and trailer modes, polarity, a variant and bass
 * boost), then prebuilds the looping square wave and a startup tone that carries two encodings of
 * the parameter block. runPlayback plays the startup tone once, then loops under bufferLock,
 * writing pendingBuffer when queueData has set it and the square wave otherwise. encodeBytes has
 * two encodings: a serial one where each bit is held for 5 frames, and an FSK frame where every
 * bit lasts 60 frames. The music volume is raised for playback and put back by restoreVolume when
 * the loop ends.
 */
package com.newland.mobjack.inner;

import android.app.Service;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The model settings go into static fields, so every instance in the process shares them, along
 * with bassBoost and primaryActive.
 */
final class TonePlayer {
	/**
	 * When true, the right channel follows the left instead of mirroring it; it is passed as the
	 * mode2 argument of encodeBytes and picks the right level of the filler and square waves.
	 */
	private static boolean invertPolarity = false;
	/**
	 * Header passes in queueData: 1 or 2 give one widened pass, 3 or 4 give two passes with
	 * opposite mode1, and any other value gives none.
	 */
	private static int headMode = 3; //波形数据包头模式
	/**
	 * Same scheme for the power-down passes that follow the header; the default 0 writes none.
	 */
	private static int tailMode = 0; //波形数据包尾模式
	/**
	 * Held by the playback loop while it chooses and writes pendingBuffer or squareBuffer.
	 */
	Lock bufferLock = null;
	/**
	 * Supplies the Context used to get the audio service and receives onError calls.
	 */
	PlaybackHost listener = null;
	/**
	 * One-shot message buffer from queueData; the loop plays it once, sets it back to null and
	 * falls back to squareBuffer.
	 */
	byte[] pendingBuffer = null;
	byte[] toneBuffer = null;
	byte[] squareBuffer = null;
	
	AudioTrack audioTrack = null;
	
	/**
	 * Music volume read before playback raises it; restoreVolume writes it back.
	 */
	int savedVolume = 0;
	int maxVolume = 0;
	/**
	 * Zero until runPlayback sets it to twice the minimum AudioTrack buffer, never below 80000;
	 * queueData sizes its buffer from it.
	 */
	int bufferSize = 0;
	boolean running = false;
	Thread worker = null;
	AudioManager audioManager = null;
	static BassBoost bassBoost = null;
	/**
	 * True after a pendingBuffer write, which makes the loop skip its 40 ms sleeps and check again
	 * at once.
	 */
	static boolean primaryActive = false;
	static boolean bassBoostEnabled = false;
	
	/**
	 * Byte 0 is fixed; byte 1 is chosen by model and stays 0 on models not listed.
	 */
	private byte[] deviceParams;// 设备性能参数
	/**
	 * Only the value 2 changes output: it replaces twelve 1 bits of the power-down preamble with
	 * mid-level samples.
	 */
	private int variant = 0;
	private byte[] scratchBuffer = null;
	private int spare = 0;

	/**
	 * Order matters: the model checks must set invertPolarity and variant before the two build
	 * calls, since both buffers bake those values in, and buildToneBuffer also encodes
	 * deviceParams. listener.context must be non-null for the audio service lookup.
	 */
	public TonePlayer(PlaybackHost listener) {
		this.bufferLock = new ReentrantLock();
		deviceParams = new byte[2];
		deviceParams[0] = 0x3d;
		this.listener = listener;
		if (Build.MODEL.equalsIgnoreCase("ME525+") || Build.MODEL.equalsIgnoreCase("MB525")
				|| Build.MODEL.equalsIgnoreCase("ME722")
				|| Build.MODEL.equalsIgnoreCase("ME811")
				|| Build.MODEL.equalsIgnoreCase("K-Touch T789") || Build.MODEL.equalsIgnoreCase("K-Touch S5t")
				|| Build.MODEL.equalsIgnoreCase("8085")
				|| Build.MODEL.equalsIgnoreCase("8720")|| Build.MODEL.equalsIgnoreCase("GT-I9508")
				|| Build.MODEL.equalsIgnoreCase("GT-I959")|| Build.MODEL.equalsIgnoreCase("8185")
				|| Build.MODEL.equalsIgnoreCase("GN136T")|| Build.MODEL.equalsIgnoreCase("Coolpad8198T")
				|| Build.MODEL.equalsIgnoreCase("Coolpad8908")) {
			deviceParams[1] = 0x01;

		} else if (Build.MODEL.equalsIgnoreCase("MI 2")) {
			deviceParams[1] = 0x18;
		} else if (Build.MODEL.equalsIgnoreCase("MI 2S")) {
			deviceParams[1] = 0x08;
		}
		if (Build.MODEL.equalsIgnoreCase("ZTE U887")
				|| Build.MODEL.equalsIgnoreCase("ZTE U793")
				|| Build.MODEL.equalsIgnoreCase("K-Touch C960t")
				|| Build.MODEL.equalsIgnoreCase("K-Touch T760")
				|| Build.MODEL.equalsIgnoreCase("K-free F8")
				|| Build.MODEL.equalsIgnoreCase("P900")
				|| Build.MODEL.equalsIgnoreCase("KAVA A8") 
				|| Build.MODEL.equalsIgnoreCase("HUAWEI Y310-T10")
				|| Build.MODEL.equalsIgnoreCase("T586")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A298t")
				|| Build.MODEL.equalsIgnoreCase("NOAIN A608") 
				|| Build.MODEL.equalsIgnoreCase("K-Touch T619+")
				|| Build.MODEL.equalsIgnoreCase("HT-I619")
				|| Build.MODEL.equalsIgnoreCase("NOAIN A902")
				|| Build.MODEL.equalsIgnoreCase("TD818")
				|| Build.MODEL.equalsIgnoreCase("T9105")	
				|| Build.MODEL.equalsIgnoreCase("CONOR TG99")
				|| Build.MODEL.equalsIgnoreCase("ZTE U791")
				|| Build.MODEL.equalsIgnoreCase("HS-T820")
				|| Build.MODEL.equalsIgnoreCase("Haier_HT-I600")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A278t")
				|| Build.MODEL.equalsIgnoreCase("DESAY TS808")
				|| Build.MODEL.equalsIgnoreCase("K-Touch C666t")
				|| Build.MODEL.equalsIgnoreCase("HS-T912")){
			TonePlayer.headMode = 0; //波形数据包头模式
			TonePlayer.tailMode = 3; //波形数据包尾模式
				
			variant = 1;
		} else if (Build.MODEL.equalsIgnoreCase("8085")||Build.MODEL.equalsIgnoreCase("Coolpad8198T")) {
			TonePlayer.headMode = 0; //波形数据包头模式
			TonePlayer.tailMode = 3; //波形数据包尾模式
			
			variant = 1;
			invertPolarity = true;
		}else if (Build.MODEL.equalsIgnoreCase("TD9229")){
			TonePlayer.headMode = 0; //波形数据包头模式
			TonePlayer.tailMode = 3; //波形数据包尾模式
			variant = 2;
		} else
			variant = 0;
		buildSquareBuffer();
		buildToneBuffer();
		this.audioManager = (AudioManager)this.listener.context.getSystemService(Service.AUDIO_SERVICE);
		this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Read here and again in runPlayback, just before the volume is raised.
		this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(Build.MODEL.equalsIgnoreCase("MI 2") || Build.MODEL.equalsIgnoreCase("MI 2S") ||Build.MODEL.equalsIgnoreCase("MI 2A")){
			bassBoostEnabled = true;
		}
	}
	
	//编码波形：单个比特
	private static int writeSyncPattern(byte[] buffer, int pos,int bit, boolean mode1, boolean mode2) {
		// Any nonzero bit counts as 1, so callers can pass a masked value such as widened[i] &
		// 0x08. Returns 10, the bytes written; no bounds are checked, so the caller must have
		// checked room.
		int right = 0;
		int left = 0;

		if (mode1) {
			if (mode2) {
				right = bit == 0 ? 0x00 : 0xff;
				left = bit == 0 ? 0x00 : 0xff;
			} else {
				right = bit != 0 ? 0x00 : 0xff;
				left = bit == 0 ? 0x00 : 0xff;
			}
		} else {
			if (mode2) {
				right = bit != 0 ? 0x00 : 0xff;
				left = bit == 0 ? 0xff : 0x00;
			} else {
				right = bit == 0 ? 0x00 : 0xff;
				left = bit == 0 ? 0xff : 0x00;
			}
		}
		// i advances by 2, so this writes 5 stereo frames (10 bytes), left then right, all
		// at one level. mode1 picks the left level for a 1 bit. mode2 true gives both channels the
		// same level, and false puts the right channel at the opposite level.
		for (int i = 0; i < 10; i++, i += 1) {
			buffer[i + pos] = (byte) (left & 0xff);
			buffer[i + pos + 1] = (byte) (right & 0xff);
		}

		return 10;
	}

	/**
	 * Sends each frame byte MSB first as FSK. Every bit takes 60 frames (120 bytes): a 1 is two
	 * cycles of 15 low and 15 high frames, a 0 is three cycles of 10 and 10, which at 48 kHz is
	 * 1600 Hz and 2400 Hz for 1.25 ms. For 2 data bytes the 7-byte frame fills 56 × 120 = 6720
	 * bytes. Returns the new position; encodeBytes checks room beforehand.
	 */
	private static int encodeFrame(byte[] data, byte[] buffer, int pos, boolean mode1, boolean mode2) {
		//特征码   2 字节长度   数据     校验和   结束标识
		//0xA5    length      data[]   sum     0x5A
		byte[] frame = new byte[data.length + 5];
		frame[0] = (byte)0xa5;
		// Only the low 16 bits of the length are kept, big-endian.
		frame[1] = (byte)((data.length >> 8) & 0xff);
		frame[2] = (byte)(data.length & 0xff);
		System.arraycopy(data, 0, frame, 3, data.length);
		// Checksum.calculate is given the frame and the count frame.length - 2, which stops before
		// the checksum slot.
		frame[frame.length-2] = Checksum.calculate(frame, frame.length-2);
		frame[frame.length-1] = (byte)0x5a;

		for (int i = 0; i < frame.length; i++) {
			for (int j = 7; j >=0; j--) {
				if (((frame[i] >> j) & 0x01) != 0) {   //逆序编码1
					for (int k = 0; k < 2; k++) {
						for (int m = 0; m < 15; m++) {
							// mode1 sets the level each cycle starts on; mode2 false puts the
							// right sample at the opposite level.
							int sample = mode1 ? 0x00 : 0xff;
							buffer[pos++] = (byte) (sample & 0xff);
							sample = mode2 ? sample : sample == 0x00 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
						}
						for (int m = 0; m < 15; m++) {
							int sample = mode1 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
							sample = mode2 ? sample : sample == 0x00 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
						}
					}
				} else { //逆序编码0
					for (int k = 0; k < 3; k++) {
						for (int m = 0; m < 10; m++) {
							int sample = mode1 ? 0x00 : 0xff;
							buffer[pos++] = (byte) (sample & 0xff);
							sample = mode2 ? sample : sample == 0x00 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
						}
						for (int m = 0; m < 10; m++) {
							int sample = mode1 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
							sample = mode2 ? sample : sample == 0x00 ? 0xff : 0x00;
							buffer[pos++] = (byte) (sample & 0xff);
						}
					}
				}
			}
		}

		return pos;
	}

	/**
	 * Appends one encoding of data at pos and returns the new position; null data or too little
	 * room leaves pos unchanged. pwrdown false sends a bit-widened frame as serial bytes; pwrdown
	 * true sends a preamble, start marker, the FSK frame from encodeFrame and an end marker. Both
	 * end with a 400-byte trailer.
	 */
	private int encodeBytes(byte[] data, byte[] buffer, int pos, boolean pwrdown, boolean m1,boolean m2) {
		if (data == null)
			return pos;

		if (!pwrdown) {
			// Same frame layout as in encodeFrame.
			byte[] frame = new byte[data.length + 5];
			frame[0] = (byte) 0xa5;
			frame[1] = (byte) ((data.length >> 8) & 0xff);
			frame[2] = (byte) (data.length & 0xff);
			System.arraycopy(data, 0, frame, 3, data.length);
			frame[frame.length - 2] = Checksum.calculate( frame, frame.length - 2);
			frame[frame.length - 1] = (byte) 0x5a;
			byte[] widened = new byte[frame.length * 2 + 5];
			for (int k = 0; k < 2; k++) {
				// widened starts with two 0xBD bytes and three zero bytes, and the widened frame
				// begins at index 5.
				widened[k] = (byte) 0xbd;
			}
			// Each frame byte becomes two bytes, one per nibble, with each bit turned into a pair:
			// 1 into 10, 0 into 01. For 0xA5 (1010 0101) the high nibble gives 10 01 10 01 = 0x99
			// and the low nibble 01 10 01 10 = 0x66.
			for (int i = 0; i < frame.length; i++) {
				int high = (frame[i] & 0x80) != 0 ? 0x80 : 0x40;
				high = (frame[i] & 0x40) != 0 ? high | 0x20 : high | 0x10;
				high = (frame[i] & 0x20) != 0 ? high | 0x08 : high | 0x04;
				high = (frame[i] & 0x10) != 0 ? high | 0x02 : high | 0x01;
				widened[5 + i * 2] = (byte) (high & 0xff);
				int low = (frame[i] & 0x08) != 0 ? 0x80 : 0x40;
				low = (frame[i] & 0x04) != 0 ? low | 0x20 : low | 0x10;
				low = (frame[i] & 0x02) != 0 ? low | 0x08 : low | 0x04;
				low = (frame[i] & 0x01) != 0 ? low | 0x02 : low | 0x01;
				widened[6 + i * 2] = (byte) (low & 0xff);
			}
			// Room check. Each byte of widened goes out as 16 bits: start, 8 data bits LSB first,
			// parity and 6 stop. Each bit is 10 bytes, and on top come 16 sync bits and the
			// 400-byte trailer; the (data.length + 6) term leaves slack. For 2 data bytes it asks
			// for more than 3920 bytes and writes 3600. Without room nothing is written and pos
			// comes back unchanged.
			if (buffer.length - pos > (((((data.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400))) {
				for (int k = 0; k < 16; k++) {// 同步
					pos += writeSyncPattern(buffer, pos, 1, m1,m2);
				}

				// Bits go out LSB first through mask; for 0x99 that is 1,0,0,1,1,0,0,1 after the
				// start 0.
				for (int i = 0; i < widened.length; i++) {// 起始位、8 个数据位、奇偶校验位、6 个停止位
					int ones = 0;

					int mask = 0x01;

					pos += writeSyncPattern(buffer, pos, 0, m1, m2);

					for (int j = 0; j < 8; j++, mask <<= 1) {
						int bit = widened[i] & mask;
						if (bit != 0)
							ones++;
						pos += writeSyncPattern(buffer, pos, bit, m1, m2);
					}

					// Even parity. Every byte of widened (0xBD, 0x00 and the widened nibbles) has an
					// even bit count, so this bit is always 0.
					int parity = (ones % 2) == 0 ? 0 : 1;
					pos += writeSyncPattern(buffer, pos, parity, m1, m2);

					for (int j = 0; j < 6; j++) {
						pos += writeSyncPattern(buffer, pos, 1, m1, m2);
					}
				}

				// Ten cycles of 10 low and 10 high frames, 400 bytes at 2400 Hz; the left level
				// ignores m1, and the right channel matches the left when m2 is true. The pos
				// checks end the trailer early at the buffer end.
				outer: for (int i = 0; i < 10; i++) {
					for (int k = 0; k < 10; k++) {
						if (pos < buffer.length) {
							buffer[pos++] = (byte) (0x00 & 0xff);
							buffer[pos++] = (byte) (m2 ? 0 : 0xff);
						} else
							break outer;
					}

					for (int k = 0; k < 10; k++) {
						if (pos < buffer.length) {
							buffer[pos++] = (byte) (0xff & 0xff);
							buffer[pos++] = (byte) (m2 ? 255 : 0x00);
						} else
							break outer;
					}
				}
			} else {
				// Prints how many bytes are missing and writes nothing.
				System.out.println("*************************" + (((((data.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400)-buffer.length+pos));
			}
		} else {
			// Output here is 58 sync bits (9 preamble, 12 leader, 25 start marker, 12 end marker)
			// at 10 bytes each, the frame at 960 bytes per frame byte, and the 400-byte trailer:
			// for 2 data bytes 580 + 6720 + 400 = 7700 bytes, against a check of more than 8660.
			if (buffer.length - pos > (((data.length+6) * 8 * 12 + 29*2) * 2 * 5 + 400)) {
				for (int i = 0; i < 3; i++) {
					pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				}
				for (int i = 0; i < 3; i++) {
					pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				}
				for (int i = 0; i < 3; i++) {
					pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				}
				// Variant 2 writes 12 × 10 bytes at level 0x80 on both channels instead of twelve
				// 1 bits; k steps by 2, so each step is 5 frames and the total stays 120 bytes,
				// leaving positions and the room check unchanged.
				if(variant == 2){
					for(int i = 0;i<12;i++){
						for (int k = 0; k < 10; k++, k++) {
							buffer[pos++] = (byte) (0x80 & 0xff);
							buffer[pos++] = (byte) (0x80 & 0xff);
						}
					}
					
				}else{
					for (int i = 0; i < 12; i++) {
						pos += writeSyncPattern(buffer, pos, 1,m1,m2);
					}
				}
				// START OF MESSAGE (SOM) BIT PATTERN NOW
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos = encodeFrame(data, buffer, pos,m1,m2); // DATA PATTERN
				// END OF MESSAGE (EOM) BIT PATTERN NOW
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 0,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);
				pos += writeSyncPattern(buffer, pos, 1,m1,m2);

				pos += writeSyncPattern(buffer, pos, 1,m1,m2);

				outer: for (int i = 0; i < 10; i++) {
					for (int k = 0; k < 10; k++) {
						if (pos < buffer.length) {
							buffer[pos++] = (byte) (0x00 & 0xff);
							buffer[pos++] = (byte) (m2 ? 0 : 0xff);
						} else
							break outer;
					}

					for (int k = 0; k < 10; k++) {
						if (pos < buffer.length) {
							buffer[pos++] = (byte) (0xff & 0xff);
							buffer[pos++] = (byte) (m2 ? 255 : 0x00);
						} else
							break outer;
					}
				}
			}else {
				System.out.println("***************************" + (((data.length + 6) * 8 * 12 + 29 * 2) * 2 * 5 + 400 - buffer.length + pos));
			}
		}
		return pos;
	}

	/**
	 * Writes savedVolume back only if the music volume now differs; flag 0 shows no volume UI.
	 */
	final void restoreVolume() {
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.savedVolume)
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					this.savedVolume, 0);
	}

	// 播放线程主体：先播放提示音，再循环播放方波或待发送的数据
	static void runPlayback(TonePlayer player) {
		// Twice AudioTrack's minimum for 48 kHz 8-bit stereo, raised to at least 80000 bytes,
		// twice squareBuffer, so one square-wave write fits. Any earlier track and bass boost are
		// released first, so a repeat call replaces them.
		try {
			player.bufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
			player.bufferSize <<= 1;
			if (player.bufferSize < player.squareBuffer.length * 2) {
				player.bufferSize = player.squareBuffer.length * 2;
			}
			if (player.audioTrack != null) {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				player.audioTrack.stop();
				player.audioTrack.release();
			}
			player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, player.bufferSize, AudioTrack.MODE_STREAM);
			player.maxVolume = player.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Re-read before the volume is raised, so restoreVolume returns to the level in effect
			// at start.
			player.savedVolume = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The volume is set by model: one step below maximum, two steps below for three listed
			// models, otherwise maximum.
			if (Build.MODEL.equalsIgnoreCase("MEDIA PAD")) {
				player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.maxVolume - 1, 0);
			} else if (!Build.MODEL.equalsIgnoreCase("GT-I9152") && !Build.MODEL.equalsIgnoreCase("GT-I9128")
					&& !Build.MODEL.equalsIgnoreCase("GT-I9128V")) {
				player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.maxVolume, 0);
			} else {
				player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.maxVolume - 2, 0);
			}
		} catch (Exception e) {
			// A setup failure reports INIT_FAILED and returns before the main loop, so its finally
			// block does not run.
			player.listener.onError(AudioError.INIT_FAILED);
			return;
		}
		// Bass boost errors are swallowed and playback goes on without it; strength 1000 is the
		// top of BassBoost's 0 to 1000 range.
		if (bassBoostEnabled) {
			try {
				bassBoost = new BassBoost(0, player.audioTrack.getAudioSessionId());
				bassBoost.setStrength((short) 1000);
				bassBoost.setEnabled(true);
			} catch (Exception e) {
			}
		}
		try {
			// The startup tone is written once; in stream mode this write blocks until the data is
			// queued.
			player.audioTrack.play();
			player.audioTrack.write(player.toneBuffer, 0, player.toneBuffer.length);
			player.audioTrack.flush();
		} catch (Exception e) {
			player.listener.onError(AudioError.INIT_FAILED);
			return;
		}
		player.running = true;
		try {
			while (player.running) {
				try {
					// Polls up to five times for pendingBuffer, sleeping 40 ms each time while the
					// last write was the square wave, so an idle wait is at most 200 ms. A return
					// here still runs the finally block.
					for (int i = 0; i < 5; i++) {
						if (!player.running) {
							return;
						}
						if (player.pendingBuffer != null) {
							break;
						}
						if (!primaryActive) {
							Thread.sleep(40L);
						}
					}
					player.bufferLock.lock();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				int written = -1;
				try {
					// A message gets a new AudioTrack whose buffer size is pendingBuffer's length,
					// with bass boost rebuilt on the new session.
					if (player.pendingBuffer != null) {
						if (bassBoostEnabled && bassBoost != null) {
							bassBoost.release();
							bassBoost = null;
						}
						player.audioTrack.release();
						player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_8BIT, player.pendingBuffer.length, AudioTrack.MODE_STREAM);
						if (bassBoostEnabled) {
							try {
								bassBoost = new BassBoost(0, player.audioTrack.getAudioSessionId());
								bassBoost.setStrength((short) 1000);
								bassBoost.setEnabled(true);
							} catch (Exception e) {
							}
						}
						player.audioTrack.play();
						written = player.audioTrack.write(player.pendingBuffer, 0, player.pendingBuffer.length);
						player.audioTrack.flush();
						// Cleared after the write, so each message is played once.
						player.pendingBuffer = null;
						primaryActive = true;
					} else {
						written = player.audioTrack.write(player.squareBuffer, 0, player.squareBuffer.length);
						primaryActive = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The lock is released before the error check. written starts at -1 and stays
					// there if the write threw; -1 is AudioTrack.ERROR, neither of the two codes
					// tested, so the loop goes on, and only ERROR_INVALID_OPERATION or
					// ERROR_BAD_VALUE report WRITE_FAILED and end the loop.
					player.bufferLock.unlock();
					// AudioTrack 写入失败
					if (written != AudioTrack.ERROR_INVALID_OPERATION && written != AudioTrack.ERROR_BAD_VALUE) {
						player.audioTrack.flush();
						continue;
					}
					player.listener.onError(AudioError.WRITE_FAILED);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs on every exit from the main loop; audioTrack is set to null so a later
			// runPlayback does not stop or release it again.
			try {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				if (player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					player.audioTrack.pause();
				}
				player.audioTrack.release();
			} catch (Exception e) {
				System.err.println("unexcept audiotrack status!");
				e.printStackTrace();
			}
			player.audioTrack = null;
			player.restoreVolume();
		}
	}

	/**
	 * 20000 frames, 40000 bytes. round(i / 10) % 2 makes frames 0 to 4 low, then alternating
	 * 10-frame halves (5 to 14 high, 15 to 24 low), a 20-frame period, or 2400 Hz at 48 kHz.
	 * Frames 19995 to 19999 round to 2000 and are low, so when looped they join the first 5 into a
	 * full half. Low means left 0x00 and right 0xff, or both equal with invertPolarity.
	 */
	private void buildSquareBuffer() {// 方波
		int len = (int) Math.round(20000.0 / 1.0);
		this.squareBuffer = new byte[len << 1];
		for (int i = 0; i < len; i++) {
			int idx = i << 1;
		
			if ((int)Math.round((double)i / 10.0) % 2 == 0) {
				this.squareBuffer[idx++] = 0x00;
				int sample = invertPolarity ? 0x00 : 0xff;
				this.squareBuffer[idx] = (byte) (sample & 0xff);
			} else {
				this.squareBuffer[idx++] = (byte) (0xff & 0xff);
				int sample = invertPolarity ? 0xff : 0x00;
				this.squareBuffer[idx] = (byte) (sample & 0xff);
			}
		}
		smoothBuffer(this.squareBuffer);
	}

	/**
	 * Moves samples halfway to the midpoint 0x80: 0x00 becomes 0x40, 0xff becomes 0xbf. Only left
	 * samples (even indexes) are compared; when one differs from the previous frame's left, both
	 * frames are softened on both channels. The extra i += 2 skips the next frame, which would
	 * otherwise be compared with the softened sample and always count as an edge; the first frame
	 * is always softened, so it skips too. Needs an even length, as buffer[i + 1] is read.
	 */
	private static void smoothBuffer(byte[] buffer) {// 平滑处理跳变处的采样
		for (int i = 0; i < buffer.length; i++, i++) {
			if (i < 2) {
				buffer[0] = (byte) (((buffer[0] & 0xff) + 0x80) / 2 & 0xff);
				buffer[1] = (byte) (((buffer[1] & 0xff) + 0x80) / 2 & 0xff);
				i++;
				i++;
			} else {
				if (buffer[i] != buffer[i - 2]) {
					buffer[i - 2] = (byte) (((buffer[i - 2] & 0xff) + 0x80) / 2 & 0xff);

					buffer[i] = (byte) (((buffer[i] & 0xff) + 0x80) / 2 & 0xff);
					buffer[i - 1] = (byte) (((buffer[i - 1] & 0xff) + 0x80) / 2 & 0xff);
					buffer[i + 1] = (byte) (((buffer[i + 1] & 0xff) + 0x80) / 2 & 0xff);

					i++;
					i++;
				}

			}
		}

	}

	/**
	 * 57200 bytes. 1200 cycles of 10 low and 10 high frames fill the first 48000 bytes, 0.5 s at
	 * 2400 Hz, the first two cycles at the reduced levels 0x40 and 0xc0. Two encodeBytes passes of
	 * deviceParams add 3600 bytes each, leaving ptr at 55200, and the last 2000 bytes get more of
	 * the same wave before smoothing.
	 */
	private void buildToneBuffer() {
		this.toneBuffer = new byte[57200];
		int ptr = 0;
		outer: for (int i = 0; i < 1200; i++) {
			for (int k = 0; k < 10; k++) {
				if (ptr < this.toneBuffer.length) {
					if (i < 2) {
						this.toneBuffer[ptr++] = (byte) (0x40 & 0xff);
						this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0x40
								: 0xc0);
					} else {
						this.toneBuffer[ptr++] = (byte) (0x00 & 0xff);
						this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0x00
								: 0xff);
					}
				} else
					break outer;
			}

			for (int k = 0; k < 10; k++) {
				if (ptr < this.toneBuffer.length) {
					if (i < 2) {
						this.toneBuffer[ptr++] = (byte) (0xc0 & 0xff);
						this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0xc0
								: 0x40);
					} else {
						this.toneBuffer[ptr++] = (byte) (0xff & 0xff);
						this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0xff
								: 0x00);
					}
				} else
					break outer;
			}
		}

		ptr = encodeBytes(deviceParams, this.toneBuffer, ptr,false, true,invertPolarity);
		ptr = encodeBytes(deviceParams, this.toneBuffer, ptr,false, false,invertPolarity);

		while (ptr < this.toneBuffer.length) {
			for (int k = 0; k < 10; k++) {
				if (ptr < this.toneBuffer.length) {
					this.toneBuffer[ptr++] = (byte) (0x00 & 0xff);
					this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0x00
							: 0xff);
				} else
					break;
			}

			for (int k = 0; k < 10; k++) {
				if (ptr < this.toneBuffer.length) {
					this.toneBuffer[ptr++] = (byte) (0xff & 0xff);
					this.toneBuffer[ptr++] = (byte) (invertPolarity ? 0xff
							: 0x00);
				} else
					break;
			}
		}
		TonePlayer.smoothBuffer(toneBuffer);
	}
	/**
	 * Builds the one-shot buffer for the playback loop: header passes, then power-down passes,
	 * then filler wave to the end, all smoothed; the loop picks it up on its next poll.
	 */
	final void queueData(byte[] data) {
		int size = 0;

		// The constants are the encodeBytes room checks for 2 data bytes plus 10: 3920 + 10 for
		// one header pass, 2 × 3920 + 10 for two, 8660 + 10 and 2 × 8660 + 10 for the tails.
		if ((TonePlayer.headMode == 1) || (TonePlayer.headMode == 2))
			size += 3930;
		else if ((TonePlayer.headMode == 3) || (TonePlayer.headMode == 4))
			size += 7850;

		if ((TonePlayer.tailMode == 1) || (TonePlayer.tailMode == 2))
			size += 8260 + 400 + 10;
		else if ((TonePlayer.tailMode == 3) || (TonePlayer.tailMode == 4))
			size += 17320 + 10;
		// Once runPlayback has set bufferSize, at least 80000, every sum here is smaller, the
		// largest being 7850 + 17330 = 25180, so the buffer becomes the next multiple of 20 above
		// bufferSize (80000 gives 80020). Before that, bufferSize is 0 and the sum is used as it
		// stands.
		size = size < this.bufferSize ? (this.bufferSize / 20 + 1) * 20 : size;

		byte[] buff = new byte[size];

		int dataptr = 0;
		if (TonePlayer.headMode == 1) {
			dataptr = encodeBytes(data, buff, dataptr, false, true,invertPolarity);
		} else if (TonePlayer.headMode == 2) {
			dataptr = encodeBytes(data, buff, dataptr, false, false,invertPolarity);
		} else if (TonePlayer.headMode == 3) {
			dataptr = encodeBytes(data, buff, dataptr, false, true,invertPolarity);
			dataptr = encodeBytes(data, buff, dataptr, false, false,invertPolarity);
		} else if (TonePlayer.headMode == 4) {
			dataptr = encodeBytes(data, buff, dataptr, false, false,invertPolarity);
			dataptr = encodeBytes(data, buff, dataptr, false, true,invertPolarity);
		}
		if (TonePlayer.tailMode == 1)
			dataptr = encodeBytes(data, buff, dataptr, true, true,invertPolarity);
		else if (TonePlayer.tailMode == 2)
			dataptr = encodeBytes(data, buff, dataptr, true, false,invertPolarity);
		else if (TonePlayer.tailMode == 3) {
			dataptr = encodeBytes(data, buff, dataptr, true, true,invertPolarity);
			dataptr = encodeBytes(data, buff, dataptr, true, false,invertPolarity);
		} else if (TonePlayer.tailMode == 4) {
			dataptr = encodeBytes(data, buff, dataptr, true, false,invertPolarity);
			dataptr = encodeBytes(data, buff, dataptr, true, true,invertPolarity);
		}

		// Pads to the end with the 2400 Hz wave in the same channel layout as squareBuffer.
		while (dataptr < buff.length) {
			for (int k = 0; k < 10; k++) {
				if (dataptr < buff.length) {
					buff[dataptr++] = (byte) (0x00 & 0xff);
					buff[dataptr++] = (byte) (invertPolarity ? 0x00 : 0xff);
				} else
					break;
			}

			for (int k = 0; k < 10; k++) {
				if (dataptr < buff.length) {
					buff[dataptr++] = (byte) (0xff & 0xff);
					buff[dataptr++] = (byte) (invertPolarity ? 0xff : 0x00);
				} else
					break;
			}
		}

		this.pendingBuffer = buff;
		TonePlayer.smoothBuffer(pendingBuffer);
	}
}
