/*
 * Reads the key and value attributes of a Parameter element. A second occurrence of either is
 * rejected, and any other attribute name goes to processUnexpectedAttribute before finish is
 * called with "parameter".
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <Parameter>.
 */
public class Parameter extends XppBase {
    private String key;
    private String value;

    @SuppressWarnings("JavaDoc")
    public Parameter(XmlPullParser xpp) {
        super(xpp);
    }

    // Getters
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String name = xpp.getAttributeName(i);
            // This local shadows the field, which is why the field is written as this.value below.
            String value = xpp.getAttributeValue(i);
            // The check runs before assignment, so a repeated key or value throws through
            // throwException while the first one is still held.
            if (name.equals("key") && key != null
                    ||  name.equals("value") && this.value != null) {
                // Check for an overwrite attempt.
                throwException(String.format("Attribute overwrite exception.  Current: key=%s, value=%s; New: key=%s, value=%s", key, this.value, name, value));
            }

            if (name.equals("key")) {
                key = value;
            } else if (name.equals("value")) {
                this.value = value;
            } else {
                // Check for an unexpected attribute name.
                processUnexpectedAttribute(name);
            }
        }

        finish("parameter");
    }
}
