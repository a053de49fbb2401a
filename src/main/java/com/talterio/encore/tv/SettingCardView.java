package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * Card showing a setting's label, inflated from item_setting.
 */
public class SettingCardView extends BaseCardView {
    private TextView _titleView;

    public SettingCardView(Context context) {
        super(context);

        buildCardView();
    }

    protected void buildCardView() {

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_setting, this);

        _titleView = (TextView) findViewById(R.id.setting_title);
    }

    /**
     * Null clears the label; the presenter uses this on unbind.
     */
    public void setText(String title) {
        _titleView.setText(title);
    }
}
