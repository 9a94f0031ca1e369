/*
 * A plain holder for an article's id, title, summary, category, author and list of page numbers,
 * filled in through setters.
 */
package reader.content;

import java.util.ArrayList;
import java.util.List;

public class Article {
	/**
	 * Stays null until setArticleId is called, so getPath returns null before then.
	 */
	private String articleId = null;
	private String summary;
	private String title;
	private String category;
	private String author;
	/**
	 * Created empty and never replaced; getPageNumbers returns this same list, so callers add page
	 * numbers through it.
	 */
	private List pageNumbers = new ArrayList();
	
	
	
	public String getCategory() {
		return this.category;
	}

	public List<Integer> getPageNumbers() {
		return this.pageNumbers;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getSummary() {
		return this.summary;
	}

	public String getTitle() {
		return this.title;
	}

	/** Where the article's page lies in the package (its id is that path). */
	public String getPath() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String toString() {
		// Leaves out the category, author and page numbers.
		return " Article " + articleId + " Summary " + summary + " title " + title;
	}
}
