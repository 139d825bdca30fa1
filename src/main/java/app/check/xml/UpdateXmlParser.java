/*
 * Reads the fields of a version descriptor from XML text into a map keyed by tag name. It walks
 * the document event by event with an XmlPullParser and takes the text of six known start tags:
 * version, name, versionName, updateContent, fixContent and url. Other tags are passed over
 * without error.
 */
package app.check.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateXmlParser
{
  public static HashMap<String, String> parseVersionXml(String xml) throws XmlPullParserException
  {
    HashMap<String, String> map = new HashMap<>();

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser xmlParser = factory.newPullParser();
    xmlParser.setInput(new StringReader(xml));

    int event = xmlParser.getEventType();
    // Parse errors are printed and rethrown to the caller. An IOException stops the loop, and the
    // fields read so far are returned.
    while (event != XmlPullParser.END_DOCUMENT) {
      String name = null;
      try {
        name = xmlParser.getName();
        switch (event) {
          case XmlPullParser.START_TAG:
            if ("version".equals(name)) {
              // nextText reads the element text and leaves the parser on the end tag, which the
              // following next() call moves past. If a tag repeats, its later value overwrites the
              // earlier one.
              map.put("version", xmlParser.nextText());
            } else if ("name".equals(name)) {
              map.put("name", xmlParser.nextText());
            } else if ("versionName".equals(name)) {
              map.put("versionName", xmlParser.nextText());
            } else if ("updateContent".equals(name)) {
              map.put("updateContent", xmlParser.nextText());
            } else if ("fixContent".equals(name)) {
              map.put("fixContent", xmlParser.nextText());
            } else if ("url".equals(name)) {
              map.put("url", xmlParser.nextText());
            }
            break;
          default:
            break;
        }
        event = xmlParser.next();
      } catch (XmlPullParserException e) {
        e.printStackTrace();
        throw e;
      } catch (IOException e) {
        e.printStackTrace();
        break;
      }
    }

    return map;
  }
}
