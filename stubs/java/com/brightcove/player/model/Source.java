// Stand-in for the player SDK: one stream of a video. Its URL is the "url" property, so changing that
// property changes the stream that plays.
package com.brightcove.player.model;

import java.util.Map;

public class Source {
    private final Map<String, Object> properties;
    private final DeliveryType deliveryType;

    public Source(Map<String, Object> properties, DeliveryType deliveryType) {
        this.properties = properties;
        this.deliveryType = deliveryType;
    }

    public String getUrl() {
        Object url = properties.get("url");
        return url == null ? null : url.toString();
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
