/*
 * Plays one video full screen, starting from a position passed in the launching intent. onCreate
 * reads the "video" URL and the "duration" start position, routes the URL through the app's proxy
 * and looks up the views. initializePlayer builds the player and releasePlayer tears it down,
 * paired with onStart and onStop above API 23 and with onResume and onPause at 23 and below.
 * releasePlayer writes the position reached and the play-when-ready flag back into duration and
 * shouldAutoPlay, so the next initializePlayer resumes from there.
 */
package com.mivotix.flypost.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.leo.simplearcloader.SimpleArcLoader;
import com.mivotix.flypost.App;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

public class FullscreenVideoPlayerActivity extends AppCompatActivity {
    private BandwidthMeter bandwidthMeter;
    private String duration;
    private ImageView exo_pause;
    private ImageView ivHideControllerButton;
    private String local;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private String proxyUrl;
    private boolean shouldAutoPlay;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleArcLoader simple_arc_loader_exo;
    private DefaultTrackSelector trackSelector;
    private Timeline.Window window;
    private String URL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUI();
        // The intent must carry both extras. "duration" is later read with Integer.parseInt, so a
        // missing or non-numeric value throws when the player is built.
        Bundle extras = getIntent().getExtras();
        this.URL = extras.getString("video");
        this.duration = extras.getString("duration");
        // The player streams from this proxied URL, not from the original one.
        this.proxyUrl = App.getProxy(this).getProxyUrl(this.URL);
        Tools.AppTheme(this);
        setContentView(R.layout.activity_fullscreen_video_player);
        // Keeps the screen awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Autoplay is only the starting value; releasePlayer overwrites it with the player's last
        // play-when-ready state.
        this.shouldAutoPlay = true;
        this.bandwidthMeter = new DefaultBandwidthMeter();
        // Built once here and reused by every player that initializePlayer creates.
        this.mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"));
        this.window = new Timeline.Window();
        this.ivHideControllerButton = (ImageView) findViewById(R.id.exo_controller_full);
        this.simple_arc_loader_exo = (SimpleArcLoader) findViewById(R.id.simple_arc_loader_exo);
        this.exo_pause = (ImageView) findViewById(R.id.exo_pause);
        ((RelativeLayout) findViewById(R.id.relative_layout_controller)).setVisibility(View.VISIBLE);
    }

    // Immersive fullscreen: hides the status and navigation bars
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void initializePlayer() {
        this.simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.video_view);
        this.simpleExoPlayerView.requestFocus();
        // Adaptive selection uses the bandwidth meter's estimates to choose among the video
        // tracks.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(this.bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        this.player = ExoPlayerFactory.newSimpleInstance(this, this.trackSelector);
        this.simpleExoPlayerView.setPlayer(this.player);
        this.player.setPlayWhenReady(this.shouldAutoPlay);
        // The null handler and listener mean no load events are reported from this source.
        MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(this.proxyUrl), this.mediaDataSourceFactory, new DefaultExtractorsFactory(), null, null);
        // duration holds milliseconds as text, so "15000" seeks to 15 s. The same seek is issued
        // before and after prepare. A value above Integer.MAX_VALUE makes parseInt throw.
        this.player.seekTo(Integer.parseInt(this.duration));
        this.player.prepare(mediaSource);
        this.player.seekTo(Integer.parseInt(this.duration));
        // Finishing the activity leads to onPause and onStop, which release the player.
        this.ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FullscreenVideoPlayerActivity.this.finish();
            }
        });
        // Each new player gets its own listener. releasePlayer discards the old player, so
        // listeners do not pile up on one instance.
        this.player.addListener(new Player.EventListener() {
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            public void onLoadingChanged(boolean isLoading) {
            }

            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loader is hidden once playback can start.
                if (playbackState == Player.STATE_READY) {
                    FullscreenVideoPlayerActivity.this.simple_arc_loader_exo.setVisibility(View.GONE);
                }
                // The loader is shown and the pause icon is hidden while data loads.
                if (playbackState == Player.STATE_BUFFERING) {
                    FullscreenVideoPlayerActivity.this.simple_arc_loader_exo.setVisibility(View.VISIBLE);
                    FullscreenVideoPlayerActivity.this.exo_pause.setVisibility(View.GONE);
                }
            }

            public void onRepeatModeChanged(int repeatMode) {
            }

            public void onPlayerError(ExoPlaybackException error) {
            }

            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
    }

    /**
     * Safe to call twice, because the null check skips a player that is already released. The
     * position reached is kept, so the next initializePlayer goes on from there.
     */
    private void releasePlayer() {
        if (this.player != null) {
            // getContentPosition returns a long in milliseconds. It is stored as decimal text, for
            // example 15000 becomes "15000", which initializePlayer parses back.
            this.duration = String.valueOf(this.player.getContentPosition());
            this.shouldAutoPlay = this.player.getPlayWhenReady();
            this.player.release();
            this.player = null;
            // Cleared so that the next initializePlayer builds a fresh selector for its new
            // player.
            this.trackSelector = null;
        }
    }

    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it stays alive while the
        // activity is visible but not focused.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    public void onResume() {
        super.onResume();
        // At API 23 or below, onStart creates nothing, so the player is built here. Above 23,
        // onStart has already created it, and the null check skips this call. For example, on API
        // 28 onStart builds the player and onResume does nothing.
        if (Util.SDK_INT <= 23 || this.player == null) {
            initializePlayer();
        }
    }

    public void onPause() {
        super.onPause();
        // Release mirrors creation. At 23 or below the player made in onResume is freed in
        // onPause.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    public void onStop() {
        super.onStop();
        // Above 23 the player made in onStart is freed in onStop.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }
}
