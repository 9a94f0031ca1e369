/*
 * Holds a parsed newspaper: publication name, date, masthead path and an ordered list of sections,
 * each holding Article objects with their text fields and archive paths.
 */
package com.lorvoro.lib.newspaper;

import android.text.Spanned;

import java.util.List;

/**
 * The data structure for the newspaper.
 */
public class Newspaper {

  private String date;
  private Spanned publication;
  private String path;
  private List sections;
  private String mastheadPath;
  private boolean isReplica;

  public String getDate() {
    return date;
  }

  public String getMastheadPath() {
    return mastheadPath;
  }

  /**
   * Scans the sections in order and returns the index of the first one holding an article whose
   * path equals articlePath, or -1 if there is none. The sections must already be set, and the
   * match is exact, so articlePath must use the same encoded form the loader stored.
   */
  public int findSectionIndex(String articlePath) {
    for (int i = 0; i < sections.size(); i++) {
      for (Article article : (List<Article>) ((Section) sections.get(i)).articles) {
        if (article.path.equals(articlePath)) {
          return i;
        }
      }
    }
    return -1;
  }

  public List<Section> getSections() {
    return sections;
  }

  protected void setDate(String date) {
    this.date = date;
  }

  public void setReplica(boolean replica) {
    this.isReplica = replica;
  }

  protected void setPath(String path) {
    this.path = path;
  }

  protected void setMastheadPath(String mastheadPath) {
    this.mastheadPath = mastheadPath;
  }

  protected void setPublication(Spanned publication) {
    this.publication = publication;
  }

  protected void setSections(List<Section> sections) {
    this.sections = sections;
  }

  public static class Section {

    public Spanned title;
    public String path;
    public List articles;

    @Override
    public String toString() {
      if (title != null) {
        return title.toString();
      }
      return super.toString();
    }

    public Section() {
    }
  }

  public static class Article {

    public Spanned headline;
    public Spanned byline;
    public Spanned imageCredit;
    public Spanned summary;
    public String imagePath;
    public String path;

    @Override
    public String toString() {
      return headline.toString();
    }

    public Article() {
    }
  }

  public Newspaper() {
  }

  /**
   * Writes publication, date and path, then a divider, then one tab-indented line per section.
   * Each section line comes from Section.toString, which falls back to the default object string
   * when the title is null.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(publication);
    sb.append("\n");
    sb.append(date);
    sb.append("\n");
    sb.append(path);
    sb.append("\n");
    sb.append("--------------------------");
    sb.append("\n");
    for (int i = 0; i < sections.size(); i++) {
      sb.append("\t");
      sb.append(sections.get(i));
      sb.append("\n");
    }
    return sb.toString();
  }

}
