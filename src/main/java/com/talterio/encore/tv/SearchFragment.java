/*
 * Displays search results passed in the "result" argument as one untitled row of cards, with the
 * header column hidden. onCreate reads the list, and onActivityCreated builds the row after
 * installing a focus handler. Clicking a card finishes the hosting activity and opens
 * SeriesActivity for that card's id. onCreateView applies the same dock margins as the main browse
 * screen.
 */
package com.talterio.encore.tv;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BrowseSupportFragment {

    /**
     * Replaced by the argument list in onCreate.
     */
    List<SearchSeries> searchList = new ArrayList<>();
    ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    /**
     * Gets each shown id appended on every loadRows call. It is not cleared.
     */
    List<String> idList = new ArrayList<>();
    String title = "";

    private void loadRows() {

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        //Presenter
        SearchSeriesPresenter cardPresenter = new SearchSeriesPresenter();

        //Rows
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

        // Every item goes into this one row, so every clicked item is a SearchSeries.
        for (int i=0; i<searchList.size(); i++){

            idList.add(searchList.get(i).getId());

            listRowAdapter.add(searchList.get(i));

        }

        // A blank title, since the header column is disabled.
        HeaderItem title = new HeaderItem(0, "  ");
        rowsAdapter.add(new ListRow(title, listRowAdapter));

        setAdapter(rowsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super, but after onCreateView, so getView is already set and the listener is
        // installed.
        workaroundFocus();
        super.onActivityCreated(savedInstanceState);
        loadRows();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast of the list that SearchActivity stored as a Serializable.
            searchList = (List) args.getSerializable("result");
        }

    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // finish only marks the activity to close. getActivity still returns it for building
            // the intent and starting SeriesActivity.
            getActivity().finish();
            Intent seriesIntent = new Intent(getActivity(), SeriesActivity.class);
            seriesIntent.putExtra("id", ((SearchSeries) item).getId());
            startActivity(seriesIntent);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = v.findViewById( R.id.browse_container_dock );
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)frameLayout.getLayoutParams();
        Resources res = inflater.getContext().getResources();
        // Same offsets as the main browse screen: 40 dp top indent in place of
        // lb_browse_rows_margin_top, and a 30 dp shift to the left.
        int headerFocusIndent = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics()
        );
        int headerRowsVerticalSpacing = res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        int shiftLeft = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, -30, res.getDisplayMetrics()
        );

        mlp.topMargin = -headerRowsVerticalSpacing + headerFocusIndent;
        mlp.leftMargin = shiftLeft;
        frameLayout.setLayoutParams(mlp);

        return v;
    }


    public void workaroundFocus() {
        if (getView() == null)
            return;
        // Moving focus up from the rows goes to the play button.
        BrowseFrameLayout browseFrame = getView().findViewById(R.id.browse_frame);
        browseFrame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Returning null for any other direction leaves the normal focus search in place.
                if (direction == View.FOCUS_UP) {
                    return getActivity().findViewById(R.id.playBtn);
                }
                return null;
            }
        });
    }
}
