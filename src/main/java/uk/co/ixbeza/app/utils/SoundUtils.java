/*
 * Plays short effects from a SoundPool keyed by raw resource ID, and theme audio files through one
 * MediaPlayer. initSounds must run first, since it creates the pool, map, AudioManager and player
 * that every other method uses; addSound then registers sounds for playSound and playNextSound.
 * The enabled flag gates playSound and playCustomSound, and the countdown's stream ID is kept so
 * stopTimerSound can cut it short.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;

public class SoundUtils {
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private Context mContext;
    private boolean mEnabled;

    private Iterator<Integer> soundIter;

    private MediaPlayer mMediaPlayer;

    /**
     * Holds the countdown's stream ID while the countdown was the last sound playSound started,
     * otherwise -1; it is 0 before any sound has been played.
     */
    private int streamForTimer;

    public SoundUtils() {
    }

    public void playNextSound() {
        Integer key = null;

        // When the iterator runs out, a fresh one over the keys restarts the cycle, so sounds
        // repeat in HashMap key order rather than the order they were added.
        do {
            try {
                key = soundIter.next();
            } catch (NoSuchElementException e) {
                soundIter = mSoundPoolMap.keySet().iterator();
                key = soundIter.next();
            }
        } while(key == null);

        playSound(key);
    }

    @SuppressWarnings("deprecation")
    public void initSounds(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        mEnabled = true;
    }

    public void addSound(int index) {
        int soundId = mSoundPool.load(mContext, index, 1);
        mSoundPoolMap.put(index, soundId);

        // Renewed after each put because a HashMap iterator made before the map changed would
        // throw on its next use in playNextSound.
        soundIter = mSoundPoolMap.keySet().iterator();
    }

    public void playSound(int index) {
        if (mEnabled) {
            // The current volume is halved in integer arithmetic before the division, so a current
            // volume of 7 with a max of 15 gives 3 / 15 = 0.2, or 0.02 for the whistle.
            float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 2;
            float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;
            if (index == R.raw.ref_whistle) {
                volume /= 10; // Make the whistle sounds a bit quieter. It's very loud.
            }
            streamForTimer = mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
            if (index != R.raw.countdown) {
                streamForTimer = -1;
            }
        }
    }

    /**
     * Plays a custom sound asset (any audio file type supported by Android) from the themes directory.
     * Nothing is played while a previous sound is still playing.
     *
     * @param audioAsset The asset to play.
     */
    public void playCustomSound(Asset audioAsset) {
        if (mEnabled) {
            final String pathName = FileUtils.resolveAssetPath(mContext, "themes/" + audioAsset.getS3Key());
            try {
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(pathName);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // Resetting on completion returns the player to its idle state, which
                    // setDataSource needs before the next custom sound can load.
                    mMediaPlayer.setOnCompletionListener(mp -> mMediaPlayer.reset());
                }
            } catch (IOException e) {
                mMediaPlayer.reset();
                Log.d("WG", "Couldn't " +
                        "load audio file. May not exist: " + e.getMessage());
            }
        }
    }

    public void stopTimerSound() {
        if (streamForTimer != -1) {
            mSoundPool.stop(streamForTimer);
        }
    }

    /**
     * Unlike playSound, this ignores the enabled flag, uses the unhalved volume ratio and loops
     * forever (-1); its stream ID is not kept.
     */
    public void playLoopedSound(int index) {
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f);
    }

    public void enableSounds() {
        mEnabled = true;
    }

    public void disableSounds() {
        mEnabled = false;
    }
}
