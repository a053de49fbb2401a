package com.brightcove.iab.impl;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The base class for all pull parsing element handlers.
 */
public abstract class XppBase {

    /**
     * The number of microseconds in an hour.
     */
    protected static final long HOUR_IN_MICROSECONDS = 3600000000L;

    /**
     * The number of microseconds in a millisecond.
     */
    protected static final long MILLIS_IN_MICROSECONDS = 1000L;

    /**
     * The number of microseconds in a minute.
     */
    protected static final long MINUTE_IN_MICROSECONDS = 60000000L;

    /**
     * The number of microseconds in a second.
     */
    protected static final long SECOND_IN_MICROSECONDS = 1000000L;

    /**
     * Should this parser be strict?
     */
    public static boolean strict = false;

    /**
     * The logger tag.
     */
    protected static final String TAG = XppBase.class.getSimpleName();

    /**
     * Gets a pull parsing instance ready to parse the passed in XML.
     * 
     * @param xml The XML to parse.
     * @return The {@link XmlPullParser} ready to parse the XML.
     * @throws XmlPullParserException If the parser cannot be obtained.
     */
    protected static XmlPullParser getParser(final String xml) throws XmlPullParserException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName() returns the local name without prefix, so element checks
        // compare unprefixed names.
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * Set after a list loop has already read the event that follows the list. The next
     * getNextElementEvent then returns that event once instead of advancing.
     */
    private boolean hasEventAlready = false;

    /**
     * Maps a union name to its member element names, each flagged with whether it has already been
     * chosen.
     */
    private Map<String, Map<String, Boolean>> unionMaps = new HashMap<String, Map<String, Boolean>>();

    /**
     * The valid list of attribute names for an element.
     */
    protected final List<String> attributeNameList = new ArrayList<String>();

    /**
     * The list of required attribute names for an element.
     */
    protected final List<String> requiredAttributeNameList = new ArrayList<String>();

    /**
     * The pull parser instance that will process attributes and element text.
     */
    protected final XmlPullParser xpp;

    /**
     * Filled by getNextTextEvent, already trimmed, and read through getXppText.
     */
    private String textBuffer;

    /**
     * @param parser A pull parser instance.
     */
    protected XppBase(final XmlPullParser parser) {
        xpp = parser;
    }

    /**
     * Validates the map of attribute values to ensure that no required attribute's value mapping is null. e.g.
     * checkRequiredAttributes(attributeValueMap);
     * 
     * @param attributeValueMap A map of values by attribute name.
     * @throws XmlPullParserException If there is an attribute whose name is mapped to a null value.
     */
    protected void checkRequiredAttributes(final Map<String, String> attributeValueMap) throws XmlPullParserException {

        // Find all of the null values in the map for the required keys.
        //
        StringBuilder sb = new StringBuilder();
        // Every key mapped to null counts as missing, so callers pass only required names. An
        // empty map passes.
        List<String> nullValueList = new ArrayList<String>();
        Iterator<String> iterator = attributeValueMap.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            String value = attributeValueMap.get(name);
            if (value == null) {
                nullValueList.add(name);
            }
        }

