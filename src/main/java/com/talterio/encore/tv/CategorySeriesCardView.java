/*
 * Focusable card view that inflates item_category_series into itself and shows one series image,
 * loaded by Glide with center cropping into the inflated series_image view.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class CategorySeriesCardView extends BaseCardView {

    private ImageView _imageView;

    public CategorySeriesCardView(Context context) {
        super(context);

        // Building in the constructor sets _imageView before any presenter can call setImage.
        buildCardView();
    }

    protected void buildCardView() {

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_category_series, this);

        _imageView = findViewById(R.id.series_image);
    }

    /**
     * Passing null, as the presenter does on unbind, replaces the previously loaded image in the
     * view.
     */
    public void setImage(String imageUrl) {
        Glide.with(getContext())
                .load(imageUrl)
                .centerCrop()
                .into(_imageView);
    }
}
