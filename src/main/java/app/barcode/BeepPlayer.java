/*
 * Plays a short beep from the raw beep resource, but only if the ringer was in normal mode when
 * the player was built. In silent or vibrate mode, or if loading fails, mediaPlayer stays null and
 * play does nothing.
 */
package app.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.maumeesupply.oetouch.R;

public class BeepPlayer {
    private MediaPlayer mediaPlayer;

    public BeepPlayer(Activity activity) {
        if (shouldBeep(activity))
            prepareBeep(activity);
    }

    private void prepareBeep(Activity activity) {
        // Points the hardware volume keys at the music stream the beep plays on, so the user can
        // change its loudness.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds after each play so that the next start plays the whole beep again.
                mediaPlayer.seekTo(0);
            }
        });

        AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            mediaPlayer.setVolume(0.10f, 0.10f);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // Any failure while loading or preparing leaves no player, which turns play into a
            // no-op instead of an error.
            mediaPlayer = null;
        }
    }

    private boolean shouldBeep(Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void play() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }
}
