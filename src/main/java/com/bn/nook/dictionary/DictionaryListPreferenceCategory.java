/*
 * Lists every dictionary book as a selectable, downloadable row under one preference category, and
 * keeps those rows in step with the downloader and the lookup manager. Construction wires two
 * listeners and starts a background load of the book list. When the list arrives, one
 * DictionaryPreference per book is added, keyed by the book's path, and the download listener is
 * attached for those paths. Download events reach rows through that key. A row's radio selection
 * calls back here to make its book the lookup default, after which the old and new default rows
 * are redrawn.
 */
package com.bn.nook.dictionary;

import nook.data.AppContext;
import nook.data.Book;
import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.resources2.ColorRes;
import app.resources2.StringIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;

import java.util.HashSet;
import java.util.List;

public class DictionaryListPreferenceCategory extends PreferenceCategory {
  private final String logTag = "DictionaryListPreferenceCategory";
  private SelectionListener downloadListener;
  private DictionaryPreference.DictionarySelectListener selectListener;

  public DictionaryListPreferenceCategory(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Events arrive by book path, which is also each row's key, so findPreference maps them to
    // rows, and events for a path with no row are dropped. On DOWNLOAD_SUCCEEDED, updateState has
    // just enabled the radio, so setChecked(true) checks it and the row's change handler makes the
    // new book the default.
    downloadListener = new SelectionListener() {
      @Override
      public void onStateUpdate(String id, DownloadState state) {
        DictionaryPreference preference = (DictionaryPreference) findPreference(id);
        if (preference != null) {
          preference.updateState(state);
          if (state == DownloadState.DOWNLOAD_SUCCEEDED) {
            preference.setChecked(true);
          }
        }
      }

      @Override
      public void onCountChanged(String id, int count) {
        DictionaryPreference preference = (DictionaryPreference) findPreference(id);
        if (preference != null) {
          preference.updateProgress(count);
        }
      }
    };
    selectListener = new DictionaryPreference.DictionarySelectListener() {
      @Override
      public void onSelected(String dictId) {
        setDefaultDictionary(dictId);
      }
    };
    loadDictionaries();
  }

  /**
   * Wires the same listeners as the two-argument constructor, so the two constructors must stay in
   * step.
   */
  public DictionaryListPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    downloadListener = new SelectionListener() {
      @Override
      public void onStateUpdate(String id, DownloadState state) {
        DictionaryPreference preference = (DictionaryPreference) findPreference(id);
        if (preference != null) {
          preference.updateState(state);
          if (state == DownloadState.DOWNLOAD_SUCCEEDED) {
            preference.setChecked(true);
          }
        }
      }

      @Override
      public void onCountChanged(String id, int count) {
        DictionaryPreference preference = (DictionaryPreference) findPreference(id);
        if (preference != null) {
          preference.updateProgress(count);
        }
      }
    };
    selectListener = new DictionaryPreference.DictionarySelectListener() {
      @Override
      public void onSelected(String dictId) {
        setDefaultDictionary(dictId);
      }
    };
    loadDictionaries();
  }

  /**
   * Selecting the current default does nothing. Otherwise, the old default's path is read before
   * addWord switches the lookup book, so both rows can still be found and redrawn to move the
   * radio check.
   */
  private void setDefaultDictionary(String dictId) {
    Context context = getContext().getApplicationContext();
    if (!(context instanceof AppContext.ContextHolder)) {
      throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
    }
    AppContext ctx = ((AppContext.ContextHolder) context).getNookCoreContext();
    Book currentDict = ctx.getLookupManager().getBook();
    if (currentDict.getPath().equals(dictId)) {
      return;
    }
    DictionaryPreference previous = (DictionaryPreference) findPreference(currentDict.getPath());
    DictionaryPreference selected = (DictionaryPreference) findPreference(dictId);
    Log.d(logTag, "Setting dictionary as default: " + dictId);
    ctx.getLookupManager().addWord(dictId);
    if (previous != null) {
      previous.refreshView();
    }
    if (selected != null) {
      selected.refreshView();
    }
  }

  private void loadDictionaries() {
    // The book list is fetched off the main thread, and the download listener is attached only
    // after the rows exist.
    new DownloadDictionaryInfoTask().execute((Void) null);
  }

  @Override
  public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    ((TextView) holder.findViewById(android.R.id.title)).setTextColor(getContext().getColor(ColorRes.nook_v5_primary_color_13));
  }

  private class DownloadDictionaryInfoTask extends AsyncTask<Void, Void, List<Book>> {
    private final String taskTag = "DownloadDictionaryInfoTask";

    private DownloadDictionaryInfoTask() {}

    @Override
    protected List<Book> doInBackground(Void... v) {
      Context context = getContext().getApplicationContext();
      // If the application cannot supply the core context, this throws on the background thread.
      // onPostExecute relies on this check and casts without repeating it.
      if (!(context instanceof AppContext.ContextHolder)) {
        throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
      }
      return ((AppContext.ContextHolder) context).getNookCoreContext().getFontStore().getAllBooks();
    }

    @Override
    protected void onPostExecute(List<Book> books) {
      Context context = getContext().getApplicationContext();
      AppContext ctx = ((AppContext.ContextHolder) context).getNookCoreContext();
      HashSet<String> bookIds = new HashSet<>();
      // When there are no books and initial sync is still pending, a toast is shown and the
      // downloader is never attached. An empty list after sync has completed still attaches, with
      // no ids.
      if (books.isEmpty() && !NookSystemUtils.isInitialSyncCompleted(DictionaryListPreferenceCategory.this.getContext())) {
        Toast.makeText(DictionaryListPreferenceCategory.this.getContext(), DictionaryListPreferenceCategory.this.getContext().getString(StringIds.dictionary_unavailable), Toast.LENGTH_LONG).show();
        return;
      }
      for (Book dictionary : books) {
        Preference preference = new DictionaryPreference(DictionaryListPreferenceCategory.this.getContext(), dictionary, selectListener);
        preference.setKey(dictionary.getPath());
        addPreference(preference);
        bookIds.add(dictionary.getPath());
      }
      // The ids are the same paths used as row keys, so every id the listener follows can resolve
      // to a row.
      downloadListener.setIds(bookIds.toArray(new String[0]));
      ctx.getDownloader().attach(DictionaryListPreferenceCategory.this.getContext(), downloadListener);
    }
  }
}
