/*
 * Builds the skip overlay and, on each progress update from AdOverlayHandler, shows either a
 * countdown to when skipping is allowed or a focused skip button for the current ad. Once skipping
 * is allowed, a click emits "skipAd" with the ad's absolute end position as the seek target, then
 * hides the overlay and removes its own listener.
 */
package com.brightcove.ssai.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class SkipAdHandler {
    private static final float SHADOW_DEPTH = 1.5f;
    /**
     * The focused shadow radius is 6.5 with a centred white glow; unfocused is 1.5 with a grey
     * offset.
     */
    private static final float FOCUS_DEPTH = SHADOW_DEPTH + 5.0f;

    private final View mSkipLayout;
    private final EventEmitter mEventEmitter;
    private final TextView mSkipTextView;

    SkipAdHandler(@NonNull LayoutInflater layoutInflater,
                  @NonNull EventEmitter eventEmitter) {
        mSkipLayout = layoutInflater.inflate(R.layout.ssai_ad_skip_overlay, null);
        mEventEmitter = eventEmitter;
        mSkipTextView = mSkipLayout.findViewById(R.id.text_ad_skip);
        // Starts unfocused, with the grey offset shadow.
        enableSkipButtonFocus(false);
    }

    private void enableSkipButtonFocus(boolean enable) {
        if (mSkipTextView != null) {
            if (enable) {
                mSkipTextView.setFocusable(true);
                // requestFocus makes the button the target of key input such as a remote's select
                // key.
                mSkipTextView.requestFocus();
                mSkipTextView.setShadowLayer(FOCUS_DEPTH, 0, 0, Color.WHITE);
                mSkipTextView.invalidate();
            } else {
                mSkipTextView.clearFocus();
                mSkipTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);
                mSkipTextView.invalidate();
            }
        }
    }

    /**
     * An absolute end position makes the seek land just past the ad on the full stream timeline.
     */
    private void setSkipOnClickListener(final long absoluteSkipPosition) {
        mSkipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("seekPosition", absoluteSkipPosition);

                mEventEmitter.emit("skipAd", properties);
                // Only hides the overlay; the next updateSkipButton while still inside a skippable
                // ad makes it visible again and rebinds the click.
                mSkipLayout.setVisibility(View.GONE);
                // Disables repeated clicks.
                mSkipTextView.setOnClickListener(null);
            }
        });
    }

    private void showSkipNowMessage() {
        if (mSkipTextView != null) {
            mSkipTextView.setText(R.string.skip_text);
            // Runs on every progress tick once skipping is allowed, so focus and the shadow are
            // reapplied each time.
            enableSkipButtonFocus(true);
        }
    }

    private void showYouCanSkipInSecondsMessage(int skipTimeInSeconds) {
        if (mSkipTextView != null) {
            String skip = mSkipTextView.getContext().getResources()
                    .getQuantityString(R.plurals.you_can_skip_text,
                            skipTimeInSeconds, skipTimeInSeconds);
            mSkipTextView.setText(skip);
        }
    }

    View getSkipLayout() {
        return mSkipLayout;
    }

    void updateSkipButton(@NonNull Ad ad, long playheadPosition) {
        long skipOffset = ad.getSkipOffset();
        // A negative skip offset means the ad cannot be skipped, and the overlay is hidden.
        if (skipOffset >= 0) {
            mSkipLayout.setVisibility(View.VISIBLE);
            mSkipTextView.setVisibility(View.VISIBLE);

            // Example: ad start 60000 ms and offset 5000 give skipTime 65000. At playhead 61200,
            // 3800 ms truncates to 3 seconds. At 64500, 500 ms truncates to 0, so the button
            // appears up to a second early.
            long skipTime = ad.getAbsoluteStartPosition() + skipOffset;
            int skipTimeInSeconds =
                    (int) TimeUnit.MILLISECONDS.toSeconds(skipTime - playheadPosition);

            if (skipTimeInSeconds > 0) {
                showYouCanSkipInSecondsMessage(skipTimeInSeconds);
            } else {
                showSkipNowMessage();
                // The listener is set again on each tick, which also restores it after a click
                // removed it.
                setSkipOnClickListener(ad.getAbsoluteEndPosition());
            }
        } else {
            mSkipLayout.setVisibility(View.GONE);
            mSkipTextView.setVisibility(View.GONE);
        }
    }
}