        // Compose a list of the missing attributes.
        //
        iterator = nullValueList.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // Joins names with ", " in key-set order, e.g. nulls for "width" and "height" give
            // "Missing attributes: width, height."
            if (sb.length() == 0) {
                sb.append(name);
            } else {
                sb.append(", ");
                sb.append(name);
            }
        }

        // Fail if we have any missing required attributes.
        //
        if (sb.length() > 0) {
            String message = String.format("Missing attributes: %s.", sb.toString());
            // throwException always throws, so this method returns only when nothing is missing.
            throwException(message, null);
        }
    }

    /**
     * Finishes parsing the end tag.
     * 
     * @param eventType The current event type, expected to be END_TAG.
     * @param elementName The name of the element.
     * @throws XmlPullParserException Thrown if the event was not END_TAG or if the ending element does not match the
     * passed in name.
     */
    protected void finish(final int eventType, final String elementName) throws XmlPullParserException {

        // First always make sure the event type ends the element tag. If so, then process the ending tag.
        //
        if (eventType != XmlPullParser.END_TAG) {
            String message = String.format("Invalid <%s> element: did not end properly.", elementName);
            throwException(message, null);
        } else {

            // Check whether the expected name matches.
            //
            String endingTagName = xpp.getName();
            // Rejects an end tag of another element, e.g. finishing "Tracking" while on the
            // END_TAG of "Creative".
            if (!endingTagName.equals(elementName)) {
                String message =
                        String.format("Invalid <%s> element: did not end properly.  Ends the \"%s\" element.",
                                elementName, endingTagName);
                throwException(message, null);
            }
        }
    }

    /**
     * Makes sure the end of the element is found, as specified by the passed in element name.
     * 
     * @param elementName The element to finish.
     * @throws XmlPullParserException Passed through from the getNextElementEvent() call.
     */
    protected void finish(final String elementName) throws XmlPullParserException {
        // Goes through getNextElementEvent, so an event left pending by a list loop is checked
        // instead of reading a new one.
        int eventType = getNextElementEvent();
        finish(eventType, elementName);
    }

    /**
     * Returns the name of the element; null by default.
     * 
     * @return the element name
     */
    protected String getElementName() {
        return null;
    }

    /**
     * Obtains the element with the given name, parsed by an instance of the given element class.
     * 
     * @param elementName The name of the element to retrieve.
     * @param elementClass The class of the element to obtain from the parse.
     * @return The element object instance containing the result of the parse.
     * @throws XmlPullParserException If creating or parsing the element fails.
     */
    protected <T extends XppBase> T getElement(final String elementName, final Class<T> elementClass)
            throws XmlPullParserException {
        return getElement(elementName, elementClass, null);
    }

    /**
     * Obtains the value of an element with the given name. The element is expected to be there with text contents.
     * 
     * @param elementName The name of the element to retrieve.
     * @param elementClass The class of the element to obtain from the parse. The elementClass's constructor must be
     * {@link XmlPullParser}.
     * @param fieldValue The current value of the field that will be set. If this is not null, then a
     * {@link XmlPullParserException} is thrown.
     * @return The element object instance containing the result of the parse.
     * @throws XmlPullParserException If setting the field or parsing fails.
     */
    protected <T extends XppBase> T getElement(final String elementName, final Class<T> elementClass,
            final Object fieldValue) throws XmlPullParserException {
        T returnValue = null;
        // Callers pass the field's current value; non-null means the element appeared twice.
        if (fieldValue != null) {
            String message = String.format("The element <%s> already has a value.", elementName);
            throwException(message, null);
        } else {
            try {
                // The handler class needs a public constructor taking XmlPullParser. It shares
                // this parser, so its parse() consumes the element from the stream.
                Constructor<T> constructor = elementClass.getConstructor(XmlPullParser.class);
                returnValue = constructor.newInstance(xpp);
            } catch (Exception e) {
                String message =
                        String.format("Failed to get element <%s> due to a reflection error while "
                                + "creating the element object.", elementName);
                // throwException always throws, so returnValue is never null when parse() is
                // reached.
                throwException(message, e);
            }

            // Parse to load up the contents and sub-elements.
            //
            returnValue.parse();
        }
        return returnValue;
    }

    /**
     * Obtains the value of an element with the given name. The element is expected to be there with text contents.
     * 
     * @param elementName The name of the element to retrieve.
     * @param fieldValue The current value of the column that will be set.
     * @return The fieldValue or the new value of the column (which might be null if optional).
     * @throws XmlPullParserException If the element is there twice or if a required element is missing.
     */
    protected String getElement(final String elementName, final Object fieldValue) throws XmlPullParserException {

        // First we start by checking the basic test for whether the field has been set already or not. All
        // items, once set, must only be set once.
        //
        String returnValue = null;
        int eventType = -1;
        if (fieldValue != null) {
            String message = String.format("Only a single <%s> element is allowed.", elementName);
            // This always throws, so finish below never sees the -1 placeholder.
            throwException(message);
        } else {

            // The next item in the stream should be the text that we want. Then the next item should be the end tag.
            //
            eventType = getNextTextEvent();
            // getNextTextEvent returns the first token that is not text, CDATA or an entity. That
            // token must be this element's END_TAG for finish to pass.
            returnValue = getXppText();
        }

        // Make sure the next element we get has the element name passed in. This will require the call to the
        // finish(). We need to do this here so that we're not in the the wrong state.
        //
        finish(eventType, elementName);

        // If we made it to here, then the value is good.
        //
        return returnValue;
    }

    /**
     * Validates the choice of an element within a registered union, then obtains the element.
     * 
     * @param unionName The name of the registered union.
     * @param elementName The name of the chosen element.
     * @param elementClass The class of the element to obtain from the parse.
     * @return The element object instance containing the result of the parse.
     * @throws XmlPullParserException If the choice is invalid or if creating or parsing the element fails.
     */
    protected <T extends XppBase> T getElementUnion(final String unionName, final String elementName,
            final Class<T> elementClass) throws XmlPullParserException {
        // The choice is validated before the element is consumed, so a second member of the same
        // union fails with the stream still on its start tag.
        validateChoices(unionName, elementName);
        return getElement(elementName, elementClass, null);
    }

    /**
     * Advances the pull parser stream to the next event and handles unexpected text fields. Text fields are assumed to
     * be basic text and not xhtml or other mixed content.
     * 
     * @return The next event.
     * @throws XmlPullParserException Thrown in the case where an unexpected exception occurs. Don't forget to
     * encapsulate the IO and general exception instances.
     */
    protected int getNextElementEvent() throws XmlPullParserException {
        int eventType = -1;
        if (hasEventAlready) {
            // Returns the event a list loop already read, without advancing. The flag is cleared
            // so only one call sees it.
            eventType = xpp.getEventType();
            hasEventAlready = false;
        } else {
            try {
                while (true) {
                    // next() reports the text between tags as one TEXT event; whitespace-only text
                    // is skipped.
                    eventType = xpp.next();
                    if (eventType != XmlPullParser.TEXT) {
                        break;
                    }
                    if (!xpp.isWhitespace()) {
                        String message =
                                String.format("Unexpected TEXT event encountered: %s",
                                        xpp.getPositionDescription());
                        // Non-whitespace text between elements is an error even when strict is
                        // false. The general catch below rethrows it as the cause of a new
                        // exception.
                        throwException(message);
                    }
                }
            } catch (IOException e) {
                String message =
                        "Encountered an IO error when trying to obtain the next parsing event.";
                throwException(message, e);
            } catch (Exception e) {
                String message =
                        "Encountered an unexpected exception trying to obtain the next parsing "
                        + "event.";
                throwException(message, e);
            }
        }
        return eventType;
    }

    /**
     * Gets the next complete text event, expecting the event type raw text value, CDATA or entity references. These will
     * always be turned into the text buffer. This is used where there is expected to be some text to capture.
     * Examples would be tracking and error elements.
     * 
     * @return The first non-text event.
     * @throws XmlPullParserException If obtaining the next parsing event fails.
     */
    protected int getNextTextEvent() throws XmlPullParserException {
        int eventType = -1;
        StringBuilder sb = new StringBuilder();
        try {
            // nextToken is used, unlike next(), so CDATA sections and entity references arrive as
            // separate tokens that are appended in order.
            eventType = xpp.nextToken();
            while (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.ENTITY_REF
                    || eventType == XmlPullParser.CDSECT) {
                if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                    sb.append(xpp.getText());
                } else {
                    // An entity reference with no replacement text contributes its name. For
                    // example, "a &amp; b" gives TEXT "a ", ENTITY_REF "&" and TEXT " b", joined
                    // as "a & b".
                    String name = xpp.getName();
                    String text = xpp.getText();
                    if (text == null || text.isEmpty()) {
                        sb.append(name);
                    } else {
                        sb.append(text);
                    }
                }
                eventType = xpp.nextToken();
            }
        } catch (IOException e) {
            String message = "Encountered an IO error when trying to obtain the next parsing event.";
            throwException(message, e);
        } catch (Exception e) {
            String message =
                    "Encountered an unexpected exception trying to obtain the next parsing event.";
            throwException(message, e);
        } finally {
            // Runs even when an error is thrown, so the buffer always holds what was read so far,
            // trimmed: "  abc \n" becomes "abc".
            textBuffer = sb.toString().trim();
        }
        return eventType;
    }

    /**
     * For now, we're just storing Unicode UTF-8 encoded strings.
     * 
     * @return the textBuffer
     */
    protected String getXppText() {
        return textBuffer;
    }

    /**
     * Logs a spec violation message with the parser position if
     * {@see com.brightcove.iab.impl.XppBase.strict} is true.
     *
     * @param message A message to display if strict mode is true.
     */
    protected void logSpecViolation(final String message) {
        // Only logs, and only in strict mode; it never throws.
        if (strict) {
            Log.w(TAG, String.format("A VAST (3.0, IAB document: vast3_draft.xsd) spec violation occurred: " 
                    + "%s for %s", message, xpp.getPositionDescription()));
        }
    }

    /**
     * A method that MUST be overridden by the handler; otherwise it throws an exception.
     * 
     * @throws XmlPullParserException If not overridden.
     */
    protected void parse() throws XmlPullParserException {
        // Each handler must override this; the base version always throws.
        throwException("Unsupported.", null);
    }

    /**
     * This method processes an inlined list of elements that do not have wrapping elements, for example
     * &lt;TrackingEvent&gt; elements within a &lt;Tracking&gt; list. If you have a wrapping set of elements, then see
     * {@link #processWrappedElementList(String, String, Class, List)} instead.
     * 
     * @param elementName The name of the element in the list to be parsed.
     * @param inlinePullParsingHandler The pull parsing handler for the elements in the list.
     * @param elementList The list of element handlers.
     * @throws XmlPullParserException if there is an unexpected element in the list.
     */
    protected <T extends XppBase> void processInlineElementList(String elementName,
            Class<T> inlinePullParsingHandler, List<T> elementList) throws XmlPullParserException {

        // Loop as long as we have elements of the expected type.
        //
        int eventType = xpp.getEventType();
        // Starts from the current event without advancing, so the caller must already be on the
        // first element's START_TAG. The loop reads one event past the last element, and that
        // event is left pending for the caller's next getNextElementEvent.
        while (eventType == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {

            // Get the element from the stream and add it to the list.
            //
            T element = getElement(elementName, inlinePullParsingHandler);
            elementList.add(element);

            // Update the event type.
            //
            eventType = getNextElementEvent();
        }

        // Since we overshoot, the last one will be the wrapper.
        //
        hasEventAlready = true;
    }

    /**
     * This method processes an unexpected attribute with the given name. If {@link #strict} is true, then an exception
     * is thrown.
     * 
     * @param attributeName The name of the attribute.
     * @throws XmlPullParserException If {@link #strict} is true.
     */
    protected void processUnexpectedAttribute(String attributeName) throws XmlPullParserException {
        String message = String.format("Unexpected attribute name encountered: %s.", attributeName);
        Log.w(TAG, message);
        // Logged in both modes; only strict mode turns it into an exception.
        if (strict) {
            throwException(message);
        }
    }

    /**
     * Logs an unexpected element and skips it. If {@link #strict} is true, then an exception is thrown.
     * 
     * @param elementName The name of the unexpected element.
     * @throws XmlPullParserException If {@link #strict} is true.
     */
    protected void processUnexpectedElement(String elementName) throws XmlPullParserException {

        // Log a warning that we see that we have an unexpected element.
        //
        String message = String.format("Unexpected element encountered: %s.", elementName);
        Log.w(TAG, message);
        // In strict mode this throws before anything is skipped.
        if (strict) {
            throwException(message);
        }

        // Parse until we hit the next END element matching the expected name.
        //
        int eventType = -1;
        // Skips everything up to the END_TAG carrying this name, or to the end of the document,
        // which the caller's finish then rejects. Starting from -1 forces at least one advance
        // past the current START_TAG.
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && elementName.equals(xpp.getName()))) {
            try {
                eventType = getNextElementEvent();
            } catch (XmlPullParserException e) {
                // Errors while skipping are logged and skipping continues, so in lenient mode bad
                // content inside an unknown element does not end the parse.
                Log.w(TAG, "Error while processing Unexpected element.", e);
            }
        }
    }

    /**
     * Only parses the next element if it is some element. It does not need to be the expected wrapping element,
     * but it should be.
     * 
     * @pre <code>
     *<!ELEMENT Wrapping (<wrapperName><element></element><element></element>...</wrapperName>)</code>
     * 
     * @post <code>
     *<!ELEMENT Wrapping (<wrapperName></wrapperName>)</code>
     * 
     * @param wrapperName The expected wrapper element name, e.g. "Wrapping".
     * @param elementName The name of the element in the list to be parsed.
     * @param inlinePullParsingHandler The pull parsing handler for the elements in the list.
     * @param elementList The list of element handlers.
     * @throws XmlPullParserException If there is an unexpected element in the list.
     */
    protected <T extends XppBase> void processWrappedElementList(String wrapperName,
            String elementName, Class<T> inlinePullParsingHandler, List<T> elementList)
            throws XmlPullParserException {

        // Since we may have a wrapping element, we should process the elements in the list until we don't have a
        // start tag or the end tag.
        //
        int eventType = getNextElementEvent();
        // Expects to start on the wrapper's START_TAG. When the first child matches, the list is
        // read and the pending event must be the wrapper's END_TAG.
        if (eventType == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {
            processInlineElementList(elementName, inlinePullParsingHandler, elementList);
            finish(wrapperName);
        } else if (eventType == XmlPullParser.START_TAG && !xpp.getName().equals(elementName)) {
            String message = String.format("Expected <%s> elements.", elementName);
            throwException(message);
        }
    }

    /**
     * Registers union elements during parsing. The following examples shows how registering a union would be
     * done in an element processor. Keep in mind that elements that can be grouped into a single union would
     * be grouped into the same union. Pay close attention to the {@link #registerUnionElements(String, String...)}
     * and the {@link #getElementUnion(String, String, Class)} calls in the code.
     * 
     * <code>
     * getNextElementEvent();
     * registerUnionElements("elementChoices", "requiredChoice", "optionalChoice");
     * if (xpp.getName.equals("requiredChoice"))
     * {
     *     ...parse try requiredChoice here...
     * }
     * else if (xpp.getName.equals("optionalChoice"))
     * {
     *     ...parse try optionalChoice here...
     * }
     * 
     * getNextElementEvent();
     * registerUnionElements("anotherElementChoices", "this", "that", "another");
     * if (xpp.getName.equals("this"))
     * {
     *     ...parse try this element here...
     * }
     * else if (xpp.getName.equals("that"))
     * {
     *     ...parse try that element here...
     * }
     * else
     * {
     *     ...parse try that element here...
     * }
     * 
     * finish("elementChoices");
     * getNextElementEvent();
     * registerUnionElements("anotherChoice", "foo", "bar");
     * ...etc...
     * 
     * finish("anotherChoice");
     * finish(eventType, "myElementName");
     * </code>
     * 
     * @param unionName The name of the grouping for the elements in this procedural code part. This needs to be unique
     * only long enough to signify the grouping for validation and processing.
     * @param unionElementNames The element names for all of the elements that belong to the union, for example,
     * "Creative", "AdParameters", "Mezzanine".
     */
    protected void registerUnionElements(String unionName, String... unionElementNames) {

        // Check to see whether we've parsed this union before. If not, then we need to store it off.
        //
        Map<String, Boolean> unionMap = unionMaps.get(unionName);
        // Registering again keeps the existing map, but every name passed is reset to not chosen.
        if (unionMap == null) {
            unionMap = new HashMap<String, Boolean>();
            unionMaps.put(unionName, unionMap);
        }

        // For each valid entry that's passed in, make sure to add it to this map.
        //
        for (String unionElementName : unionElementNames) {
            unionMap.put(unionElementName, false);
        }
    }

    /**
     * Throws an exception with the given message and the event type name for the current event type.
     * 
     * @param message The message to include with the exception.
     * @throws XmlPullParserException The presumably resulting exception to be thrown.
     */
    protected void throwException(final String message) throws XmlPullParserException {
        throwException(message, null);
    }

    /**
     * Throws an exception with the given message and the event type name for the current event type.
     * 
     * @param message The message to include with the exception.
     * @throws XmlPullParserException The presumably resulting exception to be thrown.
     */
    protected void throwException(final String message, final Exception e) throws XmlPullParserException {
        // The message ends with the current event's name, e.g. "Missing element: <Ad>.  Event is:
        // END_TAG." The cause may be null. This method always throws.
        int eventType = xpp.getEventType();
        String nuancedMessage = String.format("%s  Event is: %s.", message, XmlPullParser.TYPES[eventType]);
        throw new XmlPullParserException(nuancedMessage, xpp, e);
    }

    /**
     * Throws an exception for a missing required attribute.
     * 
     * @param attributeName The expected attribute's name.
     * @throws XmlPullParserException When this method is executed.
     */
    protected void throwRequiredAttributeException(String attributeName) throws XmlPullParserException {
        String message = String.format("Missing attribute: <%s>.", attributeName);
        throwException(message);
    }

    /**
     * Throws an exception for a missing required element.
     * 
     * @param elementName The expected element's name.
     * @throws XmlPullParserException When this method is executed.
     */
    protected void throwRequiredElementException(String elementName) throws XmlPullParserException {
        String message = String.format("Missing element: <%s>.", elementName);
        throwException(message);
    }

    /**
     * This method validates an element union choice. If the union named is not a valid union and/or a choice has
     * already been made with the choice element, then a exception is thrown.
     * 
     * @param unionName The name of the registered union.
     * @param choiceName The name of the chosen element.
     * @throws XmlPullParserException If the union is not registered or a choice has already been made.
     */
    protected void validateChoices(String unionName, String choiceName) throws XmlPullParserException {

        // Check that the the match element exists, then check to make sure that it has not yet been met.
        //
        Map<String, Boolean> unionMap = unionMaps.get(unionName);
        // An unregistered union throws here, so unionMap is non-null below.
        if (unionMap == null) {
            String message =
                    String.format("Element <%s> is not part of a registered union.", choiceName);
            throwException(message);
        }

        // Fail if a choice has already been made.
        //
        Iterator<String> iterator = unionMap.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            boolean chosen = unionMap.get(name);
            // Any member already marked as chosen, including the same name, rejects the new
            // choice.
            if (chosen) {
                String message =
                        String.format("A choice has already been made for: <%s> while attempting to choose <%s>.",
                                name, choiceName);
                throwException(message);
            }
        }

        // If we made it here, then it's valid.
        //
        unionMap.put(choiceName, true);
    }

    /**
     * Validates and parses an "HH:MM:SS.mmm" or "xx%" format durations and returns its content as an integer value of
     * milliseconds. If the duration is improperly formatted, then a -1 will be used instead.
     * 
     * @param elementName The name of the element.
     * @param attributeName The name of the attribute.
     * @param durationString The duration text.
     * @return The integer value of the string containing the time, in milliseconds or -1 if the value is improperly
     * formatted.
     * @throws XmlPullParserException Thrown when the duration is unreadable and {@link #strict} is true.
     */
    protected int validateDuration(final String elementName, final String attributeName, String durationString)
            throws XmlPullParserException {
        // Microseconds are divided down to milliseconds, e.g. "00:01:30.500" gives 90,500,000 µs
        // and then 90,500 ms. The largest clock time, 99:59:59.999, is 359,999,999 ms, which fits
        // in an int. A percentage (the bare number) and -1 (unreadable) are returned as they are.
        long durationUs = validateDurationUs(elementName, attributeName, durationString);
        int durationMs = (int) (durationUs < 0 || durationString.endsWith("%") ? durationUs : durationUs / MILLIS_IN_MICROSECONDS);
        return durationMs;
    }

    /**
     * Validates and parses an "HH:MM:SS.mmm" or "xx%" format durations and returns its content as an integer value of
     * microseconds. If the duration is improperly formatted, then a -1 will be used instead.
     * 
     * @param elementName The name of the element.
     * @param attributeName The name of the attribute.
     * @param durationString The duration text.
     * @return The integer value of the string containing the time, in microseconds or -1 if the value is improperly
     * formatted.
     * @throws XmlPullParserException Thrown when the duration is unreadable and {@link #strict} is true.
     */
    protected long validateDurationUs(final String elementName, final String attributeName, String durationString)
            throws XmlPullParserException {
        long returnValue = -1;

        // First try the "HH:MM:SS" format.
        //
        String pattern = "(\\d{2}):(\\d{2}):(\\d{2})";
        Pattern threePartFormatPattern = Pattern.compile(pattern);
        Matcher threePartFormatMatcher = threePartFormatPattern.matcher(durationString);
        // Formats are tried from strictest to loosest; the looser ones still parse but log a spec
        // violation. Fields are two digits each and not range-checked, so "00:75:00" reads as 75
        // minutes.
        if (!threePartFormatMatcher.matches()) {

            // Then try the "HH:MM:SS.mmm" format.
            //
            pattern = "(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})";
            Pattern fourPartFormatPattern = Pattern.compile(pattern);
            Matcher fourPartFormatMatcher = fourPartFormatPattern.matcher(durationString);

            if (!fourPartFormatMatcher.matches()) {

                // Accept a longer fraction part, but log the spec violation.
                //
                pattern = "(\\d{2}):(\\d{2}):(\\d{2}).(\\d+)";
                // Allows a fraction of any length, e.g. "00:00:05.25" reads as 5,250,000 µs.
                Pattern looserFourPartFormatPattern = Pattern.compile(pattern);
                Matcher looserFourPartFormatMatcher = looserFourPartFormatPattern.matcher(durationString);
                if (!looserFourPartFormatMatcher.matches()) {

                    // Accept text that only begins with the "HH:MM:SS" format,
                    // but log the spec violation.
                    //
                    pattern = "(\\d{2}):(\\d{2}):(\\d{2})";
                    Pattern looserThreePartFormatPattern = Pattern.compile(pattern);
                    Matcher looserThreePartFormatMatcher = looserThreePartFormatPattern.matcher(durationString);
                    // lookingAt matches only a prefix. "00:00:05 extra" reads as 5,000,000 µs, and
                    // "00:00:05.5x" also reads as 5 s, dropping the fraction.
                    if (!looserThreePartFormatMatcher.lookingAt()) {
                        // Finally, try the percent format.
                        //
                        pattern = "(\\d{1,2})%";
                        Pattern percentPattern = Pattern.compile(pattern);
                        Matcher percentMatcher = percentPattern.matcher(durationString);
                        // Accepts one or two digits followed by "%". "25%" returns 25, unscaled,
                        // while "100%" does not match and ends as -1.
                        if (percentMatcher.matches()) {
                            String percentageString = percentMatcher.group(1);
                            returnValue = Long.parseLong(percentageString);
                        }
                    } else {
                        returnValue = parseThreePartDuration(looserThreePartFormatMatcher);
                        String message =
                                String.format("Invalid but accepted duration format found for <%s>, "
                                        + "item: '%s' with value: %s.", elementName, attributeName, durationString);
                        logSpecViolation(message);
                    }
                } else {
                    returnValue = parseFourPartDuration(looserFourPartFormatMatcher);
                    String message =
                            String.format("Invalid but accepted duration format found for <%s>, "
                                    + "item: '%s' with value: %s.", elementName, attributeName, durationString);
                    logSpecViolation(message);
                }
            } else {
                returnValue = parseFourPartDuration(fourPartFormatMatcher);
            }
        } else {
            returnValue = parseThreePartDuration(threePartFormatMatcher);
        }

        // If no format matched, log the bad format.
        //
        if (returnValue == -1) {
            // Parsed times are never negative, so -1 here means no format matched. Strict mode
            // throws; otherwise -1 is returned after the log.
            String message =
                    String.format("Invalid (unreadable format) duration found for <%s>, " + "item: '%s' with value: %s.",
                            elementName, attributeName, durationString);
            Log.w(TAG, message);
            if (strict) {
                throwException(message);
            }
        }
        return returnValue;
    }

    /**
     * Tries to read an int value from the text. If invalid, then an exception is thrown if the "required" parameter is
     * true, or if not required, the returned value will be -1.
     * 
     * @param elementName The name of the element to retrieve.
     * @param attributeName The name of the attribute.
     * @param required true (for required), false (for optional).
     * @param text The text will contain the integer value.
     * @return an int value representing text or -1 if optional and the value is invalid.
     * @throws XmlPullParserException If "required" is true and the text parameter does not contain an integer value.
     */
    protected int validateInt(final String elementName, final String attributeName, String text, final boolean required)
            throws XmlPullParserException {
        return validateInt(elementName, attributeName, text, required, -1);

    }

    /**
     * Tries to read an int value from the text. If invalid, then an exception is thrown if the "required" parameter is
     * true, or if not required, the returned value will be the <code>defaultValue</code>.
     * 
     * @param elementName The name of the element to retrieve.
     * @param attributeName The name of the attribute.
     * @param required true (for required), false (for optional).
     * @param text The text will contain the integer value.
     * @param defaultValue The value to assign if the value is optional and a null value was passed in.
     * @return an int value representing text or -1 if optional and the value is invalid.
     * @throws XmlPullParserException If "required" is true and the text parameter does not contain an integer value.
     */
    protected int validateInt(final String elementName, final String attributeName, String text, final boolean required,
            final int defaultValue) throws XmlPullParserException {
        int returnValue = -1;
        try {
            // parseInt(null) also throws, so a missing value takes the same path as bad text.
            returnValue = Integer.parseInt(text);
        } catch (Exception e) {
            if (required) {
                String message =
                        String.format("The %s item '%s' in element <%s> is not a valid integer: %s.", "required",
                                attributeName, elementName, text);
                throwException(message);
            } else {
                // defaultValue applies only to null text. Non-null text that is not an integer
                // returns -1, with the violation logged only in strict mode.
                if (text != null) {
                    String message =
                            String.format("The %s item '%s' in element <%s> is not a valid integer: %s.", "optional",
                                    attributeName, elementName, text);
                    logSpecViolation(message);
                } else {
                    // Default to something safe.
                    //
                    returnValue = defaultValue;
                }
            }
        }
        return returnValue;
    }

    /**
     * Logs a spec violation if the expectedType is the UNSUPPORTED value.
     * 
     * @param elementName The name of the element.
     * @param expectedType The type to check.
     */
    protected void validateType(final String elementName, final Enum expectedType) {

        // Log a violation for an unsupported value.
        //
        if (expectedType.name().equals("UNSUPPORTED")) {
            // The constant is matched by name, so any enum with an UNSUPPORTED constant works.
            // This only logs in strict mode and never throws.
            String message = String.format("Element <%s> contains an invalid element union.", elementName);
            logSpecViolation(message);
        }
    }

    /**
     * Logs a spec violation if the expectedType is the UNSUPPORTED value.
     * 
     * @param elementName The name of the element.
     * @param expectedType The type to check, e.g. the result of Type.valueOf(Type.class, typeValue).
     * @param typeValue The value of the "type" attribute.
     */
    protected void validateType(final String elementName, final Enum expectedType, final String typeValue) {

        // Log a violation for an unsupported value.
        //
        if (expectedType.name().equals("UNSUPPORTED")) {
            // Same rule as above, with the raw attribute text included in the message.
            String message =
                    String.format("Element <%s> contains an invalid type literal: %s.", elementName, typeValue);
            logSpecViolation(message);
        }
    }

    /**
     * Conducts the logic for the validating the passed in URI text. This will return null if constructing a
     * {@link URI} from the text value fails.
     * 
     * @param elementName The name of the element.
     * @param uriText The text presumed to be a valid {@link URI}.
     */
    protected URI validateUri(final String elementName, final String uriText) {
        URI returnValue = null;
        try {
            // new URI(null) throws NullPointerException, which is caught, so a missing value also
            // yields null. Relative references parse as valid.
            returnValue = new URI(uriText);
        } catch (Exception e) {
            String message =
                    String.format("Element <%s> contains invalid URI text: %s.  The error is: %s",
                            elementName, uriText, e.getMessage());
            logSpecViolation(message);
        }
        return returnValue;
    }

    private long parseFourPartDuration(Matcher matcher) {
        long returnValue = 0;
        long hours = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS;
        long minutes = Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS;
        long seconds = Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;

        String fractionDigits = matcher.group(4);
        // The digits are read as a decimal fraction of a second, whatever their length. "5" gives
        // 500,000 µs, "250" gives 250,000 µs, and "1234567" gives 123,456 µs after truncation.
        String doublePart = "0." + fractionDigits;
        try {
            double micros = SECOND_IN_MICROSECONDS * Double.parseDouble(doublePart);
            returnValue = (long) micros;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Error parsing double:" + doublePart);
        }

        // For example, 01:02:03.250 gives 3,600,000,000 + 120,000,000 + 3,000,000 + 250,000 =
        // 3,723,250,000 µs.
        returnValue += hours + minutes + seconds;
        return returnValue;
    }

    private long parseThreePartDuration(Matcher matcher) {
        long returnValue = 0;
        long hours = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS;
        long minutes = Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS;
        long seconds = Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;
        // For example, 01:02:03 gives 3,723,000,000 µs. A long is needed because a single hour
        // already exceeds the int range.
        returnValue += hours + minutes + seconds;
        return returnValue;
    }

    /**
     * Sets the declared field with the given name to the value, unless the field is already set.
     */
    private void processFieldValue(String elementName, String attributeName, Object destinationFieldValue)
            throws XmlPullParserException {
        try {
            Class<?> declarable = getClass();
            // attributeName must match a field declared on the runtime class itself; inherited
            // fields are not found.
            Field field = declarable.getDeclaredField(attributeName);
            Object currentValue = field.get(this);
            // A field that is already set means the attribute or element appeared twice. A null
            // new value leaves the field untouched.
            if (currentValue != null) {
                String message =
                        String.format("The attribute or element \"%s\" is already set."
                                + "  Current value: %s.  This value: %s.", elementName, currentValue,
                                destinationFieldValue);
                // This exception is caught below and rethrown, wrapped, with the access message.
                throwException(message, null);
            } else if (destinationFieldValue != null) {
                field.set(this, destinationFieldValue);
            }
        } catch (Exception e) {
            String message =
                    String.format("The field binding the attribute or element \"%s\" cannot be accessed or set.",
                            elementName);
            throwException(message, e);
        }
    }
}
