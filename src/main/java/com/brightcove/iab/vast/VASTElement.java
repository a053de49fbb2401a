package com.brightcove.iab.vast;

import java.util.Map;

/**
 * A child element of a CreativeExtension as it was read: its name, attributes and content, which is
 * its text ("" when empty) or a list of nested VASTElement instances.
 */
public class VASTElement {
    private final Map<String, String> attributes;
    private final Object content;
    private final String name;

    public VASTElement(String name, Map<String, String> attributes, Object content) {
        this.name = name;
        this.attributes = attributes;
        this.content = content;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Object getContent() {
        return content;
    }

    public String getName() {
        return name;
    }
}
