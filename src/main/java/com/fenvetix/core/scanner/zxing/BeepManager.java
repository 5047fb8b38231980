/*
 * Reads the beep and vibrate settings at construction and again on each updatePrefs, and applies
 * them on every playBeepSoundAndVibrate. Both methods are synchronized, so a call never sees the
 * flags half updated.
 */
package com.fenvetix.core.scanner.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.fenvetix.dongsheng.R;

/**
 * 识别成功时响一声（res/raw/beep）并振动，按设置 preferences_play_beep / preferences_vibrate
 * （默认响、不振动）；静音模式下不响。
 */
public final class BeepManager {
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = prefs.getBoolean("preferences_play_beep", true);
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A silent or vibrate ringer mode turns the beep off even when the setting is on; this is
        // checked only when updatePrefs runs.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = prefs.getBoolean("preferences_vibrate", false);
        // Makes the volume keys on this screen adjust the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep) {
            // A new player is made for each beep; create returns null when the sound cannot be
            // loaded, and the beep is then skipped.
            MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Released when playback ends, so each beep frees its own player.
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
        }
        // Vibrating needs the VIBRATE permission.
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
        }
    }
}
