/*
 * Forwards each player call to a shared Playback clock and passes its events on to whichever of
 * the five listeners is set. The constructor, cache, scaling and surface methods have empty
 * bodies, so unlike the SDK player nothing is decoded or drawn on the given view. destroy() only
 * resets the clock.
 */
package com.alivc.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * A stand-in for the AliVc player SDK class (a host, not rebuilt): a URL player that renders
 * nothing and reports through its listeners as {@link Playback} describes.
 */
public class AliVcMediaPlayer implements MediaPlayer {
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayerCompletedListener completedListener;
    private MediaPlayerStoppedListener stoppedListener;
    private MediaPlayerSeekCompleteListener seekCompleteListener;

    private final Playback playback = new Playback(new Playback.Events() {
        @Override
        public void onPrepared() {
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }

        @Override
        public void onFirstFrame() {
            if (frameInfoListener != null) {
                frameInfoListener.onFrameInfoListener();
            }
        }

        @Override
        public void onCompleted() {
            if (completedListener != null) {
                completedListener.onCompleted();
            }
        }

        @Override
        public void onStopped() {
            if (stoppedListener != null) {
                stoppedListener.onStopped();
            }
        }

        @Override
        public void onSeekCompleted() {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekCompleted();
            }
        }
    });

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void setPlayingCache(boolean enable, String saveDir, int maxDurationSec, long maxSizeMB) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setCirclePlay(boolean circle) {
        playback.setCircle(circle);
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setFrameInfoListener(MediaPlayerFrameInfoListener listener) {
        this.frameInfoListener = listener;
    }

    public void setCompletedListener(MediaPlayerCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setStoppedListener(MediaPlayerStoppedListener listener) {
        this.stoppedListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayerSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void prepareToPlay(String url) {
        playback.prepare(url);
    }

    public void play() {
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

    public void destroy() {
        playback.reset();
    }

    public void seekTo(int msc) {
        playback.seekTo(msc);
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    public int getCurrentPosition() {
        return playback.getCurrentPosition();
    }

    public int getDuration() {
        return playback.getDuration();
    }
}
