/*
 * Parses an Impression element that must carry exactly the url and time attributes. Each is kept
 * both as a string and as a validated URI or int. Validation messages use the name
 * "UnicornImpression", while finish is given "Impression".
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper for <Impression>.
 */
public class UnicornImpression extends XppBase {
    private String time;
    /**
     * Stays 0 until parse runs, and parse sets it to -1 when time is an empty string.
     */
    private int timeAsInt;

    private String url;
    private URI urlAsUri;


    public UnicornImpression(XmlPullParser xpp) {
        super(xpp);
    }

    // Getters
    public String getTime() {
        return time;
    }

    public int getTimeAsInt() {
        return timeAsInt;
    }

    public String getUrl() {
        return url;
    }

    public URI getUrlAsUri() {
        return urlAsUri;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String elementName = "UnicornImpression";

        // Requires exactly two attributes, url and time, in either order.
        if (xpp.getAttributeCount() == 2
                &&  xpp.getAttributeValue(null, "url") != null
                &&  xpp.getAttributeValue(null, "time") != null) {
            // A count of two with both names present leaves no room for a third attribute. An
            // empty string still passes these null checks.
            url = xpp.getAttributeValue(null, "url");
            // An empty url gives a null URI without calling validateUri.
            urlAsUri = url == null  ||  url.isEmpty() ? null : validateUri(elementName, url);

            time = xpp.getAttributeValue(null, "time");
            timeAsInt = time == null  ||  time.isEmpty() ? -1 : validateInt(elementName, "time", time, true);
        } else {
            // Check for an unexpected attribute list.
            throwException("There must be two, and only two attributes: \"url\" and \"time\".", null);
        }

        finish("Impression");
    }
}
