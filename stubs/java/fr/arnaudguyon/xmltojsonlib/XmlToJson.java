// Stand-in for xmltojson's XmlToJson (fr.arnaudguyon.xmltojsonlib, not served): converts XML text to a JSONObject with XmlPullParser.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Elements become keys; an element holding only text becomes that text; attributes and child
 * elements become keys of an object, with the element's text under "content"; repeated siblings
 * become an array (a single one stays an object). All values are strings.
 * Example: {@code <a><b x="1"/><b x="2">t</b></a>} gives {"a":{"b":[{"x":"1"},{"x":"2","content":"t"}]}}.
 * Text that is not XML gives null from toJson().
 */
public class XmlToJson {

    private static final String TAG = "XmlToJson";
    private static final String CONTENT = "content";

    private final JSONObject mJson;

    private XmlToJson(String xml) {
        JSONObject json = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IllegalArgumentException("no element");
                }
            }
            json = new JSONObject();
            json.put(parser.getName(), readElement(parser));
        } catch (Exception e) {
            Log.e(TAG, "cannot convert: " + e);
            json = null;
        }
        mJson = json;
    }

    /** Reads from the START_TAG of an element to its END_TAG; returns a String or a JSONObject. */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                add(object, name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return content;
        }
        if (content.length() > 0) {
            object.put(CONTENT, content);
        }
        return object;
    }

    private static void add(JSONObject object, String name, Object value) throws JSONException {
        Object old = object.opt(name);
        if (old == null) {
            object.put(name, value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).put(value);
        } else {
            object.put(name, new JSONArray().put(old).put(value));
        }
    }

    public JSONObject toJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson == null ? null : mJson.toString();
    }

    public String toFormattedString() {
        try {
            return mJson == null ? null : mJson.toString(3);
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Builder {
        private final String mXml;

        public Builder(String xml) {
            mXml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(mXml);
        }
    }
}
