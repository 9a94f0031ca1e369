package drptasks;

import android.os.Message;

import com.bn.nook.drpcommon.DRPCommonActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import app.adept.epub.TextDirection;
import app.reader.TableOfContents;
import drp.tasks.BackgroundTask;
import drpmodel.ContentMetadata;
import reader.model.Article;
import reader.model.Page2;
import reader2.ContentReader;

/**
 * Reads the page-image publication that ContentReader has open: an EPUB whose spine pages each
 * show one image. It hands the handler, in this order, the metadata (934), the articles (932),
 * the contents from the navigation document (938) and the pages (936). An article is an XHTML
 * document of the package outside the spine that an XHTML or SVG page links to (its a elements);
 * it lists the pages that link to it, and each page lists its articles. Every path is an entry
 * path of the container, as ContentReader reads it.
 */
public class ParsingTask extends BackgroundTask {
    private static final String OPF = "http://www.idpf.org/2007/opf";
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    private final String productPath;

    public ParsingTask(String productPath, DRPCommonActivity activity, TextDirection direction) {
        this.productPath = productPath;
    }

    @Override
    protected Message createMessage(int id) {
        return null;
    }

    @Override
    protected void doWork() throws IOException {
        Element rootfile = first(parse("META-INF/container.xml").getDocumentElement(), null, "rootfile");
        if (rootfile == null) {
            throw new IOException("No package in " + productPath);
        }
        String opfPath = rootfile.getAttribute("full-path");
        Element pkg = parse(opfPath).getDocumentElement();

        Map<String, Element> manifest = new HashMap<>();
        List<String> documents = new ArrayList<>();
        NodeList items = pkg.getElementsByTagNameNS(OPF, "item");
        String navPath = null;
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            manifest.put(item.getAttribute("id"), item);
            if (item.getAttribute("media-type").equals("application/xhtml+xml")) {
                documents.add(resolve(opfPath, item.getAttribute("href")));
            }
            if (item.getAttribute("properties").contains("nav")) {
                navPath = resolve(opfPath, item.getAttribute("href"));
            }
        }

