/*
 * Wraps a SoundPool holding the single bus-button chime. readSoundPool builds the pool for the
 * running API level and loads the sound, playSe plays it, and release frees the pool.
 * readSoundPool must run before playSe, which uses soundPool without a null check.
 */
package jp.zalderio.busbuttonworld;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundEffect {
    /**
     * Passed as the pool's maximum number of simultaneous streams.
     */
    final int SOUND_POOL_MAX = 1;

    private Context context;
    private SoundPool soundPool;
    private int soundIdBusButton;

    public enum SoundEffectType {
        BUS_BUTTON,
    }

    public SoundEffect(Context context) {
        this.context = context;
    }

    public void readSoundPool() {
        soundPool = buildSoundPool(SOUND_POOL_MAX);

        if (soundPool != null) {
            loadSoundFile();
        }
    }

    @SuppressWarnings("deprecation")
    private SoundPool buildSoundPool(int maxStreams) {
        SoundPool pool;

        // Before Lollipop the stream-type constructor is used; newer versions build the pool with
        // media usage attributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            pool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();
        }
        return pool;
    }

    private void loadSoundFile() {
        // Keeps the id that load returns, because play needs it; loading is asynchronous.
        soundIdBusButton = soundPool.load(context, R.raw.correct_dingdong_by_yuno, 1);
    }

    public void playSe(SoundEffectType seType) {
        int usedSoundIdBusButton = 0;
        switch (seType) {
            case BUS_BUTTON:
                usedSoundIdBusButton = soundIdBusButton;
                break;

        }
        // Plays at full volume on both channels, with priority 0, no loop and normal rate.
        soundPool.play(usedSoundIdBusButton, 1.0f, 1.0f, 0, 0, 1);
    }

    public void release() {
        // Null when readSoundPool was never called.
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
