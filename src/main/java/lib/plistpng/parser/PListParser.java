package lib.plistpng.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Apple XML property list with the platform's pull parser.
 */
public class PListParser {

    /**
     * @return the top value: a PListDict, a PListArray, a Boolean or the text of a scalar
     */
    public static Object parse(InputStream in) throws PListException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    throw new PListException("empty plist");
                }
                event = parser.next();
            }
            if ("plist".equals(parser.getName())) {
                parser.nextTag();
            }
            return readValue(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new PListException(e);
        }
    }

    /**
     * Reads the value whose start tag is current and leaves the parser on its end tag.
     */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        String tag = parser.getName();
        switch (tag) {
            case "dict":
                PListDict dict = new PListDict();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (!"key".equals(parser.getName())) {
                        throw new PListException("dict entry without key: " + parser.getName());
                    }
                    String key = parser.nextText();
                    parser.nextTag();
                    dict.put(key, readValue(parser));
                }
                return dict;
            case "array":
                PListArray array = new PListArray();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    array.add(readValue(parser));
                }
                return array;
            case "true":
            case "false":
                parser.nextTag();
                return "true".equals(tag);
            case "string":
            case "integer":
            case "real":
            case "date":
            case "data":
                return parser.nextText();
            default:
                throw new PListException("unknown plist element " + tag);
        }
    }
}
