/*
 * Tests PlayAudioActivity with Robolectric's MediaPlayer shadow: the URI passed in the "path"
 * extra is registered with a 65-second length, and every created player is collected. Playback
 * starts on open. The test advances the looper clock to check the elapsed-time label and seek bar,
 * pauses, seeks by calling the bar's listener as a user drag would, resumes, and finally checks
 * that closing releases the player.
 */
package com.mivotix.flypost.Chat.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivotix.flypost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioActivityTest {

    @Test
    public void playsPausesAndSeeksTheMessage() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(new File(context.getFilesDir(), "voice.m4a"));
        // MediaInfo takes a duration of 65000 ms and a preparation delay of 0, so the player
        // prepares at once; 65000 ms is shown as 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(65000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<PlayAudioActivity> controller = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("path", uri.toString())).setup();
        PlayAudioActivity activity = controller.get();
        View play = activity.findViewById(R.id.play_btn);
        View pause = activity.findViewById(R.id.pause_btn);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        TextView runtime = activity.findViewById(R.id.duration_time);
        assertEquals("1:05", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        assertEquals(65000, seekBar.getMax());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());

        // At 2500 ms the label shows whole seconds, 0:02, while the bar holds milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", runtime.getText().toString());
        assertTrue(seekBar.getProgress() >= 2000);

        pause.performClick();
        // While paused the label stays at 0:02 although three seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("0:02", runtime.getText().toString());

        // fromUser true makes this a user drag to 30000 ms; idling then runs whatever the seek
        // posted.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        // 30000 + 1500 ms = 31.5 s, shown as 0:31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, play.getVisibility());
        assertEquals("0:31", runtime.getText().toString());
        assertTrue(seekBar.getProgress() >= 31000);

        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // END is the state a shadow player reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
