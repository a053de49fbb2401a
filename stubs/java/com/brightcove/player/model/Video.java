// Stand-in for the player SDK: a video's metadata (properties such as id, name, duration in ms,
// thumbnail, customFields) and its sources grouped by delivery type.
package com.brightcove.player.model;

import java.net.URI;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Video {
    private final Map<String, Object> properties;
    private final Map<DeliveryType, SourceCollection> sourceCollections = new EnumMap<>(DeliveryType.class);

    public Video(Map<String, Object> properties) {
        this.properties = properties;
    }

    /** A video with one source at the given URL, typed HLS or DASH from the URL (HLS when unknown). */
    public static Video createVideo(String url) {
        Video video = new Video(new HashMap<String, Object>());
        Map<String, Object> sourceProperties = new HashMap<>();
        sourceProperties.put("url", url);
        DeliveryType type = DeliveryType.detect(null, url);
        video.addSource(new Source(sourceProperties, type == null ? DeliveryType.HLS : type));
        return video;
    }

    public void addSource(Source source) {
        SourceCollection collection = sourceCollections.get(source.getDeliveryType());
        if (collection == null) {
            collection = new SourceCollection();
            sourceCollections.put(source.getDeliveryType(), collection);
        }
        collection.getSources().add(source);
    }

    public String getId() {
        Object id = properties.get("id");
        return id == null ? null : id.toString();
    }

    public URI getThumbnail() {
        Object thumbnail = properties.get("thumbnail");
        return thumbnail == null ? null : URI.create(thumbnail.toString());
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public SourceCollection getSourceCollectionByDeliveryType(DeliveryType deliveryType) {
        return sourceCollections.get(deliveryType);
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }
}
