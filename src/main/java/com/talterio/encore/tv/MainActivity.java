package com.talterio.encore.tv;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Launcher. Fills MainApplication with the device number and the ad settings the players read,
 * then loads the catalogue from content_url and shows it in MainFragment.
 */
public class MainActivity extends FragmentActivity {

    MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mApp = ((MainApplication) getApplicationContext());
        mApp.setNumber(Build.SERIAL);
        mApp.setVideoAdRule(getString(R.string.ad_rules_url));
        mApp.setNumOfAdsInPod(getResources().getInteger(R.integer.num_of_ads_in_pod));

        // The fragment manager brings a restored MainFragment back by itself, and it builds its
        // rows again from its arguments.
        if (savedInstanceState == null) {
            new ContentTask().execute();
        }
    }

    public class ContentTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread and returns null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = getResources().getString(R.string.content_url);

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The same document serves the category screens, so it is kept in MainApplication.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // request failed
            if (s == null) return;

            mApp.setContentString(s);

            MainFragment mainFragment = new MainFragment();
            Bundle args = new Bundle();
            args.putString("json", s);
            mainFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mainFragment, "BrowseFragment")
                    .commitAllowingStateLoss();
        }
    }
}
