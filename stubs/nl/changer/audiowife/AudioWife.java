package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

// Stand-in for AudioWife: one shared android.media.MediaPlayer for the Uri given to init; the play
// and pause views start and pause it (only the one that applies is shown), the seek bar follows
// playback and seeks it, and the run time and total time views show m:ss.
public class AudioWife {
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable follow = new Runnable() {
        @Override
        public void run() {
            update();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };
    private MediaPlayer player;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runtimeView, totalTimeView;

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    // A new init releases the previous audio. MediaPlayer.create gives null when the Uri cannot be
    // played; the views then stay idle.
    public AudioWife init(Context context, Uri uri) {
        handler.removeCallbacks(follow);
        if (player != null) {
            player.release();
        }
        player = MediaPlayer.create(context, uri);
        if (player != null) {
            player.setOnCompletionListener(mp -> showPlaying(false));
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(v -> play());
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(v -> pause());
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        update();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runtimeView = view;
        update();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        update();
        return this;
    }

    public void play() {
        if (player != null) {
            player.start();
            showPlaying(true);
            handler.post(follow);
        }
    }

    // Stops the audio and frees its player.
    public void release() {
        handler.removeCallbacks(follow);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void pause() {
        if (player != null) {
            player.pause();
            showPlaying(false);
        }
    }

    private void showPlaying(boolean playing) {
        if (playView != null) {
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
        update();
    }

    private void update() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (runtimeView != null) {
            runtimeView.setText(time(position));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time(duration));
        }
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
