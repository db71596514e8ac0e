/*
 * Plays one audio file: the location passed as the "path" extra is parsed into a Uri and bound,
 * with this screen's buttons, seek bar and time labels, to the shared AudioWife player, which
 * starts at once and is released when the screen is destroyed.
 */
package com.mivotix.flypost.Chat.Audio;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivotix.flypost.R;

import nl.changer.audiowife.AudioWife;

public class PlayAudioActivity extends AppCompatActivity {
    Context context;
    ImageButton play_btn,pause_btn,close_btn;
    SeekBar seekBar;
    TextView duration_time,total_time;
    AudioWife audioWife;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);

        context = PlayAudioActivity.this;
        close_btn = (ImageButton) findViewById(R.id.close_btn);
        play_btn = (ImageButton) findViewById(R.id.play_btn);
        pause_btn = (ImageButton) findViewById(R.id.pause_btn);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        duration_time = (TextView) findViewById(R.id.duration_time);
        total_time = (TextView) findViewById(R.id.total_time);

        // The caller must supply the audio location under the "path" extra key, and Uri.parse
        // takes it as written without checking it.
        String audio_path = getIntent().getStringExtra("path");

        Uri uri = Uri.parse(audio_path);

        audioWife = AudioWife.getInstance();
        // init must run first, because each view setter is chained on the object it returns; the
        // two TextViews receive the running and total playback times.
        audioWife.init(context, uri).setPlayView(play_btn).setPauseView(pause_btn).setSeekBar(seekBar).setRuntimeView(duration_time).setTotalTimeView(total_time);

        // Playback begins without waiting for a tap on the play button.
        audioWife.play();

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the activity; onDestroy then stops and releases the player.
                finish();
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Close and Back both end the screen here, so the shared player stops with it.
        audioWife.release();
    }
}
