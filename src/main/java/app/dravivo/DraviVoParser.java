/*
 * Parses a font-family XML resource into either a font-provider request or a list of bundled font
 * files. parseDraviVo advances to the first start tag and hands off to readFamilyElement, which
 * reads the family's attributes. When a provider authority, package and query are all set, the
 * children are skipped and a ProviderFontFamily is built with certificates from loadCertificates.
 * Otherwise each child font element becomes a FontFile inside a LocalFontFamily. The parser only
 * moves forward, and TypedArrays are recycled once their values are read.
 */
package app.dravivo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DraviVoParser {

  /**
   * Common type returned by parseDraviVo; it declares no methods, so callers tell the two kinds
   * apart by their concrete class.
   */
  public interface FontFamilyEntry {
  }

  /**
   * Font family served by a provider: the FontRequest, plus the fetch strategy, the timeout in
   * milliseconds and an optional system family name read from the XML.
   */
  public static final class ProviderFontFamily implements FontFamilyEntry {
    private final FontRequest request;
    private final int fetchStrategy;
    private final int fetchTimeout;
    private final String systemFontFamily;

    public ProviderFontFamily(FontRequest request, int fetchStrategy, int fetchTimeout, String systemFontFamily) {
      this.request = request;
      this.fetchStrategy = fetchStrategy;
      this.fetchTimeout = fetchTimeout;
      this.systemFontFamily = systemFontFamily;
    }

    public int getFetchStrategy() {
      return fetchStrategy;
    }

    public FontRequest getRequest() {
      return request;
    }

    public String getSystemFontFamily() {
      return systemFontFamily;
    }

    public int getFetchTimeout() {
      return fetchTimeout;
    }
  }


  /**
   * Font family made of bundled files, with one FontFile per font child element in document order.
   */
  public static final class LocalFontFamily implements FontFamilyEntry {
    private final FontFile[] fonts;

    public LocalFontFamily(FontFile[] fonts) {
      this.fonts = fonts;
    }

    public FontFile[] getFonts() {
      return fonts;
    }
  }


  /**
   * One font child: the path string from the font attribute, the weight (400 when absent), the
   * italic flag, the variation settings, the collection index and the resource id (0 when absent).
   */
  public static final class FontFile {
    private final String fileName;
    private int weight;
    private boolean italic;
    private String variationSettings;
    private int ttcIndex;
    private int resourceId;

    public FontFile(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
      this.fileName = fileName;
      this.weight = weight;
      this.italic = italic;
      this.variationSettings = variationSettings;
      this.ttcIndex = ttcIndex;
      this.resourceId = resourceId;
    }

    public String getFileName() {
      return fileName;
    }


    public int getResourceId() {
      return resourceId;
    }

    public int getTtcIndex() {
      return ttcIndex;
    }


    public String getVariationSettings() {
      return variationSettings;
    }

    public int getWeight() {
      return weight;
    }

    public boolean isItalic() {
      return italic;
    }
  }

  /**
   * Reads the value type of one TypedArray entry. From API 21 TypedArray.getType gives it
   * directly; on older releases it is read from a filled TypedValue. loadCertificates uses it to
   * tell resource references from inline strings.
   */
  private static int getArrayType(TypedArray typedArray, int index) {
    if (Build.VERSION.SDK_INT >= 21) {
      return typedArray.getType(index);
    }

    TypedValue value = new TypedValue();
    typedArray.getValue(index, value);
    return value.type;
  }

  public static FontFamilyEntry parseDraviVo(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
    int type;

    // Skips anything before the first element, such as the XML declaration or whitespace events,
    // and stops at either a start tag or the end of the document.
    while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {

    }

    // Reaching END_DOCUMENT without any element is reported as a parse error.
    if (type != XmlPullParser.START_TAG) {
      throw new XmlPullParserException("No start tag found");
    }

    return readFamilyElement(parser, resources);

  }

  /**
   * Returns one list of decoded certificates per certificate set. A resource id of 0 (attribute
   * absent) or an empty array gives an empty list. If the first entry is a reference, each entry
   * is treated as the id of a string array, so two references give two inner lists. Otherwise the
   * array itself is read as strings and gives a single inner list. Only the first entry's type
   * decides this.
   */
  public static List<List<byte[]>> loadCertificates(Resources resources, int fontProviderCerts) {
    if (fontProviderCerts == 0) {
      return Collections.emptyList();
    }

    TypedArray typedArray = resources.obtainTypedArray(fontProviderCerts);

    try {
      if (typedArray.length() == 0) {
        return Collections.emptyList();
      }

      List<List<byte[]>> certs = new ArrayList<>();

      int type = getArrayType(typedArray, 0);
      if (type == TypedValue.TYPE_REFERENCE) {
        for (int i = 0; i < typedArray.length(); i++) {
          int certsValueId = typedArray.getResourceId(i, 0);

          // Entries that do not resolve to a resource id come back as 0 and are skipped, so the
          // result can have fewer lists than the array has entries.
          if (certsValueId != 0) {
            String[] rawCerts = resources.getStringArray(certsValueId);
            certs.add(decodeCertificates(rawCerts));
          }
        }
      } else {
        String[] rawCerts = resources.getStringArray(fontProviderCerts);
        certs.add(decodeCertificates(rawCerts));
      }

      return certs;
    } finally {
      // Recycling in finally returns the TypedArray even if a lookup or a Base64 decode throws.
      typedArray.recycle();
    }
  }

  private static FontFamilyEntry readFamilyElement(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
    FontFamilyEntry entry = null;
    // require throws unless the parser is on a font-family start tag, so the caller must have
    // positioned it there.
    parser.require(XmlPullParser.START_TAG, null, "font-family");
    String tagName = parser.getName();

    if (tagName.equals("font-family")) {
      entry = readFontFamilyBody(parser, resources);
    } else {
      skipElement(parser);
    }

    return entry;
  }

  private static FontFamilyEntry readFontFamilyBody(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {

    // Attributes are read from the current start tag, so this must run before the parser moves
    // past it.
    TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);

    String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
    String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
    String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
    int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
    // When these attributes are missing, the strategy defaults to 1 and the timeout to 500 ms.
    int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
    int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
    String systemFontFamily = array.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
    array.recycle();

    // The provider form needs all three of authority, package and query; if any is missing,
    // parsing falls through to the bundled font list.
    if (authority != null && providerPackage != null && query != null) {
      // Child elements are ignored for provider families, and this loop consumes them up to the
      // family's end tag.
      while (parser.next() != XmlPullParser.END_TAG) {
        skipElement(parser);
      }

      List<List<byte[]>> certs = loadCertificates(resources, certsId);
      FontRequest request = new FontRequest(authority, providerPackage, query, certs);
      return new ProviderFontFamily(request, strategy, timeoutMs, systemFontFamily);
    }
    List<FontFile> fonts = new ArrayList<>();

    // Walks the direct children until the family's end tag. Text and other non-start events are
    // passed over, font elements are parsed, and any other element is skipped whole.
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      if (parser.getName().equals("font")) {
        fonts.add(readFontElement(parser, resources));
      } else {
        skipElement(parser);
      }
    }

    // A family with no font children yields null rather than an empty LocalFontFamily, so callers
    // must handle a null result.
    if (fonts.isEmpty()) {
      return null;
    }

    return new LocalFontFamily(fonts.toArray(new FontFile[fonts.size()]));
  }

  /**
   * Builds a FontFile from the current font start tag and leaves the parser on its end tag. For
   * each property, the app-namespace attribute is used when set, and the android-namespace one
   * otherwise.
   */
  private static FontFile readFontElement(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {

    TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);

    int fontAttr;

    if (array.hasValue(R.styleable.FontFamilyFont_fontWeight)) {
      fontAttr = R.styleable.FontFamilyFont_fontWeight;
    } else {
      fontAttr = R.styleable.FontFamilyFont_android_fontWeight;
    }

    int weight = array.getInt(fontAttr, 400);

    if (array.hasValue(R.styleable.FontFamilyFont_fontStyle)) {
      fontAttr = R.styleable.FontFamilyFont_fontStyle;
    } else {
      fontAttr = R.styleable.FontFamilyFont_android_fontStyle;
    }

    // A style value of 1 means italic; any other value, or no value, gives false.
    boolean isItalic = 1 == array.getInt(fontAttr, 0);

    int ttcAttr;

    if (array.hasValue(R.styleable.FontFamilyFont_ttcIndex)) {
      ttcAttr = R.styleable.FontFamilyFont_ttcIndex;
    } else {
      ttcAttr = R.styleable.FontFamilyFont_android_ttcIndex;
    }

    String variationSettings;

    if (array.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)) {
      fontAttr = R.styleable.FontFamilyFont_fontVariationSettings;
    } else {
      fontAttr = R.styleable.FontFamilyFont_android_fontVariationSettings;
    }

    variationSettings = array.getString(fontAttr);

    int ttcIndex = array.getInt(ttcAttr, 0);

    if (array.hasValue(R.styleable.FontFamilyFont_font)) {
      fontAttr = R.styleable.FontFamilyFont_font;
    } else {
      fontAttr = R.styleable.FontFamilyFont_android_font;
    }

    // The resource id and the string both come from the same attribute; the string is the resolved
    // path of the font resource.
    int resourceId = array.getResourceId(fontAttr, 0);
    String path = array.getString(fontAttr);
    array.recycle();
    // Consumes any nested content so that the caller's loop resumes after this font element.
    while (parser.next() != XmlPullParser.END_TAG) {
      skipElement(parser);
    }

    return new FontFile(path, weight, isItalic, variationSettings, ttcIndex, resourceId);
  }


  /**
   * Must be called while on a start tag, and counts nesting until the matching end tag is
   * consumed. For <a><b/></a> starting at <a>: <b> raises depth to 2, </b> drops it to 1, and </a>
   * drops it to 0, so the loop ends with the parser on </a>.
   */
  private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
    int depth = 1; // Starts at 1 for the tag that is currently open.

    while (depth > 0) {
      int event = parser.next();

      switch (event) {
        case XmlPullParser.START_TAG:
          ++depth;
          break;

        case XmlPullParser.END_TAG:
          --depth;
          break;
      }
    }
  }

  /**
   * Base64-decodes each string in order; a malformed string makes Base64.decode throw
   * IllegalArgumentException.
   */
  private static List<byte[]> decodeCertificates(String[] rawCerts) {
    List<byte[]> certs = new ArrayList<>();

    for (String rawCert : rawCerts) {
      certs.add(Base64.decode(rawCert, Base64.DEFAULT));
    }

    return certs;
  }
}
