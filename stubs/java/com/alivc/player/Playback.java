package com.alivc.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Part of the stand-in for the AliVc / Aliyun video players (hosts, not rebuilt): the playback
 * clock both stand-in players share. It accepts any source, decodes and renders nothing, and
 * treats every source as a clip of {@link #DURATION_MS} milliseconds. Events are posted to the
 * main thread: prepared after prepare(), the first frame on the first start after a prepare,
 * completion when the clock reaches the end, stopped on stop(), seek-completed after seekTo().
 */
public class Playback {

    public interface Events {
        void onPrepared();

        void onFirstFrame();

        void onCompleted();

        void onStopped();

        void onSeekCompleted();
    }

    /** Length every source is taken to have. */
    public static final int DURATION_MS = 30000;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5, STOPPED = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Events events;
    private int state = IDLE;
    private boolean firstFrameShown;
    private boolean circle;
    /** Position at the last anchor, in ms. */
    private long position;
    /** Uptime at which playing resumed from position. */
    private long anchor;

    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            state = PREPARED;
            events.onPrepared();
        }
    };

    private final Runnable firstFrameTask = new Runnable() {
        @Override
        public void run() {
            events.onFirstFrame();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING) {
                return;
            }
            if (circle) {
                position = 0;
                anchor = SystemClock.uptimeMillis();
                handler.postDelayed(this, DURATION_MS);
                return;
            }
            position = DURATION_MS;
            state = COMPLETED;
            events.onCompleted();
        }
    };

    public Playback(Events events) {
        this.events = events;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void prepare(String source) {
        reset();
        state = PREPARING;
        handler.post(preparedTask);
    }

    /** Starts or continues playing; ignored before prepared or after stop. */
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        if (position >= DURATION_MS) {
            position = 0;
        }
        state = PLAYING;
        anchor = SystemClock.uptimeMillis();
        if (!firstFrameShown) {
            firstFrameShown = true;
            handler.post(firstFrameTask);
        }
        handler.removeCallbacks(completionTask);
        handler.postDelayed(completionTask, DURATION_MS - position);
    }

    /** Continues a paused clip only. */
    public void resume() {
        if (state == PAUSED) {
            start();
        }
    }

    public void pause() {
        if (state != PLAYING) {
            return;
        }
        position = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(completionTask);
    }

    /** Ends playing; the source must be prepared again to play. */
    public void stop() {
        boolean wasStarted = state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED;
        cancelAll();
        position = 0;
        state = STOPPED;
        if (wasStarted) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    events.onStopped();
                }
            });
        }
    }

    public void reset() {
        cancelAll();
        state = IDLE;
        position = 0;
        firstFrameShown = false;
    }

    public void seekTo(long ms) {
        if (state != PREPARED && state != PLAYING && state != PAUSED && state != COMPLETED) {
            return;
        }
        position = Math.max(0, Math.min(DURATION_MS, ms));
        if (state == PLAYING) {
            anchor = SystemClock.uptimeMillis();
            handler.removeCallbacks(completionTask);
            handler.postDelayed(completionTask, DURATION_MS - position);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                events.onSeekCompleted();
            }
        });
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public int getCurrentPosition() {
        if (state == PLAYING) {
            return (int) Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - anchor);
        }
        return (int) position;
    }

    public int getDuration() {
        return state == IDLE || state == PREPARING || state == STOPPED ? 0 : DURATION_MS;
    }

    private void cancelAll() {
        handler.removeCallbacks(preparedTask);
        handler.removeCallbacks(firstFrameTask);
        handler.removeCallbacks(completionTask);
    }
}
