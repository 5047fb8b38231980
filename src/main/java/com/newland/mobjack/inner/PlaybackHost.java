/*
 * Starts and stops one worker thread that runs TonePlayer.runPlayback, and hands it commands under
 * the player's bufferLock. The host and the player share three things: player.worker, the running
 * flag that ends the loop, and lastError, which the player sets through onError. Call start before
 * send and stop last; start clears the previous error.
 */
package com.newland.mobjack.inner;

import android.content.Context;

/**
 * Owner of the TonePlayer: runs its playback loop (wake tone, then carrier or queued commands) on a
 * worker thread, queues the commands to send to the reader and hears the player's errors.
 */
public class PlaybackHost {
	Context context;
	private TonePlayer player;
	private AudioError lastError;

	public PlaybackHost(Context context) {
		this.context = context;
		this.player = new TonePlayer(this);
	}

	public void start() {
		// A second start while the worker is still alive does nothing, so only one playback loop
		// runs per host.
		if (player.worker != null && player.worker.isAlive()) {
			return;
		}
		lastError = null;
		player.worker = new Thread(new Runnable() {
			@Override
			public void run() {
				TonePlayer.runPlayback(player);
			}
		}, "TonePlayer");
		player.worker.start();
	}

	/** Queues a command: the player sends it in place of the next carrier block. */
	public void send(byte[] data) {
		// The unlock in finally releases bufferLock even when queueData throws.
		player.bufferLock.lock();
		try {
			player.queueData(data);
		} finally {
			player.bufferLock.unlock();
		}
	}

	public void stop() {
		player.running = false;
		if (player.worker != null) {
			try {
				// Waits at most 2000 ms. The reference is dropped either way, so the next start
				// always builds a new worker.
				player.worker.join(2000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join cleared, so the caller can still see it.
				Thread.currentThread().interrupt();
			}
			player.worker = null;
		}
	}

	public AudioError getLastError() {
		return lastError;
	}

	/**
	 * Clearing running ends the playback loop after the failure, and restoreVolume puts the stream
	 * volume back.
	 */
	void onError(AudioError error) {
		lastError = error;
		player.running = false;
		player.restoreVolume();
	}
}
