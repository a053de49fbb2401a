/*
 * Opens one category: the "name" extra titles the screen, and a CategoryFragment receives the
 * whole catalogue text held by MainApplication together with the "key" extra naming the series
 * array to show.
 */
package com.talterio.encore.tv;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Grid of one category's series. Started with the category's "name" and "key"; the series come
 * from the catalogue kept in MainApplication.
 */
public class CategoryActivity extends FragmentActivity {

    String name = "";
    String key = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        MainApplication mApp = ((MainApplication) getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay empty strings; extras that lack a key make getString
        // return null instead.
        if (extras != null) {
            name = extras.getString("name");
            key = extras.getString("key");
        }

        TextView titleText = findViewById(R.id.title_content_name);
        titleText.setText(name);

        // On recreation the fragment manager restores the fragment with its arguments, so it is
        // added only on a first start.
        if (savedInstanceState == null) {
            CategoryFragment categoryFragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putString("json", mApp.getContentString());
            args.putString("key", key);
            categoryFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, categoryFragment, "BrowseFragment")
                    .commit();
        }
    }
}
