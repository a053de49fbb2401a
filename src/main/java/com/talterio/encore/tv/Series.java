package com.talterio.encore.tv;

/**
 * One series as listed in the catalogue: its two titles, its id (the pid), the card thumbnail, the
 * header banner and the "year | genre" info line.
 */
public class Series {
    private String name;
    private String secondaryName;
    private String id;
    private String thumb;
    private String banner;
    private String info;

    public Series(String name, String secondaryName, String id, String thumb, String banner, String info) {
        this.name = name;
        this.secondaryName = secondaryName;
        this.id = id;
        this.thumb = thumb;
        this.banner = banner;
        this.info = info;
    }

    public String getName() { return this.name; }
    public String getId() { return this.id; }
    public String getThumb() { return this.thumb; }
    public String getBanner() { return this.banner; }
    public String getInfo() { return this.info; }
}
