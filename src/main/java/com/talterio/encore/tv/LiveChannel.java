package com.talterio.encore.tv;

/**
 * A live channel: its name, logo, the URL of its channel document and the header banner.
 */
public class LiveChannel {
    private String name;
    private String img;
    private String url;
    private String banner;

    public LiveChannel(String name, String img, String url, String banner) {
        this.name = name;
        this.img = img;
        this.url = url;
        this.banner = banner;
    }

    public String getName() { return this.name; }
    public String getImg() { return this.img; }
    public String getUrl() { return this.url; }
    public String getBanner() { return this.banner; }
}
