/*
 * Reads the newspaper archive at a path and builds a Newspaper from its XML map, running as a
 * platform Loader. loadInBackground opens the zip, picks the content root folder, and parses
 * newsmap.xml into one Section per section element. Without newsmap.xml it parses replicaMap.xml
 * into a single section, whose thumbnails come from joining TOC entries to page thumbnails. The
 * last result is kept so onStartLoading can hand it out again without reloading; onReset discards
 * it.
 */
package com.lorvoro.lib.newspaper;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import app.support.FileUtils;
import reader.theme.DebugFlags;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads and parses the newsmap.xml in the zip file.
 */
public class SectionArticleLoader extends AsyncTaskLoader<Newspaper> {

  private Newspaper result;
  private String path;
  /**
   * Parses the publication date attribute, which displayDateFormat then rewrites in the locale's
   * medium style.
   */
  private DateFormat isoDateFormat;
  private DateFormat displayDateFormat;

  public SectionArticleLoader(Context context, String nookFilePath) {
    super(context);
    path = nookFilePath;
    isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    displayDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    if (DebugFlags.enabled) {
      Log.d("SectionArticleLoader", "contstructor: " + nookFilePath);
    }
  }

  /**
   * Every archive without OEBPS/newsmap.xml is read from under "OPS", and that is also where
   * replicaMap.xml is looked up.
   */
  private static String detectContentRoot(ZipFile zipFile) {
    if (zipFile.getEntry("OEBPS" + File.separator + "newsmap.xml") != null) {
      return "OEBPS";
    }
    return "OPS";
  }

  /**
   * getElementsByTagName searches all descendants in document order, so this reads the first
   * matching element at any depth. It returns null when no element has the tag or when that
   * element lacks the attribute.
   */
  private static String getAttributeByTag(Element parent, String tagName, String attribute) {
    String result = null;
    NodeList elements = parent.getElementsByTagName(tagName);
    if (elements.getLength() > 0) {
      Node e = elements.item(0);
      Node attr = e.getAttributes().getNamedItem(attribute);
      if (attr != null) {
        result = attr.getTextContent().trim();
      }
    }
    return result;
  }

  /**
   * Takes the trimmed text of the first matching descendant, nested elements included, and parses
   * it as HTML so markup and entities become styled text.
   */
  private static Spanned getTextByTag(Element parent, String tagName) {
    Spanned result = null;
    NodeList elements = parent.getElementsByTagName(tagName);
    if (elements.getLength() > 0) {
      Node e = elements.item(0);
      String text = e.getTextContent().trim();
      result = Html.fromHtml(text);
    }
    return result;
  }

  @Override
  public void deliverResult(Newspaper result) {
    if (isReset()) {
      // an async query came in while the loader is reset
      return;
    }
    // The result is stored even when the loader is not started, so onStartLoading can deliver it
    // later.
    this.result = result;
    if (isStarted()) {
      super.deliverResult(result);
    }
  }

