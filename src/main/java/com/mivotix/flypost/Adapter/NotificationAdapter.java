/*
 * Lists notifications, each row showing the sender's photo and the notification text after
 * Tools.decodeStringUrl. Tapping a row opens PostDetailsActivity for the post the notification
 * refers to, passing its post id under "id". The Context for that launch is captured in
 * onCreateViewHolder, which RecyclerView calls before it binds any row.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Activity.PostDetailsActivity;
import com.mivotix.flypost.Model.Notification;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private ArrayList<Notification> notificationArrayList;
    /**
     * Taken from the parent in onCreateViewHolder and shared by every click listener this adapter
     * creates.
     */
    Context context;

    public NotificationAdapter(ArrayList<Notification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_listview, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // The whole row layout is the tap target. The post id is read at tap time, from the
        // position captured at this bind.
        holder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra("id",notificationArrayList.get(position).getPostId());
                context.startActivity(intent);
            }
        });

        // Picasso throws IllegalArgumentException for an empty path. Catching it lets the row
        // still show its text, with the default account picture in place of the photo.
        try {

            Picasso.get().load(notificationArrayList.get(position).getUserPhoto())
                    .into(holder.userPhoto);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Reached only when load or into throws right away. A download that fails later runs
            // asynchronously inside Picasso and does not come back to this catch.
            holder.userPhoto.setImageResource(R.drawable.ic_account_circle_black_24dp);
        }

        // Runs whether or not the photo load threw, because the catch above does not rethrow.
        holder.notificationText.setText(Tools.decodeStringUrl
                (notificationArrayList.get(position).getNotification()));

    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    /**
     * Static holder that caches the photo, the text and the clickable row layout, so binds do not
     * search the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CircularImageView userPhoto;
        TextView notificationText;
        LinearLayout notificationLayout;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            userPhoto = itemView.findViewById(R.id.userPhoto);
            notificationText = itemView.findViewById(R.id.notificationText);
            notificationLayout = itemView.findViewById(R.id.notification_layout);


        }
    }

}
