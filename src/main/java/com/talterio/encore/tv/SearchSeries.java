package com.talterio.encore.tv;

import java.io.Serializable;

/**
 * A series as the search screen indexes it. Serializable because the result list travels in the
 * search fragment's arguments.
 */
public class SearchSeries implements Serializable {
    private String name;
    private String secondaryName;
    private String id;
    private String thumb;
    private String keyword;

    public SearchSeries(String name, String secondaryName, String id, String thumb, String keyword) {
        this.name = name;
        this.secondaryName = secondaryName;
        this.id = id;
        this.thumb = thumb;
        this.keyword = keyword;
    }

    public String getId() { return this.id; }
    public String getThumb() { return this.thumb; }
    public String getKeyword() { return this.keyword; }
}
