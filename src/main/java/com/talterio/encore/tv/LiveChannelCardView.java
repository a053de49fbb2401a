/*
 * Focusable card view for a live channel that inflates item_channel into itself and keeps its
 * title and logo views. Its setters put a name into the title and load a logo URL through Glide
 * with center cropping.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class LiveChannelCardView extends BaseCardView {
    private TextView _titleView;
    private ImageView _logoView;

    public LiveChannelCardView(Context context) {
        super(context);

        buildCardView();
    }

    /**
     * Clickable, focusable and focusable-in-touch-mode are set so the card can take D-pad focus
     * and be clicked.
     */
    protected void buildCardView() {

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_channel, this);

        _titleView = findViewById(R.id.channel_title);
        _logoView = findViewById(R.id.channel_logo);
    }

    /**
     * A null URL, which LivePresenter passes on unbind, replaces the previously loaded logo.
     */
    public void setLogo(String logoUrl) {
        Glide.with(getContext())
                .load(logoUrl)
                .centerCrop()
                .into(_logoView);
    }

    public void setText(String title) {
        _titleView.setText(title);
    }
}
