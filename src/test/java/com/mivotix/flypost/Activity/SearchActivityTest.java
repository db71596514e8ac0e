package com.mivotix.flypost.Activity;

import static com.mivotix.flypost.Activity.MyPostActivityTest.list;
import static com.mivotix.flypost.Activity.MyPostActivityTest.nearOslo;
import static com.mivotix.flypost.Activity.MyPostActivityTest.open;
import static com.mivotix.flypost.Activity.MyPostActivityTest.post;
import static com.mivotix.flypost.Activity.MyPostActivityTest.row;
import static com.mivotix.flypost.Activity.MyPostActivityTest.text;
import static com.mivotix.flypost.Activity.MyPostActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.R;
import com.mivotix.flypost.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        nearOslo();
    }

    /** Job 14: a post row's category chip and hashtag chip open the search, which lists the matching posts. */
    @Test
    public void browsesACategoryAndAHashtagFromAPostRow() throws Exception {
        String tag = "t" + System.nanoTime();
        String author = user("Dora");
        post(author, "Tagged sports", "59.92", "3", tag + ",walk");
        post(user("Egon"), "Tagged news", "59.93", "1", "run," + tag);
        post(author, "Plain sports", "59.94", "3", "");
        TestServer.signIn(RuntimeEnvironment.getApplication(), "Seeker" + System.nanoTime());
        RecyclerView authorPosts = open(author);
        assertEquals("Tagged sports", text(authorPosts, 1, R.id.post_title));

        row(authorPosts, 1).findViewById(R.id.category).performClick();
        Intent category = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("3", category.getStringExtra("search"));
        assertEquals("category", category.getStringExtra("type"));
        RecyclerView found = search(category);
        assertEquals("Plain sports", text(found, 0, R.id.post_title));
        assertEquals("Tagged sports", text(found, 1, R.id.post_title));
        for (int i = 0; i < found.getAdapter().getItemCount(); i++) {
            assertEquals("Sports", text(found, i, R.id.category));
        }

        RecyclerView chips = row(authorPosts, 1).findViewById(R.id.hashtag);
        assertEquals(2, chips.getAdapter().getItemCount());
        chips.getChildAt(0).performClick();
        Intent hashtag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tag, hashtag.getStringExtra("search"));
        assertEquals("hashtag", hashtag.getStringExtra("type"));
        found = search(hashtag);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("Tagged news", text(found, 0, R.id.post_title));
        assertEquals("Tagged sports", text(found, 1, R.id.post_title));
    }

    private static RecyclerView search(Intent intent) {
        return list(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
    }
}
