/*
 * Holds one group of an audiobook's download items together with its title, position and download
 * state, and exposes them through the ItemGroup interface. Every section reports itself as
 * selectable. getItems and getItemList return the same list, held by reference, and the status is
 * the only field that can change after construction.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import app.library.model.Audiobook;
import app.library.model.DownloadItem;
import app.library.model.DownloadState;
import groups.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSection implements ItemGroup<DownloadItem> {
    private int position;
    private Audiobook book;
    private String title;
    private DownloadState status;
    private ArrayList items;

    public BookmarkSection(Audiobook book, int position, String title, DownloadState status, ArrayList<DownloadItem> items) {
        this.position = position;
        this.title = title;
        this.status = status;
        this.items = items;
        this.book = book;
    }

    @Override
    public List<DownloadItem> getItems() {
        return items;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public ArrayList<DownloadItem> getItemList() {
        return items;
    }

    public DownloadState getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public Audiobook getBook() {
        return book;
    }

    public void setStatus(DownloadState state) {
        status = state;
    }
}