  @Override
  public Newspaper loadInBackground() {
    if (DebugFlags.enabled) {
      Log.d("SectionArticleLoader", "loadInBackground: " + path);
    }
    ZipFile zipFile = null;
    try {
      boolean isReplica = false;

      zipFile = new ZipFile(path);
      String contentRoot = detectContentRoot(zipFile);
      ZipEntry zipEntry = zipFile.getEntry(contentRoot + File.separator + "newsmap.xml");

      // Could be Replica
      if (zipEntry == null) {
        zipEntry = zipFile.getEntry(contentRoot + File.separator + "replicaMap.xml");
        isReplica = zipEntry != null;
      }

      InputStream inputStream = zipFile.getInputStream(zipEntry);
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
      Document document = db.parse(inputStream);
      document.getDocumentElement().normalize();

      Element root = document.getDocumentElement();
      Newspaper result = new Newspaper();
      result.setReplica(isReplica);
      result.setSections(new ArrayList<Newspaper.Section>());
      result.setPath(path);
      if (!isReplica) {

        result.setPublication(getTextByTag(root, "publication"));
        String masthead = getAttributeByTag(root, "masthead", "href");
        if (masthead != null) {
          result.setMastheadPath(contentRoot + File.separator + masthead);
        }

        String dateString = getAttributeByTag(root, "publication", "date");
        NodeList sectionNodes = document.getElementsByTagName("section");
        try {
          // String.valueOf turns a missing date attribute into the text "null", which fails to
          // parse. On any ParseException the raw value, possibly null, becomes the date.
          Date date = isoDateFormat.parse(String.valueOf(dateString));
          result.setDate(displayDateFormat.format(date));
        } catch (ParseException e1) {
          result.setDate(dateString);
        }
        for (int i = 0; i < sectionNodes.getLength(); i++) {
          Node sectionNode = sectionNodes.item(i);
          if (sectionNode.getNodeType() == Node.ELEMENT_NODE) {
            Element sectionElement = (Element) sectionNode;
            Newspaper.Section section = new Newspaper.Section();
            result.getSections().add(section);
            section.title = getTextByTag(sectionElement, "title");
            // URLEncoder encodes '/' too and writes spaces as "+", which become "%20". For
            // example, href "World News.html" becomes "OEBPS/World%20News.html". Image paths below
            // are joined without encoding.
            section.path = contentRoot + File.separator + URLEncoder.encode(sectionElement.getAttribute("href").trim(), "UTF-8").replace("+", "%20");
            section.articles = new ArrayList<Newspaper.Article>();

            NodeList articleNodes = sectionElement.getElementsByTagName("article");
            for (int j = 0; j < articleNodes.getLength(); ++j) {
              Node articleNode = articleNodes.item(j);
              if (articleNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
              }
              Element articleElement = (Element) articleNode;
              Newspaper.Article article = new Newspaper.Article();
              section.articles.add(article);
              article.path = contentRoot
                + File.separator
                + URLEncoder.encode(articleElement.getAttribute("href").trim(), "UTF-8").replace("+",
                  "%20");
              article.headline = getTextByTag(articleElement, "headline");
              article.byline = getTextByTag(articleElement, "byline");
              article.imageCredit = getTextByTag(articleElement, "image-credit");
              article.summary = getTextByTag(articleElement, "summary");
              // An image href is used as given. Otherwise the first "Thumb-" is removed from the
              // thumbnail href, so "img/Thumb-p1.jpg" becomes "OPS/img/p1.jpg", and the path is
              // kept only if that entry exists in the archive.
              String path = null;
              path = getAttributeByTag(articleElement, "image", "href");
              if (!TextUtils.isEmpty(path)) {
                article.imagePath = contentRoot + File.separator + path;
              } else {
                path = getAttributeByTag(articleElement, "thumbnail", "href");
                if (path != null) {
                  article.imagePath = contentRoot + File.separator + path.replaceFirst("Thumb-", "");
                  boolean exist = zipFile.getEntry(article.imagePath) != null;
                  if (!exist) {
                    article.imagePath = null;
                  }
                }
              }
            }
          }
        }
      } else {
        // Replica case
        NodeList articlesNodes = document.getElementsByTagName("Articles");
        NodeList pagesNodes = document.getElementsByTagName("Pages");
        NodeList tocEntryNodes;

        // Only TOC entries with both a refid and a pagenum are kept. The natural sort orders them
        // by page number, then by refId, which the page walk below relies on.
        List<TocEntry> tocList = new ArrayList<TocEntry>();
        TocOrderComparator<TocEntry> tocComparator = new TocOrderComparator<TocEntry>();

        NodeList tocNodes = document.getElementsByTagName("TOC");
        if (tocNodes.getLength() > 0) {
          Element toc = (Element) tocNodes.item(0);
          tocEntryNodes = toc.getElementsByTagName("TocEntry");
          for (int i = 0; i < tocEntryNodes.getLength(); i++) {
            Node node = tocEntryNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              Element element = (Element) node;
              String refID = getAttributeByTag(element, "Article", "refid");
              String pageNumberString = getAttributeByTag(element, "Page", "pagenum");
              if (!TextUtils.isEmpty(refID) && !TextUtils.isEmpty(pageNumberString)) {
                tocList.add(new TocEntry(refID, pageNumberString));
              }
            }
          }
          // Sort it by the page number
          Collections.sort(tocList);
        }

        if (DebugFlags.enabled) {
          for (TocEntry entry : tocList) {
            Log.d("SectionArticleLoader", "loadInBackground: toc = " + entry);
          }
        }

        // Pages are walked in document order while tocStartIndex only moves forward, which assumes
        // the pages come in ascending number. For example, TOC pages 1, 1, 3 and pages 1, 2, 3
        // give both page-1 entries the first thumbnail and stop at index 2. Page 2 then matches
        // nothing, and page 3 fills index 2. Entries with page -1 sort first and are never
        // matched.
        if (pagesNodes.getLength() > 0) {
          NodeList pageNodes = ((Element) pagesNodes.item(0)).getElementsByTagName("Page");
          int tocStartIndex = 0;

          for (int i = 0; i < pageNodes.getLength(); i++) {
            Node node = pageNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              Element element = (Element) node;
              String pageNumberString = element.getAttribute("pageNum").trim();
              String thumbnail = element.getAttribute("thumbFile").trim();

              int pageNumber = -1;
              if (!TextUtils.isEmpty(pageNumberString)) {
                try {
                  pageNumber = Integer.parseInt(pageNumberString);
                } catch (NumberFormatException e) {
                  // Keep -1 for an invalid page number
                }
              }
              if (DebugFlags.enabled) {
                Log.d("SectionArticleLoader", "loadInBackground: Start at index: "
                  + tocStartIndex
                  + ", pageNumber = "
                  + pageNumber
                  + ", thumbnail = "
                  + thumbnail);
              }
              // Find the proper toc entries to update the thumbnailName for the matching pageNumber
              if (pageNumber >= 0 && !TextUtils.isEmpty(thumbnail)) {
                for (int j = tocStartIndex; j < tocList.size(); j++) {
                  TocEntry tocEntry = tocList.get(j);
                  if (tocEntry.pageNumber == pageNumber) {
                    tocEntry.thumbnailName = thumbnail;
                  } else if (tocEntry.pageNumber > pageNumber) { // found the firstMatch
                    // Set this index as the starting point for next page number
                    tocStartIndex = j;
                    break;
                  }
                }
              }
            }
          }
        }

        if (DebugFlags.enabled) {
          for (TocEntry entry : tocList) {
            Log.d("SectionArticleLoader", "loadInBackground: toc = " + entry);
          }
        }

        // Do this "BEFORE" processing any articles
        Collections.sort(tocList, tocComparator);

        // All content are in one section
        if (articlesNodes.getLength() > 0) {
          Node articlesNode = articlesNodes.item(0);
          if (articlesNode.getNodeType() == Node.ELEMENT_NODE) {
            Newspaper.Section section = new Newspaper.Section();
            NodeList articleNodes = ((Element) articlesNode).getElementsByTagName("Article");
            // The title is the first "Title" element anywhere under the root. Tag matching is
            // case-sensitive, and headlines use lowercase "title".
            section.title = getTextByTag(root, "Title");
            section.articles = new ArrayList<Newspaper.Article>();
            result.getSections().add(section);

            for (int j = 0; j < articleNodes.getLength(); j++) {
              Node articleNode = articleNodes.item(j);
              if (articleNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
              }
              Element articleElement = (Element) articleNode;
              Newspaper.Article article = new Newspaper.Article();
              String articleID = articleElement.getAttribute("id").trim();

              if (!TextUtils.isEmpty(articleID)) {
                TocEntry refTocEntry = new TocEntry(articleID, -1); // pageNumber is not important
                // binarySearch needs the list ordered by the same refId comparator it is given,
                // hence the sort above. A negative result leaves imagePath null, and with
                // duplicate refIds any one of them may be returned.
                int refIdx = Collections.binarySearch(tocList, refTocEntry, tocComparator);
                // Found it
                if (refIdx >= 0) {
                  TocEntry tocEntry = tocList.get(refIdx);
                  if (!TextUtils.isEmpty(tocEntry.thumbnailName)) {
                    article.imagePath = contentRoot + File.separator + tocEntry.thumbnailName;
                  }
                }
              }

              // The path comes from the "file" attribute, encoded as in the regular case; replica
              // articles get no image credit.
              article.path = contentRoot + File.separator + URLEncoder.encode(articleElement.getAttribute("file").trim(), "UTF-8").replace("+", "%20");
              article.headline = getTextByTag(articleElement, "title");
              article.byline = getTextByTag(articleElement, "byline");
              article.summary = getTextByTag(articleElement, "Summary");
              section.articles.add(article);
            }
          }
        }
      }

