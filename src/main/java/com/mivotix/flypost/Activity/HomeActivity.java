/*
 * Sets up the main screen after sign-in. It restores the signed-in user id and the last saved
 * coordinates from LoginPreferences into the shared static Variables and Config. It then builds a
 * two-page pager of LatestFragment and FollowingsFragment tied to the tab bar, and routes the fab
 * and four toolbar buttons to their screens. When Variables holds a non-empty opening message, a
 * WelcomeMessageDialog is shown and closed again through DialogCallback.closeDialog. The theme and
 * full-screen calls come before setContentView, as Tools.AppTheme needs.
 */
package com.mivotix.flypost.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Dialog.WelcomeMessageDialog;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Tools;
import com.mivotix.flypost.Utli.Variables;
import com.mivotix.flypost.fragment.FollowingsFragment;
import com.mivotix.flypost.fragment.LatestFragment;

/**
 * Main screen: the Latest and Followings feeds in a ViewPager whose adapter still drives
 * setUserVisibleHint, the create-post fab and the links to the other screens.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, DialogCallback {

    /**
     * Toggled by onPageSelected: visible on page 1 (Followings) and gone on page 0 (Latest).
     */
    FloatingActionButton fab;
    /**
     * Created only when there is an opening message; closeDialog dismisses this instance.
     */
    WelcomeMessageDialog welcomeMessageDialog;
    LoginPreferences loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_home);

        // A notification can open this screen without the wizard, so the user and the last fix
        // are read back from the preferences.
        loginPreferences = LoginPreferences.getInstance(this);
        Variables.user_id = loginPreferences.getPreferences("id");
        // Longitude is read only when a latitude was saved, so the two are expected to be stored
        // together; with none saved, Config keeps the coordinates it already has.
        if (!loginPreferences.getPreferences("userLat").isEmpty()) {
            Config.userLat = Double.parseDouble(loginPreferences.getPreferences("userLat"));
            Config.userLong = Double.parseDouble(loginPreferences.getPreferences("userLong"));
        }

        // Runs after the preferences are read, so anything the pager or its fragments start can
        // already see the restored Variables.user_id and Config coordinates.
        init();

        if (Variables.app_opening_message != null && !Variables.app_opening_message.isEmpty()) {
            welcomeMessageDialog = new WelcomeMessageDialog(Variables.app_opening_message, Variables.app_opening_image, this);
            welcomeMessageDialog.show(getSupportFragmentManager(), "welcome");
        }
    }

    private void init() {
        fab = findViewById(R.id.fab);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT the pager calls setUserVisibleHint as pages change,
        // which tells the fragments when they are on screen; getItem is called only when the
        // FragmentManager holds no fragment for that position yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields FollowingsFragment; since getCount is 2, that
                // can only be position 1.
                return position == 0 ? new LatestFragment() : new FollowingsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These strings become the tab labels through setupWithViewPager.
                return position == 0 ? "Latest" : "Followings";
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // LatestFragment hides the fab; it comes back on the Followings page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Not called for the page shown at start, so the fab's first state comes from the
                // layout or from LatestFragment.
                fab.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }
        });

        fab.setOnClickListener(this);
        findViewById(R.id.btn_notifications).setOnClickListener(this);
        findViewById(R.id.btn_favorites).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_profile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the fab and the four toolbar buttons, and it tells them apart
        // by view id.
        if (v.getId() == R.id.fab) {
            startActivity(new Intent(this, CreatePostAroundTheWorldNew.class));
        } else if (v.getId() == R.id.btn_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (v.getId() == R.id.btn_favorites) {
            startActivity(new Intent(this, MyFavoritesPost.class));
        } else if (v.getId() == R.id.btn_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == R.id.btn_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            // Passing the user's own id makes ProfileActivity treat the page as the own profile
            // and show the payout buttons.
            intent.putExtra("userId", Variables.user_id);
            startActivity(intent);
        }
    }

    @Override
    public void closeDialog() {
        // Called through the DialogCallback handed to WelcomeMessageDialog when that dialog asks
        // to close.
        welcomeMessageDialog.dismiss();
    }
}
