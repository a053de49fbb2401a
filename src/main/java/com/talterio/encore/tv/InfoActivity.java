package com.talterio.encore.tv;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Text page for a Setting, started with its "name" and "key": "about" shows the device number,
 * "t&c" and "privacy" a line of text each.
 */
public class InfoActivity extends FragmentActivity {

    String name = "";
    String key = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        MainApplication mApp = ((MainApplication) getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            key = extras.getString("key");
        }

        TextView titleText = findViewById(R.id.info_title);
        TextView infoText = findViewById(R.id.info_text);
        titleText.setText(name);

        if ("about".equals(key)) {
            infoText.setText(mApp.getNumber());
        } else if ("t&c".equals(key)) {
            infoText.setText(R.string.info_terms);
        } else if ("privacy".equals(key)) {
            infoText.setText(R.string.info_privacy);
        }
    }
}
