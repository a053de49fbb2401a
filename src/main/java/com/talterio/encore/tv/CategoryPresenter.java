/*
 * Leanback presenter that turns Category items into CategoryCardView tiles. onCreateViewHolder
 * builds one card per recycled view, onBindViewHolder writes the category name into it, and
 * onUnbindViewHolder clears that text so a reused card does not keep the previous label. A static
 * helper recolors an ImageCardView's background, info area and title for the selected or
 * unselected state, choosing between shared static color fields.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class CategoryPresenter extends Presenter {
    private static final String TAG = "CategoryPresenter";

    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 390;

    /**
     * The background color and the text color both come from the same selected flag, so the card
     * and its title switch together. The view must contain info_field and title_text, or the
     * lookup returns null and the color call throws.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        int textColor = selected ? sSelectedTextColor : sDefaultTextColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);

        TextView txt = view.findViewById(R.id.title_text);

        txt.setTextColor(textColor);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast requires the row adapter to hold only Category objects; any other item type
        // throws ClassCastException here.
        Category category = (Category) item;
        CategoryCardView cardView = (CategoryCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // A null name leaves whatever text the card already holds, which after a normal unbind is
        // the cleared text.
        if (category.getName() != null) {
            cardView.setText(category.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        CategoryCardView cardView = new CategoryCardView(parent.getContext());

        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        CategoryCardView cardView = (CategoryCardView) viewHolder.view;
        cardView.setText(null);
    }
}
