/*
 * Copies the rows of one named source's results into a suggestion collector as CursorSearchResult
 * entries that all share that source's cursor.
 */
package com.lorvoro.lib.search;

public class ShortcutSuggestionAppender implements SuggestionPromoter {
    private final String sourceName;

    public ShortcutSuggestionAppender(String sourceName) {
        this.sourceName = sourceName;
    }

    private void appendRows(SearchResultCursor results, int limit,
                                 SuggestionCollector suggestions) {
        if (results == null) return;

        int count = results.getCount();
        for (int i = 0; i < count; i++) {
            // The limit caps the collector's total, not the rows added here: with limit 5 and 3
            // suggestions already collected, only rows 0 and 1 are added.
            if (suggestions.getCount() >= limit) break;

            results.moveTo(i);
            suggestions.add(new CursorSearchResult(results, i));
        }
    }

    @Override
    public void appendTo(SearchSuggestions promotedSuggestions, int limit, SuggestionCollector suggestions) {
        SearchResultCursor cursor = promotedSuggestions.getSourceResults(sourceName);
        appendRows(cursor, limit, suggestions);
    }
}
