/*
 * Shows the chat partner in the header. The "user_name" extra is URL-decoded into the toolbar
 * title, and "user_pic", when set, is loaded into the header image with Picasso. Back finishes the
 * screen.
 */
package com.mivotix.flypost.Chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;
import com.squareup.picasso.Picasso;

/**
 * Opened from a chat notification; shows the chat partner's name ("user_name", URL-encoded as
 * notification texts travel) and picture ("user_pic").
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Tools.decodeStringUrl(getIntent().getStringExtra("user_name")));
        String userPic = getIntent().getStringExtra("user_pic");
        // Null, empty and the literal text "null" all count as no picture, which leaves the
        // layout's default image in place.
        if (userPic != null && !userPic.isEmpty() && !userPic.equals("null")) {
            Picasso.get().load(userPic).into((ImageView) findViewById(R.id.chat_user_image));
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
