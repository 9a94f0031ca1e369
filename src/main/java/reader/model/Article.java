/*
 * Holds an article's name, creator, description, summary and title, all set after construction,
 * plus a list of page entries; toString shows the name, summary and title.
 */
package reader.model;

import java.util.ArrayList;
import java.util.List;

public class Article {

    private String
            articleName,
            creator,
            description,
            summary,
            title;

    private List pages = new ArrayList();

    public String getCreator() {
        return this.creator;
    }

    /**
     * Returns the live list, which has no setter, so callers fill it through this reference; it
     * starts empty, not null.
     */
    public List<Integer> getPages() {
        return pages;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArticleName() {
        return this.articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toString() { return " Article " + articleName + " Summary " + summary + " title " +title; }


}
