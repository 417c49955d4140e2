/*
 * Turns a vid-with-credentials source or a URL source into a Playback clock and relays the clock's
 * events to the listeners that are set. A null source, or one with a null or empty id or URL,
 * skips the clock and posts ERROR_NO_SOURCE on the main thread instead. The context and surface
 * are ignored, so unlike the SDK player no video is fetched or shown. Quality-change and
 * circle-start listeners are dropped.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.alivc.player.Playback;

/**
 * A stand-in for the Aliyun VOD SDK class (a host, not rebuilt): accepts a vid + STS source or a
 * URL source, renders nothing, and reports through its listeners as {@link Playback} describes.
 * A source without a vid (or without a URL) reports an error instead of preparing.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {
    /** Error code reported for a source that names no video. */
    public static final int ERROR_NO_SOURCE = 4001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnFirstFrameStartListener onFirstFrameStartListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStoppedListener onStoppedListener;

    private final Playback playback = new Playback(new Playback.Events() {
        @Override
        public void onPrepared() {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        @Override
        public void onFirstFrame() {
            if (onFirstFrameStartListener != null) {
                onFirstFrameStartListener.onFirstFrameStart();
            }
        }

        @Override
        public void onCompleted() {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }

        @Override
        public void onStopped() {
            if (onStoppedListener != null) {
                onStoppedListener.onStopped();
            }
        }

        @Override
        public void onSeekCompleted() {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        }
    });

    public AliyunVodPlayer(Context context) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        this.onFirstFrameStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    public void setOnStoppedListner(OnStoppedListener listener) {
        this.onStoppedListener = listener;
    }

    /** Quality changes never happen: every source has one quality. */
    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
    }

    /** Loops never happen: circle play is off. */
    public void setOnCircleStartListener(OnCircleStartListener listener) {
    }

    public void prepareAsync(AliyunVidSts vidSts) {
        prepare(vidSts == null || isEmpty(vidSts.getVid()) ? null : "vid:" + vidSts.getVid());
    }

    public void prepareAsync(AliyunLocalSource localSource) {
        prepare(localSource == null || isEmpty(localSource.getSource()) ? null : localSource.getSource());
    }

    private void prepare(String source) {
        if (source == null) {
            playback.reset();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(ERROR_NO_SOURCE, 0, "no video source");
                    }
                }
            });
            return;
        }
        playback.prepare(source);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public void start() {
        playback.start();
    }

    public void resume() {
        playback.resume();
    }

    public void pause() {
        playback.pause();
    }

    public void stop() {
        playback.stop();
    }

    public void reset() {
        playback.reset();
    }

    public void release() {
        playback.reset();
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }
}
