/*
 * Shows a settings screen that applies the stored theme before inflating its layout, then binds
 * four notification switches, a theme picker and five link rows. Each switch is loaded from
 * LoginPreferences when the screen opens and writes its new state back under the same key on every
 * toggle. The theme row opens a single-choice dialog over Tools.themes, saves the chosen index and
 * label to OtherPreferences, and recreates the activity so the choice shows at once. The link rows
 * share one click handler that opens WebViewActivity with a URL from Config and a title string. A
 * static helper relaunches the app and ends the process.
 */
package com.mivotix.flypost.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.IntentCompat;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.OtherPreferences;
import com.mivotix.flypost.Utli.Tools;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each switch mirrors a boolean in LoginPreferences stored under a key that matches its field
     * name, such as "postNotification".
     */
    SwitchCompat postNotification,likeNotification, shareNotification, commentNotification;
    LinearLayout privacy_policy,selectTheme, terms_of_services, terms_of_use, copyright, help;
     TextView selectThemeTxt;
    /**
     * Label last saved under "selectedTheme"; it is read once in init and only fills the theme
     * row's text.
     */
    String selectedTheme;

    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView btnBack;

    LoginPreferences loginPreferences;
    OtherPreferences otherPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the views inflated below pick it up;
        // applying it after inflation would leave this screen in the old theme.
        Tools.AppTheme(SettingsActivity.this);
        Tools.hideSystemUI(SettingsActivity.this);

        setContentView(R.layout.activity_settings);

        // Both preference helpers must be set before init(), which reads them to fill the switches
        // and the theme label.
        otherPreferences = OtherPreferences.getInstance(this);
        loginPreferences = LoginPreferences.getInstance(this);

        initToolbar();

        init();
    }


    private void init(){

       postNotification= findViewById(R.id.post_notification);
       likeNotification= findViewById(R.id.like_notification);
        shareNotification= findViewById(R.id.share_notification);
        commentNotification= findViewById(R.id.comment_notification);

        selectTheme=findViewById(R.id.select_theme);
        selectThemeTxt=findViewById(R.id.select_theme_txt);

        // If nothing was saved yet, or the saved label is empty, the check below is skipped and
        // the layout's default text stays.
        selectedTheme = otherPreferences.getPreferences("selectedTheme");

        //set theme selected by user
        if(selectedTheme != null && !selectedTheme.equals("")){
            selectThemeTxt.setText(selectedTheme);
        }

        selectTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder buildert=new AlertDialog.Builder(SettingsActivity.this);
                // The dialog always opens with the first entry (index 0) checked, whatever theme
                // was saved before.
                buildert.setSingleChoiceItems(Tools.themes, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index goes under "theme" and the label under "selectedTheme";
                        // picking the third entry, for example, saves 2 and the text of
                        // Tools.themes[2].
                        otherPreferences.savePreferences("theme",which);
                        otherPreferences.savePreferences("selectedTheme",String.valueOf(Tools.themes[which]));
                        Tools.toastIconInfo(SettingsActivity.this,SettingsActivity.this,"Theme Changed to "+Tools.themes[which]);
                        // recreate() runs onCreate again, so Tools.AppTheme applies the new theme
                        // to this screen at once; the dialog is closed first so its window goes too.
                        dialog.dismiss();
                        recreate();
                    }
                });
                // This button has no listener, so it only closes the dialog and changes nothing.
                buildert.setNegativeButton("Ok",null);
                buildert.setTitle("Select Theme");
                buildert.show();


            }
        });

       privacy_policy=findViewById(R.id.privacy_policy);
        terms_of_services=findViewById(R.id.terms_of_services);
        terms_of_use=findViewById(R.id.terms_of_use);
        copyright=findViewById(R.id.copyright);
        help=findViewById(R.id.help);

        // All five rows route to this activity's onClick, which tells them apart by view id.
        privacy_policy.setOnClickListener(this);
        terms_of_services.setOnClickListener(this);
        terms_of_use.setOnClickListener(this);
        copyright.setOnClickListener(this);
        help.setOnClickListener(this);

        // The stored states are read and set before any listener is attached, so these setChecked
        // calls do not write the same values back.
        boolean postNot= loginPreferences.getPreferencesBool("postNotification");
        boolean likeNot = loginPreferences.getPreferencesBool("likeNotification");
        boolean shareNot = loginPreferences.getPreferencesBool("shareNotification");
        boolean commentNot = loginPreferences.getPreferencesBool("commentNotification");

        postNotification.setChecked(postNot);
        likeNotification.setChecked(likeNot);
        shareNotification.setChecked(shareNot);
        commentNotification.setChecked(commentNot);


       // Each toggle is saved the moment it changes; nothing is saved on leaving the screen.
       postNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
               loginPreferences.savePreferences("postNotification",b);
           }
       });

        likeNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                loginPreferences.savePreferences("likeNotification",b);
            }
        });

        shareNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                loginPreferences.savePreferences("shareNotification",b);
            }
        });

        commentNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                loginPreferences.savePreferences("commentNotification",b);
            }
        });
    }

    private void initToolbar(){

        toolbar= findViewById(R.id.toolbar);
        toolbarTitle= findViewById(R.id.toolbar_title);
        btnBack= findViewById(R.id.btn_back);

        toolbarTitle.setText("Settings");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's own back button goes through the same path as the system back key.
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every branch opens the same WebViewActivity with the extras "webviewUrl" and "title";
        // only the Config URL and the string resource differ, and an unlisted id does nothing.
        if (v.getId() == R.id.privacy_policy) {
            Intent intent1 = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent1.putExtra("webviewUrl", Config.PRIVACY_POLICY);
            intent1.putExtra("title", getString(R.string.privacy_policy));
            startActivity(intent1);
        } else if (v.getId() == R.id.terms_of_services) {
            Intent intent2 = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent2.putExtra("webviewUrl", Config.TERMS_OF_SERVICES);
            intent2.putExtra("title", getString(R.string.terms_of_services));
            startActivity(intent2);
        } else if (v.getId() == R.id.terms_of_use) {
            Intent intent3 = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent3.putExtra("webviewUrl", Config.TERMS_OF_USE);
            intent3.putExtra("title", getString(R.string.terms_of_use));
            startActivity(intent3);
        } else if (v.getId() == R.id.copyright) {
            Intent intent4 = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent4.putExtra("webviewUrl", Config.COPYRIGHT);
            intent4.putExtra("title", getString(R.string.copyright));
            startActivity(intent4);
        } else if (v.getId() == R.id.help) {
            Intent intent5 = new Intent(SettingsActivity.this, WebViewActivity.class);
            intent5.putExtra("webviewUrl", Config.HELP);
            intent5.putExtra("title", getString(R.string.help));
            startActivity(intent5);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back is handled first, then the superclass decides the returned value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts this app's launcher activity as a new task through the application context, then ends
     * the whole process with System.exit(0), so no code after this call runs.
     */
    public static void restart(Context context) {
        Intent mStartActivity = IntentCompat.makeMainSelectorActivity(Intent.ACTION_MAIN,
                Intent.CATEGORY_LAUNCHER);
        // The selector is what is resolved, so naming this package there keeps other apps'
        // launcher entries out.
        mStartActivity.getSelector().setPackage(context.getPackageName());
        // The start goes through the application context, which is not an activity, so the
        // new-task flag is needed to launch from it.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(mStartActivity);
        System.exit(0);
    }
}
