package com.velrato.artificialintelligencesweetythegayai;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Provides sound effect capabilities for an application using SoundPool.
 *
 */
public class SoundPlayer extends Activity {
    // Typical maximum streams is 5
    private static final int MAX_STREAMS = 5;

    // System sound pool. Use for small sound snippets
    private SoundPool soundPool;

    private boolean isPaused = false;
    private boolean isEnabled = true;

    private int soundId;

    private Context context;

    /**
     * Create the SoundPlayer. Use AudioManager.STREAM_MUSIC as default type
     * Type for SoundPool must be AudioManager.STREAM_MUSIC
     *
     * @param ctx
     *            Application context for loading sounds.
     */
    public SoundPlayer(Context ctx) {
        context = ctx;
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        // load() returns the id right away, and the sample finishes loading afterwards.
        soundId = soundPool.load(context.getApplicationContext(), R.raw.respondsound, 1);
    }

    private void playSound(int soundId, int priority){
        // Both channels at full volume, 1.0.
        float leftVolume = 1f;
        float rightVolume = 1f;

        // play() returns zero when the sample is not ready (still loading, failed or released);
        // that reply then goes without the sound instead of spinning here.
        soundPool.play(soundId,leftVolume,rightVolume, priority, 0, 1f);
    }

    private boolean canPlay() {
        // isEnabled is never changed in this class, so the pause state alone decides.
        return (isEnabled && !isPaused);
    }

    public void playResponse() {
        if(canPlay()) playSound(soundId, 1);
    }

    public void release() {
        // After release() the pool must not be used again. ChatView.destroy() calls this last.
        soundPool.release();
    }


    /**
     * Resumes SoundPool playback
     */
    public void resume() {
        isPaused = false;
        soundPool.autoResume();
    }

    /**
     * Pauses SoundPool playback. Allows SoundPool to pause all sounds currently
     * playing.
     */
    public void pause() {
        // Also blocks new plays through canPlay() until resume().
        isPaused = true;
        soundPool.autoPause();
    }

}
