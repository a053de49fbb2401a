package com.talterio.encore.tv;

import java.io.Serializable;

/**
 * One episode of a playlist. The id is the video id the player looks up. Serializable because the
 * episode list travels in Intent extras and fragment arguments.
 */
public class Episode implements Serializable {
    private String name;
    private String description;
    private String image;
    private String id;

    public Episode(String name, String description, String image, String id) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.id = id;
    }

    public String getName() { return this.name; }
    public String getDescription() { return this.description; }
    public String getImage() { return this.image; }
    public String getId() { return this.id; }
}
