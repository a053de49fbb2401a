package com.brightcove.iab.common;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.ssai.ContentImpressions;
import com.brightcove.iab.ssai.DynamicDeliverySSAI;
import com.brightcove.iab.ssai.Parameter;
import com.brightcove.iab.ssai.TimedText;
import com.brightcove.iab.ssai.TimedTextURL;
import com.brightcove.iab.ssai.UnicornOnce;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents the common <Extensions> element.
 */
public class Extensions extends XppBase {

    private BrightcoveSSAI brightcoveSSAI;
    private ContentImpressions contentImpressions;
    private List<Extension> extensionList = new ArrayList<Extension>();
    private List<Parameter> requestParameters = new ArrayList<Parameter>();
    private List<TimedTextURL> timedTextURLList = new ArrayList<TimedTextURL>();
    private List<TimedText> timedTextList = new ArrayList<TimedText>();

    /**
     * @param parser A pull parser instance.
     */
    public Extensions(final XmlPullParser parser) {
        super(parser);
    }

    /**
     * @return the ssai
     */
    public BrightcoveSSAI getBrightcoveSSAI() {
        return brightcoveSSAI;
    }

    /**
     * @return the contentImpressions
     */
    public ContentImpressions getContentImpressions() {
        return contentImpressions;
    }

    /**
     * @return the extensionList
     */
    public List<Extension> getExtensionList() {
        return extensionList;
    }

    /**
     * @return the requestParameters
     */
    public List<Parameter> getRequestParameters() {
        return requestParameters;
    }

    /**
     * @return the timedTextList
     */
    public List<TimedText> getTimedTextList() {
        return timedTextList;
    }

    /**
     * @return the timedTextURLList
     */
    public List<TimedTextURL> getTimedTextURLList() {
        return timedTextURLList;
    }

    @Override
    protected final void parse() throws XmlPullParserException {

        // In the case of extensions, we're going to loop until getNextElementEvent() returns something other than
        // START_TAG. We'll process the elements as found.
        //
        int eventType = getNextElementEvent();
        // The loop ends on the first event that is not a start tag. That event should be this
        // element's END_TAG, which finish checks below.
        while (eventType == XmlPullParser.START_TAG) {
            String name = xpp.getName();

            if (name.equals("unicornOnce")) {
                // Both forms fill the same field. getElement throws if the field is already set,
                // so at most one unicornOnce or Brightcove child is accepted.
                brightcoveSSAI = getElement("unicornOnce", UnicornOnce.class, brightcoveSSAI);
            } else if (name.equals("Brightcove")) {
                brightcoveSSAI = getElement("Brightcove", DynamicDeliverySSAI.class, brightcoveSSAI);
            } else if (name.equals("contentImpressions")) {
                contentImpressions =
                        getElement("contentImpressions", ContentImpressions.class, contentImpressions);
            } else if (name.equals("requestParameters")) {
                // requestParameters and timedText wrap repeated children. The call also consumes
                // the wrapper's end tag.
                processWrappedElementList(name, "parameter", Parameter.class, requestParameters);
            } else if (name.equals("Extension")) {
                // Extension and timedTextURL repeat as direct siblings. The list call leaves the
                // event that ended the run pending, so the getNextElementEvent below returns that
                // event instead of advancing past it.
                processInlineElementList(name, Extension.class, extensionList);
            } else if (name.equals("timedTextURL")) {
                processInlineElementList(name, TimedTextURL.class, timedTextURLList);
            } else if (name.equals("timedText")) {
                processWrappedElementList(name, "item", TimedText.class, timedTextList);
            } else {
                // In lenient mode the element is skipped up to its end tag; in strict mode this
                // throws.
                processUnexpectedElement(name);
            }

            eventType = getNextElementEvent();
        }

        // The finish() method checks whether the eventType is equal to the
        // correct END_TAG.  In this case, that would be the last value returned
        // by getNextElementEvent(), so just pass that in.
        //
        finish(eventType, "Extensions");
    }
}
