package notice;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Turns the system's gzipped NOTICE.xml files into one HTML page: each licence text once, under
 * the list of files it covers. In the XML, a {@code file-name} element and the
 * {@code file-content} element with the same contentId belong together.
 */
public final class NoticeHtmlGenerator {
    private static final String TAG = "NoticeHtmlGenerator";

    private NoticeHtmlGenerator() {
    }

    /** Writes the page to output; false when a source can't be read or the page can't be written. */
    public static boolean generate(List<File> sources, File output) {
        Map<String, List<String>> filesById = new LinkedHashMap<>();
        Map<String, String> contentById = new LinkedHashMap<>();
        try {
            for (int i = 0; i < sources.size(); i++) {
                try (InputStream raw = new FileInputStream(sources.get(i));
                        InputStream in = new GZIPInputStream(raw)) {
                    read(in, i + ":", filesById, contentById);
                }
            }
            try (PrintWriter out = new PrintWriter(output, "UTF-8")) {
                out.println("<html><head><meta charset=\"utf-8\"></head><body>");
                for (Map.Entry<String, List<String>> entry : filesById.entrySet()) {
                    out.println("<p><b>Notices for files:</b></p><ul>");
                    for (String name : entry.getValue()) {
                        out.println("<li>" + TextUtils.htmlEncode(name) + "</li>");
                    }
                    String content = contentById.get(entry.getKey());
                    out.println("</ul><pre>" + TextUtils.htmlEncode(content == null ? "" : content) + "</pre>");
                }
                out.println("</body></html>");
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "generate: " + e);
            return false;
        }
    }

    /** Ids are kept under the source's prefix, as each file numbers its contents afresh. */
    private static void read(InputStream in, String prefix, Map<String, List<String>> filesById, Map<String, String> contentById)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String id = prefix + parser.getAttributeValue(null, "contentId");
            if ("file-name".equals(parser.getName())) {
                List<String> files = filesById.get(id);
                if (files == null) {
                    files = new ArrayList<>();
                    filesById.put(id, files);
                }
                files.add(parser.nextText());
            } else if ("file-content".equals(parser.getName())) {
                contentById.put(id, parser.nextText());
            }
        }
    }
}
