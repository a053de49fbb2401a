/*
 * A leanback card that inflates the item_series layout into itself and shows one centre-cropped
 * image loaded by Glide. Calling setImage with null clears that image.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class SeriesCardView extends BaseCardView {

    private ImageView _imageView;

    public SeriesCardView(Context context) {
        super(context);
        buildCardView();
    }

    protected void buildCardView() {
        // The card is clickable and focusable, in touch mode too, so a leanback row can give it
        // focus and clicks.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(getContext()).inflate(R.layout.item_series, this);
        _imageView = findViewById(R.id.series_image);
    }

    public void setImage(String imgUrl) {
        Glide.with(getContext()).load(imgUrl).centerCrop().into(_imageView);
    }
}
