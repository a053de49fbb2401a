/*
 * Shows a five-column grid of series cards for one category, parsed from a JSON string in the
 * fragment arguments, using the array named by the "key" argument. Selecting a card fills the host
 * activity's title, description and banner views; clicking one opens SeriesActivity with that
 * series' id.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends VerticalGridSupportFragment {
    String json = "";
    String key = "";
    List<Series> dramaList = new ArrayList<>();
    ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());

    /**
     * Builds a fresh adapter from every parsed series and installs it as the grid's adapter.
     */
    private void setupFragment() {
        ArrayObjectAdapter objAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
        for (int i = 0; i < dramaList.size(); i++) {
            objAdapter.add(dramaList.get(i));
        }
        setAdapter(objAdapter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            json = bundle.getString("json");
            key = bundle.getString("key");
            // key must be read first, because parseLayout uses it to find the array.
            parseLayout(json);

        }

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(5);

        setGridPresenter(gridPresenter);
    }


    /**
     * Turns each array element into a Series and installs the grid after the last one; with 4
     * elements size is 3, so setupFragment runs at i = 3. An empty array never reaches that index,
     * and a JSONException part-way stops parsing before it, so in both cases no adapter is set.
     */
    public void parseLayout(String layout) {
        try {
            JSONObject obj = new JSONObject(layout);
            JSONArray array = obj.getJSONArray(key);

            int size = array.length()-1;
            for (int i =0; i< array.length();i++ ){
                JSONObject object = array.getJSONObject(i);
                // Which JSON fields supply the two titles comes from string resources.
                String title = object.getString(getString(R.string.chinese_backend));
                String secondaryTitle = object.getString(getString(R.string.secondary_backend));
                String pidString = object.getString("pid");
                String thumbString = object.getString("thumb");
                String bannerString = object.getString("banner");
                // Shown as the card's info line, in the form "<year> | <genre>".
                String info = object.getString("year") + " | " + object.getString("genre");
                Series drama = new Series(title,secondaryTitle,pidString,thumbString,bannerString,info);
                dramaList.add(drama);
                if (i == size) {
                    setupFragment();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            // Handle clicking a card
            if (item instanceof Series){
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                // SeriesActivity receives the series id under the extra "id".
                intent.putExtra("id",((Series) item).getId());
                startActivity(intent);
            }



        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            if (item != null) {
                if (item  instanceof  Series ) {
                    Log.d("CategoryFragment","Is Not Null");

                    String bannerURL = ((Series)item).getBanner();
                    String name = ((Series)item).getName();
                    String info = ((Series)item).getInfo();

                    // These views belong to the host activity, which must contain all three ids
                    // for the selection to show.
                    TextView titleText = getActivity().findViewById(R.id.title_content_name);

                    TextView descriptionText = getActivity().findViewById(R.id.title_content_description);

                    ImageView bannerView = getActivity().findViewById(R.id.title_content_thumbnail);

                    titleText.setText(name);
                    descriptionText.setText(info);

                    // The banner loads asynchronously and is scaled to fit inside the view.
                    Glide
                            .with(getActivity())
                            .load(bannerURL)
                            .fitCenter()
                            .into(bannerView);

                }

            }
        }
    }
}