      zipFile.close();
      return result;
    } catch (Exception e) {
      if (DebugFlags.enabled) {
        Log.e("SectionArticleLoader", "loadInBackground", e);
      } else {
        Log.e("SectionArticleLoader", "loadInBackground: " + e);
      }
      FileUtils.closeQuietly(zipFile);
      return null;
    }
  }

  @Override
  protected void onReset() {
    // Dropping the cached result makes the next start load again.
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    result = null;
  }

  @Override
  protected void onStartLoading() {
    // A load that returned null leaves result null, so each start retries it.
    if (result != null) {
      deliverResult(result);
    }

    if (takeContentChanged() || result == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    // Attempt to cancel the current load task if possible.
    cancelLoad();
  }

  // Simple TOC data structure
  private class TocEntry implements Comparable<TocEntry> {
    protected String refId;
    protected int pageNumber;
    protected String thumbnailName;

    /**
     * An empty or unparseable page number becomes -1, which sorts before every valid page.
     */
    protected TocEntry(String id, String pageNum) {
      int num = -1;
      try {
        if (!TextUtils.isEmpty(pageNum)) {
          num = Integer.parseInt(pageNum);
        }
      } catch (NumberFormatException e) {
        // Keep -1 for an invalid page number
      }
      refId = id;
      pageNumber = num;
      thumbnailName = "";
    }

    protected TocEntry(String id, int pageNum) {
      refId = id;
      pageNumber = pageNum;
      thumbnailName = "";
    }

    @Override
    public int compareTo(TocEntry another) {
      // Ordering is by page number with refId as a tiebreak, and it serves only the page walk's
      // sort.
      int result = this.pageNumber - another.pageNumber;
      // If pageNumber are the same, check refId as the 2nd key
      if (result == 0) {
        result = this.refId.compareTo(another.refId);
      }
      return result;
    }

    @Override
    public String toString() {
      return pageNumber + ":" + refId + ":" + thumbnailName;
    }
  }

  // By the article ref id
  private class TocOrderComparator<T> implements Comparator<TocEntry> {

    TocOrderComparator() {}

    @Override
    public int compare(TocEntry entry1, TocEntry entry2) {
      // Comparing only refId makes entries with the same id equal, whatever their pages.
      return entry1.refId.compareTo(entry2.refId);
    }
  }
}
