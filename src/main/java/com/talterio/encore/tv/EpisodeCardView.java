/*
 * Focusable card view for one episode that inflates item_episode into itself and keeps handles to
 * its image, title and info views. setImage loads a URL through Glide with center cropping, and
 * setText fills the title and the description together.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

public class EpisodeCardView extends BaseCardView {
    private ImageView _imageView;
    private TextView _titleView;
    private TextView _infoView;

    public EpisodeCardView(Context context) {
        super(context);

        buildCardView();
    }

    /**
     * The lookups must follow the inflate, because the three ids only exist once item_episode has
     * been added as children of this view.
     */
    protected void buildCardView() {

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_episode, this);

        _imageView = findViewById(R.id.episode_image);
        _titleView = findViewById(R.id.episode_title);
        _infoView = findViewById(R.id.episode_info);
    }

    public void setImage(String imageUrl) {
        Glide.with(getContext())
                .load(imageUrl)
                .centerCrop()
                .into(_imageView);
    }

    /**
     * Null for either argument empties that TextView, which is how the presenter clears a recycled
     * card.
     */
    public void setText(String title, String desc) {
        _titleView.setText(title);
        _infoView.setText(desc);
    }
}
