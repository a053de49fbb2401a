/*
 * Leanback presenter that pairs Series items with CategorySeriesCardView tiles: it creates a card
 * per view holder, binds the card to the series thumbnail, and clears the image on unbind.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class CategorySeriesPresenter extends Presenter {
    private static final String TAG = "CategorySeriesPresenter";

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Series series = (Series) item;
        CategorySeriesCardView cardView = (CategorySeriesCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // The id is the gate for loading the thumbnail. A series with a null id leaves the card's
        // current image, which after an unbind is the cleared one.
        if (series.getId() != null) {
            cardView.setImage(series.getThumb());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        CategorySeriesCardView cardView = new CategorySeriesCardView(parent.getContext());
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        CategorySeriesCardView cardView = (CategorySeriesCardView) viewHolder.view;
        // Clearing with null stops a recycled card from showing the last series' thumbnail while
        // its next item loads.
        cardView.setImage(null);
    }
}
