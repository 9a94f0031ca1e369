/*
 * Holds one lookup record in final fields, each set once by the constructor and exposed through
 * the nook.data.LookupEntry getters. createWithTerm builds an entry that carries only a term.
 */
package com.bn.nook.dictionary;

/**
 * An immutable lookup entry whose getters map to differently named fields. getWordKey returns ean,
 * getLanguage returns startLoc, getDefinition returns wordContext, getPronunciation returns term,
 * getSource returns endLoc, getCount returns pageNumber and getFlags returns bookDna.
 */
public class LookupEntry implements nook.data.LookupEntry {

    private final String ean;
    private final long time;
    private final String title;
    private final String startLoc;
    private final String endLoc;
    private final String term;
    private final String wordContext;
    private final int pageNumber;
    private final int bookDna;

    public LookupEntry(String ean, String title, String startLoc, String endLoc, String term,
                       String wordContext, int pageNumber, int bookDna, long time) {
        this.ean = ean;
        this.title = title;
        this.startLoc = startLoc;
        this.endLoc = endLoc;
        // The term is trimmed when stored, so getPronunciation returns "  word " as "word". A null
        // term throws NullPointerException here, including when it comes through createWithTerm.
        this.term = term.trim();
        this.wordContext = wordContext;
        this.pageNumber = pageNumber;
        this.bookDna = bookDna;
        this.time = time;
    }

    public static nook.data.LookupEntry createWithTerm(String term) {
        // Every other field is null or zero, so getWordKey, getLanguage, getDefinition, getTitle
        // and getSource return null, and getCount, getFlags and getTimestamp return 0.
        return new LookupEntry(null, null, null, null, term, null, 0, 0, 0L);
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    @Override
    public int getCount() {
        return pageNumber;
    }

    @Override
    public String toString() {
        return "mEan=" + ean + ", mTitle=" + title + "mStartLoc=" + startLoc + ", mEndLoc=" + endLoc
                + ", mTerm=" + term + ", mWordContext=" + wordContext
                + ", mPageNumber=" + pageNumber + ", mBookDna=" + bookDna + ", mTime=" + time;
    }

    @Override
    public String getWordKey() {
        return ean;
    }

    @Override
    public String getLanguage() {
        return startLoc;
    }

    @Override
    public String getDefinition() {
        return wordContext;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPronunciation() {
        return term;
    }

    @Override
    public String getSource() {
        return endLoc;
    }

    @Override
    public int getFlags() {
        return bookDna;
    }

}
