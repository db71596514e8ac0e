/*
 * Binds a list of HashtagModel items to clickable text chips inflated from hashtag_listview. Each
 * click opens SearchActivity with the chip's tag as "search" and "hashtag" as "type". The list is
 * held by reference, so whoever owns it must call a notify method after changing it.
 */
package com.mivotix.flypost.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivotix.flypost.Activity.SearchActivity;
import com.mivotix.flypost.Model.HashtagModel;
import com.mivotix.flypost.R;

import java.util.ArrayList;

/**
 * The tag chips of one post row; tapping a chip searches the posts with that tag.
 */
public class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<HashtagModel> arrayList;
    Context context;

    public HashtagAdapter(ArrayList<HashtagModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.hashtag_listview, parent, false);
        return new HashtagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HashtagViewHolder hashtagViewHolder = (HashtagViewHolder) holder;
        hashtagViewHolder.hashtag.setText(arrayList.get(position).getHashtag());

        // A new listener is set on every bind, so a recycled chip searches for the tag at the
        // position captured when it was last bound.
        hashtagViewHolder.hashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("search", arrayList.get(position).getHashtag());
                intent.putExtra("type", "hashtag");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private class HashtagViewHolder extends RecyclerView.ViewHolder {

        TextView hashtag;

        public HashtagViewHolder(@NonNull View itemView) {
            super(itemView);
            // hashtag_txt must be a TextView inside hashtag_listview.
            hashtag = (TextView) itemView.findViewById(R.id.hashtag_txt);
        }
    }
}
