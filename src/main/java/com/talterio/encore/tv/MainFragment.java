/*
 * Builds a TV browse screen of card rows from one JSON document passed in the fragment arguments.
 * onCreate starts the parse chain, and each stage fills list fields on the instance. loadRows then
 * reads those lists to make a single adapter of ListRows. Selecting a card writes its title, text
 * and image into views owned by the hosting activity. Clicking a card starts an activity chosen by
 * the card's runtime type and passes the card's fields as extras. onCreateView moves the browse
 * container dock by fixed dp offsets.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browse screen built from the single JSON string passed in the "json" argument. Parsing runs as a
 * chain, and each stage starts the next only after its own last entry: parseLayout,
 * parseCategoryItems, parseGenreCategory, parseChannelList, then loadRows. An empty array before
 * the live channels, or a JSONException at any stage, stops the chain, so no rows are set.
 */
public class MainFragment extends BrowseSupportFragment {

    private static final int GRID_ITEM_WIDTH = 350;
    private static final int GRID_ITEM_HEIGHT = 415;

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Argument string. Every parse stage is handed this same whole document and reads only its own
     * top-level key from it.
     */
    String json = "";
    /**
     * Scratch list for the category being parsed. parseCategoryItems gives it a new list per
     * keyword and drops it once the list is stored.
     */
    List<Series> dramaList = new ArrayList<>();
    /**
     * Holds one Series list per layout entry, at the same index as categoryKeyword and
     * categoryName. loadRows makes one row from each list.
     */
    List<List<Series>> entireList = new ArrayList<>();
    /**
     * Row titles and lookup keys from the "HomeFragment" array. Both are filled in the same loop,
     * so their sizes and indexes stay matched.
     */
    ArrayList<String> categoryName = new ArrayList<>();
    ArrayList<String> categoryKeyword = new ArrayList<>();
    /**
     * Filled by parseGenreCategory and never cleared, so each parse appends to what is already
     * here.
     */
    List<Category> categoryList = new ArrayList<>();
    List<LiveChannel> channelList = new ArrayList<>();
    List<Setting> settingList = new ArrayList<>();
    /**
     * Per-instance guard that makes onCreate do its setup and parsing only once.
     */
    boolean isCreateDone = false;


    /**
     * Row order is live channels, the first series row, the category row, the remaining series
     * rows, then the settings row. The loop runs once per series list in entireList, titled by
     * categoryName at the same index. The category row needs at least two series lists.
     */
    private void loadRows() {
        // The adapter is local and reaches the fragment only through setAdapter at the end, so
        // rows appear all at once.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        SeriesPresenter dramaPresenter = new SeriesPresenter();
        CategoryPresenter categoryPresenter = new CategoryPresenter();
        SettingPresenter settingPresenter = new SettingPresenter();
        LivePresenter livePresenter = new LivePresenter();


        //Rows
        for(int j=0; j<entireList.size(); j++){

            //Live Channel
            if(j==0){
                ArrayObjectAdapter liveChannelAdapter = new ArrayObjectAdapter(livePresenter);
                for(int k=0; k<channelList.size(); k++){
                    liveChannelAdapter.add(channelList.get(k));
                }
                HeaderItem container = new HeaderItem(0, "直播頻道");

                rowsAdapter.add(new ListRow(container, liveChannelAdapter));
            }

            //Category
            if(j == 1) {
                ArrayObjectAdapter categoryAdapter = new ArrayObjectAdapter(categoryPresenter);
                for (int m = 0; m < categoryList.size(); m++) {
                    Log.d("MainFragment", "Add - " + categoryList.get(m).getName());
                    categoryAdapter.add(categoryList.get(m));
                }
                HeaderItem container = new HeaderItem(0, "節目分類");

                rowsAdapter.add(new ListRow(container, categoryAdapter));
            }

            //Series
            //Elements
            ArrayObjectAdapter seriesAdapter = new ArrayObjectAdapter(dramaPresenter);
            // Each series list becomes a row after any special row for its index. With three lists
            // the trace is: j=0 adds live, series 0; j=1 adds category, series 1; j=2 adds series
            // 2, settings.
            for(int k=0; k<entireList.get(j).size(); k++){
                seriesAdapter.add(entireList.get(j).get(k));
            }

            //Row Container
            HeaderItem seriesContainer = new HeaderItem(j, categoryName.get(j));
            rowsAdapter.add(new ListRow(seriesContainer, seriesAdapter));
            
            // The settings row is added only after the last series row. With an empty entireList
            // no row is added at all and the adapter is empty.
            if(j == entireList.size()-1){
                //Setting

                //Values
                settingList.add(new Setting("機身編號", "about"));
                settingList.add(new Setting("條款及細則", "t&c"));
                settingList.add(new Setting("私隱聲明", "privacy"));
                // The key "search" is the one the click listener sends to SearchActivity. The
                // other keys go to InfoActivity.
                settingList.add(new Setting("搜尋", "search"));

                //Elements
                ArrayObjectAdapter settingAdapter = new ArrayObjectAdapter(settingPresenter);
                Log.d("Setting", "Setting Size - " + settingList.size());
                for(int m=0; m<settingList.size(); m++){
                    settingAdapter.add(settingList.get(m));
                    Log.d("Setting", "Setting - " + settingList.get(m).getName());
                }
                HeaderItem settingContainer = new HeaderItem(0, "更多選項");

                rowsAdapter.add(new ListRow(settingContainer, settingAdapter));
            }
        }

        setAdapter(rowsAdapter);
    }

