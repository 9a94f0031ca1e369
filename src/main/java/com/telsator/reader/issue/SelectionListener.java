package com.telsator.reader.issue;

/** Told by the ArticleListAdapter when another article is selected (previousPosition -1: none was). */
public interface SelectionListener {

    void onArticlePageSelected(int position, int previousPosition);
}
