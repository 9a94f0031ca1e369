package com.telsator.reader.issue;

import com.telsator.reader.gui.VerticalViewHolder;

/** Told by the ArticleListAdapter when it has made the inner holder of an article. */
public interface HolderInitializer {

    void onViewHolderBound(VerticalViewHolder innerHolder);
}
