package com.talterio.encore.tv;

/**
 * A programme category: its title, an image and the key naming its series array in the catalogue.
 */
public class Category {
    private String name;
    private String image;
    private String key;

    public Category(String name, String image, String key) {
        this.name = name;
        this.image = image;
        this.key = key;
    }

    public String getName() { return this.name; }
    public String getImage() { return this.image; }
    public String getKey() { return this.key; }
}
