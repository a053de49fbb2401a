package com.talterio.encore.tv;

/**
 * An entry of the settings row: the label shown and the key that picks the screen it opens.
 */
public class Setting {
    private String name;
    private String key;

    public Setting(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return this.name; }
    public String getKey() { return this.key; }
}
