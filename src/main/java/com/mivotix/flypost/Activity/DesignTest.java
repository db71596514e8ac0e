/*
 * Shows the post-details layout under a custom toolbar. onCreate calls the shared Tools system-UI
 * and theme helpers before inflating the layout, then initToolbar sets the toolbar's title text
 * and a back button that closes the screen.
 */
package com.mivotix.flypost.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

public class DesignTest extends AppCompatActivity{
    ActionBar actionBar;
    ImageView btn_back;
    Toolbar toolbar;
    TextView toolbarTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.hideSystemUI(this);
        Tools.AppTheme(this);

        setContentView(R.layout.activity_post_details_new);
        initToolbar();

    }
    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText("Post Details");
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // read on the next line, so the bar returned is this toolbar's.
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        // The built-in title is cleared so the text shows only once, in the separate toolbar_title
        // view.
        this.actionBar.setTitle("");
        this.btn_back = (ImageView) findViewById(R.id.btn_back);
        this.btn_back.setVisibility(View.VISIBLE);
        this.btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DesignTest.this.finish();
            }
        });
    }
}
