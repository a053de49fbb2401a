// Stand-in for the player SDK: holds the video view's installed source selector. The default one
// takes the first HLS source, else the first DASH source.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.SourceCollection;

public class DefaultSourceSelectionController {
    private static final SourceSelector DEFAULT_SELECTOR = video -> {
        for (DeliveryType type : new DeliveryType[]{DeliveryType.HLS, DeliveryType.DASH}) {
            SourceCollection collection = video.getSourceCollectionByDeliveryType(type);
            if (collection != null && !collection.getSources().isEmpty()) {
                return collection.getSources().iterator().next();
            }
        }
        throw new NoSourceFoundException();
    };

    private SourceSelector sourceSelector = DEFAULT_SELECTOR;

    public SourceSelector getSourceSelector() {
        return sourceSelector;
    }

    public void setSourceSelector(SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }
}
