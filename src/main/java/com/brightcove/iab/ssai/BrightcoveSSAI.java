/*
 * Parses the attributes of an SSAI extension element into string fields, then derives microsecond
 * lengths from the contentlength and payloadlength strings. The constructor adds the six accepted
 * attribute names to the inherited attributeNameList. parse reads each attribute and routes
 * unknown names to processUnexpectedAttribute. Only after that does it convert both length strings
 * and call finish with the name the subclass returns from getExtensionName, so the derived lengths
 * stay 0 until parse has run.
 */
package com.brightcove.iab.ssai;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BrightcoveSSAI extends XppBase {
    private static final String TAG = BrightcoveSSAI.class.getSimpleName();
    private String contentLength;
    /**
     * After parse this holds Long.MAX_VALUE when contentlength is absent or unparseable, and
     * getContentlengthAsPosition turns that into -1.
     */
    private long contentLengthUs;
    private String contentType;
    private String contentUri;
    private String contextId;
    private String payloadLength;
    private long payloadLengthUs;

    /**
     * Protected, unlike the other fields, so subclasses can read or set it directly.
     */
    protected String ttl;

    BrightcoveSSAI(XmlPullParser xpp) {
        super(xpp);

        attributeNameList.addAll(Arrays.asList("ttl", "contenturi", "contentlength", "payloadlength",
                "contextid", "contenttype"));
    }

    /**
     * Tries three forms in order: exactly four fraction digits, then exactly three, then a leading
     * run of digits. "12.3456" gives 12 * SECOND_IN_MICROSECONDS + 3456 * 100, and "12.345" gives
     * 12 * SECOND_IN_MICROSECONDS + 345 * MILLIS_IN_MICROSECONDS. "12.3" and "12.34567" match
     * neither exact form and keep only the 12 seconds.
     */
    private long calculateLengthUs(String seconds) {
        // Null, empty or non-numeric input leaves this sentinel in place. So does a digit run too
        // long for parseLong, whose exception is logged below.
        long lengthUs = Long.MAX_VALUE;

        try {
            if (seconds != null  &&  seconds.length() > 0) {
                Pattern pattern = Pattern.compile("(\\d+)\\.(\\d{4})");
                Matcher matcher = pattern.matcher(seconds);
                if (matcher.matches()) {
                    lengthUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS + Long.parseLong(matcher.group(2)) * 100L;
                } else {
                    pattern = Pattern.compile("(\\d+)\\.(\\d{3})");
                    matcher = pattern.matcher(seconds);
                    if (matcher.matches()) {
                        lengthUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS + Long.parseLong(matcher.group(2)) * MILLIS_IN_MICROSECONDS;
                    } else {
                        pattern = Pattern.compile("(\\d+)");
                        matcher = pattern.matcher(seconds);
                        // lookingAt needs a match only at the start, so any text after the leading
                        // digits is ignored.
                        if (matcher.lookingAt()) {
                            lengthUs = Long.parseLong(matcher.group(1)) * SECOND_IN_MICROSECONDS;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "There was a problem parsing the string duration " + seconds, e);
        }

        return lengthUs;
    }

    // Getters
    public String getContentLength() {
        return contentLength;
    }

    public long getContentLengthUs() {
        return contentLengthUs;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public int getContentlengthAsPosition() {

        // Integer division truncates to whole units of MILLIS_IN_MICROSECONDS, and the sentinel
        // maps to -1 instead.
        return contentLengthUs == Long.MAX_VALUE ? -1 : (int)(contentLengthUs / MILLIS_IN_MICROSECONDS);
    }

    @Deprecated
    public String getContenttype() {

        return getContentType();
    }

    @Deprecated
    public String getContenturi() {

        return getContentUri();
    }

    public String getContextId() {
        return contextId;
    }

    @Deprecated
    public String getContextid() {
        return getContextId();
    }

    protected abstract String getExtensionName();

    public String getPayloadLength() {
        return payloadLength;
    }

    public long getPayloadLengthUs() {
        return payloadLengthUs;
    }

    @Deprecated
    public String getPayloadlength() {
        return getPayloadLength();
    }

    public String getTtl() {
        return ttl;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            switch (name) {
                case "ttl":
                    ttl = value;
                    break;

                case "contenturi":
                    contentUri = value;
                    break;

                case "contentlength":
                    contentLength = value;
                    break;

                case "payloadlength":
                    payloadLength = value;
                    break;

                case "contextid":
                    contextId = value;
                    break;

                case "contenttype":
                    contentType = value;
                    break;

                default:
                    // Check for unexpected attribute name.
                    processUnexpectedAttribute(name);
                    break;
            }
        }

        // Runs after the loop so both strings are set whatever order the attributes came in.
        contentLengthUs = calculateLengthUs(contentLength);
        payloadLengthUs = calculateLengthUs(payloadLength);

        finish(getExtensionName());
    }
}
