/*
 * Leanback presenter that draws LiveChannel items as LiveChannelCardView tiles. It creates one
 * card per view holder, writes the channel name and logo on bind, and sets both back to null on
 * unbind.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class LivePresenter extends Presenter {
    private static final String TAG = "LivePresenter";

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Every adapter item must be a LiveChannel or the cast throws. Binding has no null check,
        // so a null name or image URL is passed straight to the card.
        LiveChannel channel = (LiveChannel) item;
        LiveChannelCardView cardView = (LiveChannelCardView) viewHolder.view;

        // The title and logo are bound here and cleared on unbind.
        cardView.setText(channel.getName());
        cardView.setLogo(channel.getImg());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        LiveChannelCardView cardView = new LiveChannelCardView(parent.getContext());
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        LiveChannelCardView cardView = (LiveChannelCardView) viewHolder.view;
        cardView.setText(null);
        cardView.setLogo(null);
    }
}
