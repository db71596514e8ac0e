package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

// Stand-in for ExoPlayer 2.11's PlayerView: a FrameLayout that shows its player's video on a
// SurfaceView under its XML children. A tap plays or pauses the player (replays it once ended),
// as the controller's play/pause button does. The controller is the logical state that
// showController, the show timeout and auto-show drive and that the visibility listener hears;
// the app's own exo_play/exo_pause views are not managed.
public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final Runnable hideController = () -> setControllerVisible(false);
    private SimpleExoPlayer player;
    private boolean surfaceReady;
    private boolean controllerAutoShow = true;
    private int controllerShowTimeoutMs = 5000;
    private boolean controllerVisible;
    private PlayerControlView.VisibilityListener visibilityListener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> togglePlayback());
    }

    // SimpleExoPlayer is the only Player here.
    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = (SimpleExoPlayer) player;
        if (this.player != null && surfaceReady) {
            this.player.setVideoSurfaceHolder(surfaceView.getHolder());
        }
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    // 0 or less keeps the controller shown.
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void showController() {
        setControllerVisible(true);
    }

    private void setControllerVisible(boolean visible) {
        removeCallbacks(hideController);
        if (visible != controllerVisible) {
            controllerVisible = visible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visible ? VISIBLE : GONE);
            }
        }
        if (visible && controllerShowTimeoutMs > 0) {
            postDelayed(hideController, controllerShowTimeoutMs);
        }
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        if (controllerAutoShow) {
            showController();
        }
    }
}
