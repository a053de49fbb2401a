/*
 * Supplies leanback rows with SeriesCardView cards for SearchSeries search results.
 * onCreateViewHolder builds an empty card, and onBindViewHolder loads the item's thumbnail into
 * it. onUnbindViewHolder clears the image so that a recycled card does not show an earlier
 * picture.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class SearchSeriesPresenter extends Presenter {
    private static final String TAG = "SeriesPresenter";

    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 390;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    /**
     * Picks the selected or default colour pair from the static fields, which every card of this
     * presenter shares. It then paints the card, its info_field child and the title_text label.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int textColor = selected ? sSelectedTextColor : sDefaultTextColor;
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
        ((TextView) view.findViewById(R.id.title_text)).setTextColor(textColor);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The row adapter must hold only SearchSeries items, because any other type makes this
        // cast throw ClassCastException.
        SearchSeries series = (SearchSeries) item;
        SeriesCardView cardView = (SeriesCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        if (series.getId() != null) {
            cardView.setImage(series.getThumb());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        return new ViewHolder(new SeriesCardView(parent.getContext()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        SeriesCardView cardView = (SeriesCardView) viewHolder.view;
        // Remove references to images
        cardView.setImage(null);
    }
}
