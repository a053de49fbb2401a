/*
 * Browse screen that lists one show's episodes in a single horizontal row and opens the player
 * when one is picked. onCreate reads the episode list, pid and title from the fragment arguments.
 * onActivityCreated installs an up-focus redirect, and then loadRows builds the row, records each
 * episode id in idList, hides the activity's loading frame and sets the adapter. onCreateView
 * shifts the dock container. The click listener maps the clicked episode back to its position
 * through idList, then starts BCOVPlayerActivity with the whole list.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpisodeFragment extends BrowseSupportFragment
{
    private static final int GRID_ITEM_WIDTH = 480;
    private static final int GRID_ITEM_HEIGHT = 270;

    /**
     * onCreate replaces this with the list from the arguments, and that same list object goes into
     * every player intent.
     */
    List<Episode> episodeList = new ArrayList<>();
    ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    /**
     * Runs parallel to episodeList: entry i is the id of episode i, so indexOf on an id gives that
     * episode's position in the list sent to the player.
     */
    List<String> idList = new ArrayList<>();

    String title = "";
    String pid = "";
    String secondary_title = "";
    String legacy_id = "";
    String playlist_id = "";
    Boolean isUpdating = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated. The listener is attached only if the fragment's
        // view already exists; otherwise the call does nothing.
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
            // The arguments must carry "episodes" as a serializable List of Episode, because
            // loadRows calls size() on it. The cast is unchecked, and a missing key leaves
            // episodeList null.
            episodeList = (List<Episode>) args.getSerializable("episodes");
            pid = args.getString("pid");
            title = args.getString("title");
        }
    }

    private void loadRows() {
        // A fresh adapter replaces the field's initial one, so setAdapter below receives a list
        // holding just this one row.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        EpisodePresenter episodePresenter = new EpisodePresenter();
        ArrayObjectAdapter episodeAdapter = new ArrayObjectAdapter(episodePresenter);

        // Ids and cards are added in the same order, which keeps idList positions aligned with
        // episodeList. Three episodes with ids a, b and c give idList [a, b, c] and one row of
        // three cards.
        for (int ii = 0; ii < episodeList.size(); ii++) {
            idList.add(episodeList.get(ii).getId());
            episodeAdapter.add(episodeList.get(ii));
        }

        // Header id 0 names the single row of episodes.
        HeaderItem headerItem = new HeaderItem(0, "集數");
        rowsAdapter.add(new ListRow(headerItem, episodeAdapter));

        // The hosting activity's layout must contain loadingFrame. It is hidden only once the row
        // is built, just before the adapter is set.
        FrameLayout loadingFrame = getActivity().findViewById(R.id.loadingFrame);
        loadingFrame.setVisibility(View.GONE);
        setAdapter(rowsAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Adjust margins for lb_browse_dock
        FrameLayout dockView = result.findViewById(R.id.browse_container_dock);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dockView.getLayoutParams();
        Resources res = inflater.getContext().getResources();

        // Cancels the standard rows top margin and places the dock 40dp down. At density 2.0, 40dp
        // is 80px, so a 60px rows margin gives a 20px top margin; a rows margin larger than 80px
        // makes it negative.
        int topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics())
                - res.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        // The negative value moves the dock 30dp left, which is -60px at density 2.0. The int cast
        // truncates fractional pixels toward zero.
        int leftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -30, res.getDisplayMetrics());

        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        // Setting the params back on the view makes layout pick up the changed margins.
        dockView.setLayoutParams(params);

        return result;
    }

    /**
     * Starts the player with the given position, a start time of 0.0 and the full episode list.
     * The title extra joins title and playlist_id as title(playlist_id), so title "Show" and
     * playlist_id "7" give "Show(7)". This path sends the position under the key "index", while
     * the click listener uses "selectedIndex".
     */
    public void startPlayerActivity(int selectedIndex) {
        Intent intent = new Intent(getActivity(), BCOVPlayerActivity.class);
        intent.putExtra("index", selectedIndex);
        intent.putExtra("time", 0.0);
        intent.putExtra("title", title + "(" + playlist_id + ")");
        intent.putExtra("isUpdating", isUpdating);

        intent.putExtra("parent", title);
        intent.putExtra("secondaryTitle", secondary_title);
        intent.putExtra("episodes", (Serializable) episodeList);
        intent.putExtra("legacy_id", legacy_id);

        startActivity(intent);
    }

    public void workaroundFocus() {
        if (getView() != null) {
            BrowseFrameLayout browseFrame = getView().findViewById(R.id.browse_frame);
            browseFrame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
                @Override
                public View onFocusSearch(View focused, int direction) {
                    // Pressing up anywhere in the browse frame moves focus to the activity's
                    // playBtn. For other directions, returning null lets the frame run its normal
                    // focus search.
                    if (direction == View.FOCUS_UP) {
                        return getActivity().findViewById(R.id.playBtn);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Handles card clicks. The item is an Episode because the fragment's only row is built from
     * episodeList with EpisodePresenter.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
           Intent intent = new Intent(getActivity(), BCOVPlayerActivity.class);

           Episode episode = (Episode) item;

           // indexOf compares ids with equals and returns the first match, so duplicate ids
           // resolve to the first occurrence and an id not in idList yields -1.
           int selectedIndex = idList.indexOf(episode.getId());
           Log.d("EpisodeFragment", "Position - " + selectedIndex);

           intent.putExtra("id", episode.getId());
           intent.putExtra("episodes", (Serializable) episodeList);
           intent.putExtra("selectedIndex", selectedIndex);
           intent.putExtra("parent", title);
           intent.putExtra("pid", pid);
           // hasHistory false and historyTime 0 mark this launch as having no saved playback
           // position.
           intent.putExtra("hasHistory", false);
           intent.putExtra("historyTime", 0);
            startActivity(intent);

        }
    }
}
