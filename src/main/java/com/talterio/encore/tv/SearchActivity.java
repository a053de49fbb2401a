/*
 * Fetches a content document over HTTP when the screen opens and flattens every array in it into
 * searchable entries. Pressing the search button filters those entries by the typed text and shows
 * the matches in a new SearchFragment. ContentTask downloads in the background and parses on the
 * main thread in onPostExecute, so seriesList fills only after the response arrives. A search made
 * before then finds nothing.
 */
package com.talterio.encore.tv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity {

    EditText searchInput;
    String name = "";
    String key = "";
    /**
     * Every entry from every top-level array. The same id can appear in several arrays.
     */
    List<SearchSeries> seriesList = new ArrayList<>();
    List<SearchSeries> resultList = new ArrayList<>();
    /**
     * Ids already added to resultList, used to drop repeats within one search.
     */
    List<String> resultIdList = new ArrayList<>();
    JSONArray contentArray;
    JSONObject contentObject;
    MainApplication mApp;

    private void parseSearchJson(String jsonSearch){

        try {
            contentObject = new JSONObject(jsonSearch);

            // Visits every top-level key. Each value must be an array, otherwise getJSONArray
            // throws and parsing stops.
            Iterator<String> keys = contentObject.keys();

            while (keys.hasNext()) {
                String keyValue = keys.next();


                contentArray = contentObject.getJSONArray(keyValue);

                Log.d("Search", contentArray.toString());

                for(int j=0; j<contentArray.length(); j++) {
                    JSONObject jsonObject = contentArray.getJSONObject(j);
                    String title = jsonObject.getString(this.getString(R.string.chinese_backend));
                    String title_secondary = jsonObject.getString(this.getString(R.string.secondary_backend));
                    String thumb = jsonObject.getString("thumb");
                    String id = jsonObject.getString("pid");
                    // The keyword field, not the title, is what searchContent matches against.
                    String keyword = jsonObject.getString("keyword");

                    SearchSeries searchSeries = new SearchSeries(title, title_secondary, id, thumb, keyword);

                    Log.d("Initial Search", title);
                    seriesList.add(searchSeries);
                }

            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Case-insensitive substring match of the input against each keyword. An empty input matches
     * every entry, because contains("") is true.
     */
    private void searchContent() {

        resultIdList.clear();
        resultList.clear();
        for (int i=0; i<seriesList.size(); i++) {
            SearchSeries entity = seriesList.get(i);
            //发现包含关键字的item
            if (entity.getKeyword().toLowerCase().contains(searchInput.getText().toString().toLowerCase())) {
                //排重
                if(resultIdList.contains(entity.getId())){
                    Log.d("Search Result", "Duplicate");
                } else {
                    Log.d("Search Result", "Should Add");
                    resultList.add(entity);
                    resultIdList.add(entity.getId());
                }
            }
        }

        SearchFragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        //Series Data
        args.putSerializable("result", (Serializable) resultList);
        //Finish
        searchFragment.setArguments(args);
        // Each search replaces the previous results in fragment_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, searchFragment, "BrowseFragment").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // The fetch starts before the views are looked up. Parsing does not touch the views, so
        // this order is harmless.
        new SearchActivity.ContentTask().execute();
        searchInput = findViewById(R.id.searchInput);
        mApp = ((MainApplication)getApplicationContext());
        Button searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchContent();
            }
        });
    }

    /**
     * doInBackground runs off the main thread and returns the response body, or null when the
     * request or read fails. onPostExecute then hands that value to parseSearchJson on the main
     * thread.
     */
    public class ContentTask extends AsyncTask<String, Void, String>
    {


        @Override
        protected String doInBackground(String... params)
        {
            String content = null;
            try {

                OkHttpClient client = new OkHttpClient();
                String url = SearchActivity.this.getResources().getString(R.string.content_url);

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = null;


                try {
                    response = client.newCall(request).execute();
                    content = response.body().string();

                } catch (Exception e) {
                    // the content stays null when the request fails
                }


                return content;

            } catch(Exception ex) {
                return content;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            parseSearchJson(message);

        }
    }


}
