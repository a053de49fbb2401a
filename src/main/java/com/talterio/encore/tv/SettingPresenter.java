/*
 * Presents Setting items as text cards in leanback rows. onCreateViewHolder makes a
 * SettingCardView, and onBindViewHolder writes the setting's name onto it. onUnbindViewHolder
 * resets the text to null before the card is reused.
 */
package com.talterio.encore.tv;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

public class SettingPresenter extends Presenter {
    private static final String TAG = "SettingPresenter";

    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 390;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static int sSelectedTextColor;
    private static int sDefaultTextColor;

    /**
     * Colours the card, its info_field child and its title_text label with the selected or default
     * values from the static fields, which all cards share.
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
        // Rows using this presenter must hold only Setting items, because the cast fails for any
        // other type.
        Setting setting = (Setting) item;
        SettingCardView cardView = (SettingCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // A null name skips setText, leaving whatever the card showed after its last unbind.
        if (setting.getName() != null) {
            cardView.setText(setting.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        return new ViewHolder(new SettingCardView(parent.getContext()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        SettingCardView cardView = (SettingCardView) viewHolder.view;
        cardView.setText(null);
    }
}
