/*
 * Lets the user name a place at the stored coordinates. It shows Config.userLat and
 * Config.userLong, and on Done it returns them with the trimmed name as RESULT_OK to a caller that
 * started it for a result. Back leaves without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.mivotix.flypost.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

/**
 * Place picker without a map: the place is the device's position, named by the user. Done returns
 * "latitude", "longitude" and "location" to the caller.
 */
public class MapsActivity extends AppCompatActivity implements View.OnClickListener {

    EditText locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_maps);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Select Location");
        ((TextView) findViewById(R.id.current_position)).setText(Config.userLat + ", " + Config.userLong);
        locationName = findViewById(R.id.location_name);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_done) {
            String location = locationName.getText().toString().trim();
            // A blank or whitespace-only name is refused and the screen stays open.
            if (location.isEmpty()) {
                Tools.toastIconError(this, this, "Please enter the place name");
            } else {
                Intent intent = new Intent();
                // These go in as double extras, so the caller must read them with getDoubleExtra.
                intent.putExtra("latitude", Config.userLat);
                intent.putExtra("longitude", Config.userLong);
                intent.putExtra("location", location);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
