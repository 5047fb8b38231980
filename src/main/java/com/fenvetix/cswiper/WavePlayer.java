/*
 * Streams one command buffer to the owning SwipeRecorder's AudioTrack on its own thread: run
 * starts the track, writes chunks until the data is sent or playing is cleared, then stops and
 * flushes the track.
 */
package com.fenvetix.cswiper;

import android.os.Process;

final class WavePlayer implements Runnable
{
    private SwipeRecorder owner;
    private byte[] data;
    boolean playing;

    public WavePlayer(SwipeRecorder owner, byte[] buffer)
    {
        this.owner = owner;
        this.playing = false;
        this.data = buffer;
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int length = this.data.length;
        this.playing = true;
        this.owner.audioTrack.play();
        int bytesWritten = 0;

        while (bytesWritten < length)
        {
            // Last chunk is the remainder: 10000 bytes with bufferSize 4000 gives 4000, 4000,
            // 2000.
            int bytesToWrite = bytesWritten + SwipeRecorder.bufferSize >= length ? length - bytesWritten : SwipeRecorder.bufferSize;

            this.owner.audioTrack.write(this.data, bytesWritten, bytesToWrite);
            if (!this.playing)
            {
                break;
            }
            bytesWritten += SwipeRecorder.bufferSize;
        }

        this.owner.audioTrack.stop();
        this.owner.audioTrack.flush();
    }
}
