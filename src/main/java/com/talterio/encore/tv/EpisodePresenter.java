/*
 * Leanback presenter that fills EpisodeCardView tiles from Episode items. It makes a card per view
 * holder, sets the image, name and description on bind, and clears all three on unbind. A static
 * helper applies a selected or default background color to an ImageCardView and its info area, and
 * the matching text color to both its title and content text.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class EpisodePresenter extends Presenter {
    /**
     * Log lines from this class appear under the CardPresenter tag rather than the class name.
     */
    private static final String TAG = "CardPresenter";

    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    private static final int CARD_WIDTH = 360;
    private static final int CARD_HEIGHT = 200;

    /**
     * The view must contain info_field, title_text and content_text; if any id is absent, the
     * lookup returns null and the color call throws.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);

        TextView txt = view.findViewById(R.id.title_text);

        txt.setTextColor(textColor);

        TextView txt2 = view.findViewById(R.id.content_text);

        txt2.setTextColor(textColor);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Episode episode = (Episode) item;
        EpisodeCardView cardView = (EpisodeCardView) viewHolder.view;

        // An episode with a null id is not bound at all, so the card keeps what it held before,
        // which after an unbind is an empty image and empty text.
        if (episode.getId() != null) {
            cardView.setImage(episode.getImage());
            cardView.setText(episode.getName(), episode.getDescription());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        EpisodeCardView cardView = new EpisodeCardView(parent.getContext());

        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        EpisodeCardView cardView = (EpisodeCardView) viewHolder.view;
        // Clearing both image and text keeps a recycled card from showing the previous episode
        // while the next one binds.
        cardView.setImage(null);
        cardView.setText(null, null);
    }
}
