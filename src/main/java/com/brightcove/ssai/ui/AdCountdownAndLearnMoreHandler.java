/*
 * Builds the ad overlay that holds a countdown text and a "learn more" text, and provides the
 * methods that rewrite the countdown and wire the learn-more tap. The owner adds the returned
 * layout to a video view and calls the update methods on each progress tick. A tap on learn-more
 * emits "clickLinearCreative" through the shared emitter, then tries to open the ad's
 * click-through URL in a viewing activity.
 */
package com.brightcove.ssai.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no timer of its own; every countdown message shows the seconds value the caller passes in.
 */
class AdCountdownAndLearnMoreHandler {
    private static final String TAG = AdCountdownAndLearnMoreHandler.class.getSimpleName();

    private final View mCountdownAndLearnMoreLayout;
    private final EventEmitter mEventEmitter;
    private final TextView mTextAdCountdown;
    private final TextView mLearnMore;

    AdCountdownAndLearnMoreHandler(@NonNull LayoutInflater layoutInflater,
                                   @NonNull EventEmitter eventEmitter) {
        // Inflated with a null parent, so the layout stays detached until the caller adds it to a
        // view hierarchy.
        mCountdownAndLearnMoreLayout = layoutInflater.inflate(R.layout.ssai_ad_countdown_and_learn_more_overlay, null);
        mEventEmitter = eventEmitter;
        mTextAdCountdown = mCountdownAndLearnMoreLayout.findViewById(R.id.text_ad_countdown);
        mLearnMore = mCountdownAndLearnMoreLayout.findViewById(R.id.text_ad_learn_more);
        mCountdownAndLearnMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden learn-more link takes up no space; disabling it also
     * stops it from taking clicks.
     */
    void enableLearnMoreComponent(boolean enable) {
        final int visibility;
        if (enable) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mLearnMore.setVisibility(visibility);
        mLearnMore.setEnabled(enable);
    }

    View getCountdownLayout() {
        return mCountdownAndLearnMoreLayout;
    }

    void showStalledCountdownMessage() {
        if (mTextAdCountdown != null) {
            mTextAdCountdown.setText(R.string.ad_buffering_text);
        }
    }

    void showVideoWillResumeNowMessage() {
        if (mTextAdCountdown != null) {
            mTextAdCountdown.setText(R.string.ad_info_now_text);
        }
    }

    void updateCountdownTimerMessage(int timeToCompletion) {
        if (mTextAdCountdown != null) {
            // The same count both picks the plural form from the resources and fills the format
            // argument, so singular and plural wording follow the number shown.
            String countdownText = mTextAdCountdown.getContext().getResources()
                    .getQuantityString(
                            R.plurals.ssai_message_ad_countdown,
                            timeToCompletion,
                            timeToCompletion);
            mTextAdCountdown.setText(countdownText);
        }
    }

    /**
     * Each call replaces the previous listener, so only the most recently bound creative's
     * click-through is used.
     */
    void updateLearnMoreLink(@NonNull final CreativeClicks creativeClicks) {
        mLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Click clickThrough = creativeClicks.getClickThrough();
                try {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("creativeClicks", creativeClicks);
                    // The event is emitted before the activity starts, so it is sent even if
                    // opening the URL then fails.
                    mEventEmitter.emit("clickLinearCreative", properties);

                    Intent learnMoreIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(clickThrough.getURI().toString()));
                    mLearnMore.getContext().startActivity(learnMoreIntent);
                } catch (Exception e) {
                    String id = clickThrough.getId();
                    String message =
                            String.format("Could not start the browser on URL: %s,for <ClickThrough> with identifier '%s'.",
                                    clickThrough.getURI(),
                                    id);
                    Log.e(TAG, message, e);
                }
            }
        });
    }
}