    private void parseLayout(String jsonLayout){
        // Both lists are replaced, not appended to, so a new parse starts from no categories.
        categoryKeyword = new ArrayList<>();
        categoryName =  new ArrayList<>();
        try {
            JSONObject contentObject = new JSONObject(jsonLayout);
            JSONArray contentArray = contentObject.getJSONArray("HomeFragment");

            // Holds the last index. With 3 entries it is 2, so parseCategoryItems runs once, after
            // the third keyword is stored and all keywords are present.
            int size = contentArray.length()-1;

            for(int i=0; i<contentArray.length(); i++) {
                JSONObject jsonObject = contentArray.getJSONObject(i);
                String name = jsonObject.getString("title");
                String key = jsonObject.getString("key");
                categoryKeyword.add(key);
                categoryName.add(name);


                if(i == size){
                    // The next stage receives the whole document, not just this array.
                    parseCategoryItems(jsonLayout);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CheckCreate", "Check - " + isCreateDone);
        // A repeat call on the same instance returns after super. It does not re-register
        // listeners or append duplicate categories and channels to the lists that are never
        // cleared.
        if(isCreateDone) return;
        else isCreateDone = true;
        Log.d("MainFragment", "On Create");
        // Hides the header column, so only the rows are shown.
        setHeadersState(HEADERS_DISABLED);
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
        Bundle args = getArguments();
        if (args != null) {
            // The whole parse chain, including loadRows and setAdapter, runs synchronously here on
            // the calling thread.
            json = args.getString("json");
            parseLayout(json);
        }
    }


    /**
     * Chooses the target activity by the clicked item's runtime type. The checks are independent,
     * so an item matching none of them starts nothing.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            //click series
            if (item instanceof Series) {
                Intent seriesIntent = new Intent(getActivity(), SeriesActivity.class);
                // SeriesActivity receives only the series id.
                seriesIntent.putExtra("id", ((Series) item).getId());
                startActivity(seriesIntent);
            }

            //click category
            if (item instanceof Category) {
                Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
                categoryIntent.putExtra("name", ((Category) item).getName());
                categoryIntent.putExtra("key", ((Category) item).getKey());
                startActivity(categoryIntent);
            }

            //click live channel
            if (item instanceof LiveChannel) {
                // Name, image and the stream URL (stored from "feed") go to the player.
                Intent liveIntent = new Intent(getActivity(), BCOVLivePlayerActivity.class);
                liveIntent.putExtra("name", ((LiveChannel) item).getName());
                liveIntent.putExtra("img", ((LiveChannel) item).getImg());
                liveIntent.putExtra("url", ((LiveChannel) item).getUrl());
                startActivity(liveIntent);
            }

            //click setting
            if (item instanceof Setting) {
                // Only the setting whose key is "search" opens SearchActivity. Every other setting
                // opens InfoActivity with its name and key.
                if(((Setting) item).getKey() == "search"){
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    searchIntent.putExtra("name", ((Setting) item).getName());
                    searchIntent.putExtra("key", ((Setting) item).getKey());
                    startActivity(searchIntent);
                }else {
                    Intent settingIntent = new Intent(getActivity(), InfoActivity.class);
                    settingIntent.putExtra("name", ((Setting) item).getName());
                    settingIntent.putExtra("key", ((Setting) item).getKey());
                    startActivity(settingIntent);
                }
            }
        }
    }

    /**
     * Writes into views found by id in the hosting activity, so that activity's layout must
     * contain title_content_name, title_content_description and title_content_thumbnail.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item != null && item instanceof Series) {
                Log.d("MainFragment", "Is Not Null");
                //Thumbnail
                String banner = ((Series) item).getBanner();
                //Title
                String title = ((Series) item).getName();
                //Info
                String info = ((Series) item).getInfo();

                //Set
                TextView titleText = getActivity().findViewById(R.id.title_content_name);
                TextView infoText = getActivity().findViewById(R.id.title_content_description);
                ImageView thumbnail = getActivity().findViewById(R.id.title_content_thumbnail);

                titleText.setText(title);
                infoText.setText(info);

                // Glide loads the banner URL into the thumbnail asynchronously, scaled with
                // fitCenter. A later selection replaces the earlier load.
                Glide.with(getActivity())
                        .load(banner)
                        .fitCenter()
                        .into(thumbnail);
            }

            if (item != null && item instanceof LiveChannel) {

                Log.d("Channel", "Selected");
                //Thumbnail
                String banner = ((LiveChannel) item).getBanner();
                //Title
                String title = ((LiveChannel) item).getName();
                Log.d("Channel", "Selected - " + banner);
                //Set
                TextView titleText = getActivity().findViewById(R.id.title_content_name);
                TextView infoText = getActivity().findViewById(R.id.title_content_description);
                ImageView thumbnail = getActivity().findViewById(R.id.title_content_thumbnail);

                titleText.setText(title);
                // Clears the description so text left from a previously selected series is not
                // shown.
                infoText.setText("");

                Glide.with(getActivity())
                        .load(banner)
                        .fitCenter()
                        .into(thumbnail);
            }

            if (item != null && item instanceof Category) {
                Log.d("MainFragment", "Is Not Null");
                //Thumbnail
                String thumb = ((Category) item).getImage();
                //Title
                String title = ((Category) item).getName();

                //Set
                TextView titleText = getActivity().findViewById(R.id.title_content_name);
                TextView infoText = getActivity().findViewById(R.id.title_content_description);
                ImageView thumbnail = getActivity().findViewById(R.id.title_content_thumbnail);

                titleText.setText(title);
                infoText.setText("");

                Glide.with(getActivity())
                        .load(thumb)
                        .fitCenter()
                        .into(thumbnail);
            }
            if (item != null && item instanceof Setting) {
                Log.d("MainFragment", "Is Not Null");
                //Thumbnail
                String thumb = ((Setting) item).getKey();
                //Title
                String title = ((Setting) item).getName();

                //Set
                TextView titleText = getActivity().findViewById(R.id.title_content_name);
                TextView infoText = getActivity().findViewById(R.id.title_content_description);
                ImageView thumbnail = getActivity().findViewById(R.id.title_content_thumbnail);

                titleText.setText(title);
                infoText.setText("");

                Glide.with(getActivity())
                        .load(thumb)
                        .fitCenter()
                        .into(thumbnail);
            }
        }
    }

    /**
     * Takes the view built by the Leanback base class and only changes the margins of its dock
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = v.findViewById( R.id.browse_container_dock );
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)frameLayout.getLayoutParams();
        Resources res = inflater.getContext().getResources();
        // At density 2.0 this is 80 px and shiftLeft is -60 px. The (int) cast truncates toward
        // zero.
        int headerFocusIndent = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics()
                );
        int headerRowsVerticalSpacing = res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        int shiftLeft = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, -30, res.getDisplayMetrics()
        );

        // The base top spacing from lb_browse_rows_margin_top is cancelled out and replaced by the
        // 40 dp indent.
        mlp.topMargin = -headerRowsVerticalSpacing + headerFocusIndent;
        mlp.leftMargin = shiftLeft;
        frameLayout.setLayoutParams(mlp);

        return v;
    }

    public void parseCategoryItems(String jsonItems){
        try {
            JSONObject contentObject = new JSONObject(jsonItems);

            // Replaced before the loop, so entireList ends with exactly one list per keyword, in
            // keyword order.
            entireList = new ArrayList<>();
            for(int i=0; i<categoryKeyword.size(); i++){
                dramaList = new ArrayList<>();

                // Each keyword must name a top-level array in the same document. A missing one
                // throws, and no list is stored for it or for any later keyword.
                JSONArray contentArray = contentObject.getJSONArray(categoryKeyword.get(i));

                for(int j=0; j<contentArray.length(); j++) {
                    JSONObject jsonObject = contentArray.getJSONObject(j);
                    // The field names for both titles come from string resources, so the JSON keys
                    // read here depend on those resource values.
                    String title = jsonObject.getString(this.getString(R.string.chinese_backend));
                    String title_secondary = jsonObject.getString(this.getString(R.string.secondary_backend));
                    String pid = jsonObject.getString("pid");
                    String thumb = jsonObject.getString("thumb");
                    String banner = jsonObject.getString("banner");

                    // getString converts a numeric year to text. The two values are joined with "
                    // | ", so year A and genre B give "A | B".
                    String info = jsonObject.getString("year") + " | " + jsonObject.getString("genre");
                    Series series = new Series(title, title_secondary, pid, thumb, banner, info);
                    dramaList.add(series);
                }
                // entireList keeps this list. Resetting the field only stops the next category
                // from reusing it.
                entireList.add(dramaList); dramaList = null;

                // The next stage starts only after the last keyword's list is stored.
                if(i == categoryKeyword.size()-1){
                    parseGenreCategory(jsonItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to channelList without clearing it. "feed" is stored as the URL that a click passes
     * to the player. loadRows runs after the last channel; an empty "LiveChannel" array gives an
     * empty live row.
     */
    public void parseChannelList(String jsonGenre){
        try {
            JSONObject contentObject = new JSONObject(jsonGenre);
            JSONArray contentArray = contentObject.getJSONArray("LiveChannel");

            for(int i=0; i<contentArray.length(); i++) {
                JSONObject jsonObject = contentArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String img = jsonObject.getString("img");
                String url = jsonObject.getString("feed");
                String banner = jsonObject.getString("banner");
                LiveChannel channel = new LiveChannel(name, img, url, banner);
                channelList.add(channel);
            }
            loadRows();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an alternative channel source: a "documents" array whose fields are each wrapped in an
     * object with a "stringValue". The "key" value fills the slot that parseChannelList uses for
     * the stream URL. This method appends to channelList and builds no rows.
     */
    public void parseFirebaseChannelList(String jsonGenre){
        Log.d("ChannelFragment", "Parsing...");

        try {
            JSONObject contentObject = new JSONObject(jsonGenre);
            JSONArray contentArray = contentObject.getJSONArray("documents");
            for(int i=0; i<contentArray.length(); i++) {
                JSONObject jsonObject = contentArray.getJSONObject(i);
                JSONObject fieldsObject = jsonObject.getJSONObject("fields");
                JSONObject titleObject = fieldsObject.getJSONObject("title");
                JSONObject thumbObject = fieldsObject.getJSONObject("thumb");
                JSONObject keyObject = fieldsObject.getJSONObject("key");
                JSONObject bannerObject = fieldsObject.getJSONObject("banner");

                String title = titleObject.getString("stringValue");
                String thumb = thumbObject.getString("stringValue");
                String key = keyObject.getString("stringValue");
                String banner = bannerObject.getString("stringValue");

                LiveChannel channel = new LiveChannel(title, thumb, key, banner);

                channelList.add(channel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Makes one Category from the title and key of each "CategoryFragment" entry. No image field
     * is read.
     */
    public void parseGenreCategory(String jsonGenre){
        try {
            JSONObject contentObject = new JSONObject(jsonGenre);
            JSONArray contentArray = contentObject.getJSONArray("CategoryFragment");

            int size = contentArray.length()-1;

                for(int i=0; i<contentArray.length(); i++) {
                    JSONObject jsonObject = contentArray.getJSONObject(i);
                    String name = jsonObject.getString("title");
                    String id = jsonObject.getString("key");

                    Log.d("MainFragment", name);

                    Category category = new Category(name, "", id);
                    categoryList.add(category);
                    // Same last-index trigger as parseLayout: the live channels are parsed only
                    // after every category has been appended.
                    if(i == size){
                        parseChannelList(jsonGenre);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
