/*
 * Shows a list of comments, each row with the author's avatar, name, time and text.
 * onCreateViewHolder inflates the comment row layout and keeps the parent's context, and
 * onBindViewHolder fills the row from the comment at that position.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Model.Comments;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; the row count and every bind read it directly.
     */
    private ArrayList<Comments> commentArrayList;
    Context context;

    public CommentsAdapter(ArrayList<Comments> Comments) {
        commentArrayList = Comments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.comment_listview, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The avatar URL text "null" means no picture, so the default account icon is set; this
        // also replaces any image a recycled row showed.
        if (commentArrayList.get(position).getAuthorImage().equals("null")) {
            holder.authorImage.setImageResource(R.drawable.ic_account_circle_black_24dp);
        } else {
            Picasso.get().load(commentArrayList.get(position).getAuthorImage()).into(holder.authorImage);
        }

        holder.authorTitle.setText(commentArrayList.get(position).getAuthorTitle());
        holder.timeAgo.setText(commentArrayList.get(position).getTimeAgo());
        // Comment text is passed through Tools.decodeStringUrl before it is shown.
        holder.commentsText.setText(Tools.decodeStringUrl(commentArrayList.get(position).getTextComments()));

    }

    @Override
    public int getItemCount() {
        return commentArrayList.size();
    }

    /**
     * Static holder that keeps the four row views, each found once when the holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView authorTitle, commentsText, timeAgo;
        CircularImageView authorImage;

        public MyViewHolder(View view) {
            super(view);
            authorImage = view.findViewById(R.id.author_image);
            authorTitle = view.findViewById(R.id.author_title);
            timeAgo = view.findViewById(R.id.txt_time_ago);
            commentsText = view.findViewById(R.id.txt_comment);

        }
    }


}
