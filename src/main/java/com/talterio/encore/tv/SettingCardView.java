package com.talterio.encore.tv;

import android.content.Context;

/**
 * Card showing a setting's label: the same one-line text card as a category's.
 */
public class SettingCardView extends CategoryCardView {

    public SettingCardView(Context context) {
        super(context);
    }
}
