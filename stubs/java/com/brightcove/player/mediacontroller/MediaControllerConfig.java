// Stand-in for the player SDK: how the control bar should look: its layout (0 = the default one) and
// the duration and playhead it starts with.
package com.brightcove.player.mediacontroller;

public class MediaControllerConfig {
    private final int layoutId;
    private final int initialDuration;
    private final int initialPlayheadPosition;

    private MediaControllerConfig(Builder builder) {
        layoutId = builder.layoutId;
        initialDuration = builder.initialDuration;
        initialPlayheadPosition = builder.initialPlayheadPosition;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getInitialDuration() {
        return initialDuration;
    }

    public int getInitialPlayheadPosition() {
        return initialPlayheadPosition;
    }

    public static class Builder {
        private int layoutId;
        private int initialDuration = -1;
        private int initialPlayheadPosition;
        private boolean showControlsOnCreation = true;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setInitialDuration(int initialDuration) {
            this.initialDuration = initialDuration;
            return this;
        }

        public Builder setInitialPlayheadPosition(int initialPlayheadPosition) {
            this.initialPlayheadPosition = initialPlayheadPosition;
            return this;
        }

        /**
         * This stub stores the flag but never passes it to the built config, so it has no effect
         * here, whereas in the SDK it decides whether the controls show when the control bar is
         * created.
         */
        public Builder setShowControlsOnCreation(boolean showControlsOnCreation) {
            this.showControlsOnCreation = showControlsOnCreation;
            return this;
        }

        public MediaControllerConfig build() {
            return new MediaControllerConfig(this);
        }
    }
}
