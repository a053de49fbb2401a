/*
 * A focusable, clickable card that inflates item_category into itself and shows a title through
 * setText. buildCardView runs from the constructor, so _titleView is set before any setText call.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * Card showing a category title, inflated from item_category.
 */
public class CategoryCardView extends BaseCardView {
    private TextView _titleView;

    public CategoryCardView(Context context) {
        super(context);

        buildCardView();
    }

    protected void buildCardView() {

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout to the card.
        inflater.inflate(R.layout.item_category, this);

        _titleView = findViewById(R.id.category_title);
    }

    public void setText(String title) {
        _titleView.setText(title);
    }
}
