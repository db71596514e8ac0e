/*
 * Counts down for one post in a list, showing the remaining whole seconds in a TextView on each
 * tick. When time runs out, it marks that post watched and adds one to its view count, both in the
 * model and in a second TextView. The post is chosen by the index given at construction. The list
 * and views are held by reference, so the changes appear in the caller's list.
 */
package com.mivotix.flypost.Utli;

import android.content.Context;
import android.widget.TextView;

import com.mivotix.flypost.Model.Post;
import com.mivotix.flypost.R;

import java.util.ArrayList;

public class CustomCountDown extends CountDownTimerPausable {
    Context context;
    ArrayList<Post> postArrayList;
    TextView watchedOrNot;
    TextView postViewed;
    int currentPage;
    public CustomCountDown(long millisInFuture, long countDownInterval, Context context, ArrayList<Post> postArrayList, TextView watchedOrNot, TextView postViewed, int currentPage) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.postArrayList = postArrayList;
        this.watchedOrNot = watchedOrNot;
        this.currentPage = currentPage;
        this.postViewed = postViewed;
    }
    @Override
    public void onTick(long l) {
        // Integer division truncates, so 4999 ms left shows "4" and anything under 1000 ms shows
        // "0".
        String time = String.valueOf(l / 1000);
        watchedOrNot.setTextColor(context.getResources().getColor(R.color.blue_700));
        watchedOrNot.setText(time);
    }

    @Override
    public void onFinish() {
        // Reads the list at currentPage, so the list must still hold that index when the timer
        // ends or get throws IndexOutOfBoundsException.
        postArrayList.get(currentPage).setWatchedOrNot("YES");
        //increase views once the countdown has finished
        int views = Integer.parseInt(postArrayList.get(currentPage).getPostViewed()) + 1;
        postArrayList.get(currentPage).setPostViewed(String.valueOf(views));
        postViewed.setText(String.valueOf(views));
        watchedOrNot.setTextColor(context.getResources().getColor(R.color.green_700));
        watchedOrNot.setText("WATCHED");
    }
}