        ArrayList<Page2> pages = new ArrayList<>();
        List<String> pagePaths = new ArrayList<>();
        NodeList spine = pkg.getElementsByTagNameNS(OPF, "itemref");
        for (int i = 0; i < spine.getLength(); i++) {
            Element item = manifest.get(((Element) spine.item(i)).getAttribute("idref"));
            if (item == null) {
                continue;
            }
            String pagePath = resolve(opfPath, item.getAttribute("href"));
            Page2 page = new Page2();
            page.setPageNumber(pages.size());
            page.setName(pagePath);
            // A bitmap entry is the page's image; an XHTML or SVG page names its image inside.
            String type = item.getAttribute("media-type");
            String image = type.startsWith("image/") && !type.equals("image/svg+xml") ? pagePath : pageImage(pagePath);
            page.setImageUrl(image);
            page.setThumbUrl(image);
            pages.add(page);
            pagePaths.add(pagePath);
        }
        // The articles, in the order the pages first link to them; a bitmap page links to none.
        ArrayList<Article> articles = new ArrayList<>();
        List<String> articlePaths = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            String pagePath = pagePaths.get(i);
            NodeList links = pagePath.equals(pages.get(i).getImageUrl()) ? null : parse(pagePath).getElementsByTagNameNS("*", "a");
            for (int j = 0; links != null && j < links.getLength(); j++) {
                Element link = (Element) links.item(j);
                String href = link.hasAttribute("href") ? link.getAttribute("href") : link.getAttributeNS("http://www.w3.org/1999/xlink", "href");
                String target = resolve(pagePath, href.split("#", 2)[0]);
                if (href.contains(":") || pagePaths.contains(target) || !documents.contains(target)) {
                    continue;
                }
                if (!articlePaths.contains(target)) {
                    articles.add(article(target));
                    articlePaths.add(target);
                }
                Article article = articles.get(articlePaths.indexOf(target));
                if (!article.getPages().contains(i)) {
                    article.getPages().add(i);
                    Page2.PageLink pageLink = pages.get(i).new PageLink(target);
                    pageLink.setIndex(articlePaths.indexOf(target));
                    pages.get(i).getArticles().add(pageLink);
                }
            }
        }

        send(934, metadata(pkg));
        send(932, articles);
        send(938, contents(navPath, pagePaths, pages));
        send(936, pages);
    }

    /** values: 0 title, 1 creator, 2 content type, 3 language, 4 layout, 5 orientation, 6 spread. */
    private ContentMetadata metadata(Element pkg) {
        ContentMetadata metadata = new ContentMetadata();
        metadata.values = new String[] {text(pkg, DC, "title"), text(pkg, DC, "creator"), text(pkg, DC, "type"),
                text(pkg, DC, "language"), property(pkg, "rendition:layout"), property(pkg, "rendition:orientation"),
                property(pkg, "rendition:spread")};
        return metadata;
    }

    /**
     * An article: its document's title (shown as its title and on its summary line) and its path
     * below OPS/, where the article view reads it.
     */
    private static Article article(String path) throws IOException {
        Article article = new Article();
        article.setTitle(text(parse(path).getDocumentElement(), null, "title"));
        article.setSummary(article.getTitle());
        article.setCreator(path.startsWith("OPS/") ? path.substring(4) : path);
        return article;
    }

    /** The entries of the navigation document's table of contents, each on the page it links to. */
    private TableOfContents contents(String navPath, List<String> pagePaths, List<Page2> pages) throws IOException {
        List<TableOfContents.ChapterEntry> entries = new ArrayList<>();
        if (navPath != null) {
            NodeList links = parse(navPath).getElementsByTagNameNS("*", "a");
            for (int i = 0; i < links.getLength(); i++) {
                Element link = (Element) links.item(i);
                String target = resolve(navPath, link.getAttribute("href").split("#", 2)[0]);
                int index = pagePaths.indexOf(target);
                if (index >= 0) {
                    entries.add(new TableOfContents.ChapterEntry(link.getTextContent().trim(), null,
                            pages.get(index).getThumbUrl(), index + 1));
                }
            }
        }
        return new TableOfContents(entries);
    }

    /** The image a page shows: its first img, or the first image of an svg. */
    private String pageImage(String pagePath) throws IOException {
        Element page = parse(pagePath).getDocumentElement();
        Element img = first(page, null, "img");
        if (img != null) {
            return resolve(pagePath, img.getAttribute("src"));
        }
        Element image = first(page, null, "image");
        if (image != null) {
            String href = image.getAttributeNS("http://www.w3.org/1999/xlink", "href");
            return resolve(pagePath, href.isEmpty() ? image.getAttribute("href") : href);
        }
        return null;
    }

    private void send(int what, Object value) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, value));
        }
    }

    private static Document parse(String path) throws IOException {
        try (InputStream in = ContentReader.getInstance().openInputStream(path)) {
            if (in == null) {
                throw new IOException("No entry " + path);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(in);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException("Bad XML in " + path, e);
        }
    }

    private static Element first(Element root, String namespace, String localName) {
        NodeList nodes = root.getElementsByTagNameNS(namespace == null ? "*" : namespace, localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element pkg, String namespace, String localName) {
        Element element = first(pkg, namespace, localName);
        return element == null ? null : element.getTextContent().trim();
    }

    private static String property(Element pkg, String name) {
        NodeList metas = pkg.getElementsByTagNameNS(OPF, "meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if (name.equals(meta.getAttribute("property"))) {
                return meta.getTextContent().trim();
            }
        }
        return null;
    }

    /** An href of the entry at base, as an entry path of the container ("../" steps resolved). */
    private static String resolve(String base, String href) {
        int slash = base.lastIndexOf('/');
        String path = slash < 0 ? href : base.substring(0, slash + 1) + href;
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }
}
