/*
 * Renders one dictionary as a row holding a radio button for choosing the lookup default, the file
 * size, a progress bar and a clickable action link that downloads, cancels or deletes. View fields
 * are filled only in onBindViewHolder, so update methods check them for null. Redraws go through
 * updateState, which derives the label, the radio state and the progress visibility from the
 * DownloadState and from whether the lookup manager already holds the book. Link clicks pass
 * through a confirmation dialog before the downloader or lookup manager is called, and checking
 * the radio reports the book's path to the owning list's select listener.
 */
package com.bn.nook.dictionary;

import nook.data.AppContext;
import nook.data.Book;
import nook.data.DownloadState;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.annotations2.BookFiles;
import app.resources2.ColorRes;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.lorvoro.view.NookAlertDialog;

public class DictionaryPreference extends Preference implements CompoundButton.OnCheckedChangeListener {
  private AppContext coreContext;
  private Book dictionary;
  private DictionarySelectListener listener;
  /**
   * These view references stay null until the row is first bound.
   */
  private RadioButton radioButton;
  private TextView descriptionView;
  private TextView actionView;
  private ProgressBar progressBar;
  /**
   * Formatted once, in the constructor, from the book's file length.
   */
  private CharSequence sizeText;
  private DownloadState state;
  /**
   * Holds the last reported count, which is reused whenever the row is redrawn during a download.
   */
  private int progress = 0;

  public DictionaryPreference(Context context, Book dictionary, DictionarySelectListener listener) {
    super(context);
    if (!(getContext().getApplicationContext() instanceof AppContext.ContextHolder)) {
      throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
    }
    this.dictionary = dictionary;
    this.listener = listener;
    this.coreContext = ((AppContext.ContextHolder) getContext().getApplicationContext()).getNookCoreContext();
    // The Book is cast to ProductModel to read its length, so every dictionary passed in must be
    // one.
    sizeText = Formatter.formatFileSize(context, ((ProductModel) this.dictionary).getFileLength());
    state = DownloadState.STATE_UNKNOWN;
    setLayoutResource(LayoutRes2.dictionary_select_list_item);
  }

  /**
   * Clicks are ignored while a download is only requested, and cancel it while it is downloading.
   * Otherwise, a removable book gets the delete dialog and any other book gets the download
   * dialog.
   */
  private ClickableSpan actionSpan = new ClickableSpan() {
    @Override
    public void onClick(View v) {
      if (state == DownloadState.DOWNLOAD_REQUESTED) {
        return;
      }
      if (state == DownloadState.DOWNLOADING) {
        cancelDownloadTask();
      } else {
        if (isRemovable(state)) {
          showConfirmationDialog(DictionaryAction.REMOVE);
        } else {
          showConfirmationDialog(DictionaryAction.DOWNLOAD);
        }
      }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
      tp.setColor(getContext().getResources().getColor(ColorRes.dictionary_link));
      tp.setUnderlineText(true);
    }
  };

  private void cancelDownloadTask() {
    coreContext.getDownloader().removeBook(getContext(), dictionary.getPath());
  }

  /**
   * The state is passed in so that updateState can judge the state it is about to apply rather
   * than the one stored.
   */
  private boolean isRemovable(DownloadState state) {
    return (coreContext.getLookupManager().hasWord(dictionary.getPath()) && state != DownloadState.DELETED);
 }

  private void startDownloadTask() {
    coreContext.getDownloader().downloadBook(getContext(), dictionary, "DICT");
  }

  /**
   * A download dialog has no title and shows the download message, while a removal dialog adds a
   * warning title and shows the delete message. Both messages receive the book title through
   * String.format. The chosen action is bound to the negative button labelled OK, and the positive
   * button labelled Cancel only dismisses the dialog.
   */
  private void showConfirmationDialog(DictionaryAction action) {
    Resources resources = getContext().getResources();
    String title = null, message = resources.getString(StringIds.dictionary_download_confirm);
    DialogInterface.OnClickListener listener = downloadConfirmListener;
    if (action != DictionaryAction.DOWNLOAD) {
      title = resources.getString(StringIds.warning);
      message = resources.getString(StringIds.dictionary_delete_confirm);
      listener = deleteListener;
    }
    message = String.format(message, dictionary.getTitle());
    new NookAlertDialog.Builder(getContext())
            .setTitle4(title)
            .setMessage2(message)
            .setNegativeButton(resources.getString(android.R.string.ok), listener)
            .setPositiveButton(resources.getString(android.R.string.cancel), null)
            .create()
            .show();
  }

  public void refreshView() {
    updateState(state);
  }

  /**
   * Before the row is bound, the count is dropped and the state is left unchanged. Once bound, the
   * row is marked DOWNLOADING and redrawn.
   */
  public void updateProgress(int count) {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(count);
      progress = count;
      state = DownloadState.DOWNLOADING;
      refreshView();
    }
  }

  /**
   * removable is computed from the incoming state before this.state is overwritten. For example,
   * DELETED gives removable false, so the label reads Download and the radio is hidden and
   * disabled. DOWNLOADING shows Cancel together with the saved progress.
   */
  public void updateState(DownloadState state) {
    SpannableStringBuilder actionBuilder = new SpannableStringBuilder();
    Book currentDict = coreContext.getLookupManager().getBook();
    boolean removable = isRemovable(state);
    boolean isSelected = dictionary.getPath().equals(currentDict.getPath());
    this.state = state;
    if (radioButton != null) {
      radioButton.setChecked(isSelected);
    }
    String label = (state == DownloadState.DOWNLOADING ?
            getContext().getString(StringIds.dictionary_btn_cancel) :
            getContext().getString(removable ? StringIds.dictionary_btn_delete : StringIds.dictionary_btn_download));
    int start = actionBuilder.length();
    actionBuilder.append(label);
    // The span covers the whole label, so the entire text is the link, and the LinkMovementMethod
    // set below makes it clickable.
    actionBuilder.setSpan(actionSpan, start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A finished download enables and shows the radio even when the lookup manager does not yet
    // hold the book.
    if (state == DownloadState.DOWNLOAD_SUCCEEDED) {
      if (radioButton != null) {
        radioButton.setEnabled(true);
        radioButton.setVisibility(View.VISIBLE);
      }
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    } else if (state == DownloadState.DOWNLOADING) {
      if (radioButton != null) {
        radioButton.setEnabled(removable);
        radioButton.setVisibility(removable ? View.VISIBLE : View.INVISIBLE);
      }
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
      }
    } else {
      if (radioButton != null) {
        radioButton.setEnabled(removable);
        radioButton.setVisibility(removable ? View.VISIBLE : View.INVISIBLE);
      }
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    }
    if (descriptionView != null) {
      descriptionView.setText(sizeText);
    }
    if (actionView != null) {
      actionView.setText(actionBuilder, TextView.BufferType.SPANNABLE);
      actionView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    View itemView = holder.itemView;
    radioButton = (RadioButton) itemView.findViewById(ViewIds.dictionary_select_radio_btn);
    descriptionView = (TextView) itemView.findViewById(ViewIds.dictionary_desc);
    actionView = (TextView) itemView.findViewById(ViewIds.action);
    progressBar =  (ProgressBar) itemView.findViewById(ViewIds.dictionary_progress);
    ((TextView) itemView.findViewById(ViewIds.dictionary_name)).setText(dictionary.getTitle());
    // The listener is set before refreshView, so the setChecked call inside updateState can fire
    // onCheckedChanged(true) for the current default. The list then ignores it, because that path
    // is already the lookup book.
    radioButton.setOnCheckedChangeListener(this);
    refreshView();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      listener.onSelected(dictionary.getPath());
    }
  }

  /**
   * Checking is refused while the radio is disabled, but unchecking always goes through. Checking
   * an enabled radio fires onCheckedChanged and so makes this book the default.
   */
  public void setChecked(boolean isChecked) {
    if (radioButton != null) {
      if (radioButton.isEnabled() || !isChecked) {
        radioButton.setChecked(isChecked);
      }
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (radioButton != null) {
      radioButton.setEnabled(enabled);
    }
  }

  protected interface DictionarySelectListener {
    public void onSelected(String dictId);
  }

  private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // BookFiles.beforeDelete runs before the book leaves the lookup manager. The row then
        // redraws as DELETED, so its link offers Download again.
        BookFiles.beforeDelete();
        coreContext.getLookupManager().removeWord(dictionary.getPath());
        updateState(DownloadState.DELETED);
      }
  };

  private DialogInterface.OnClickListener downloadConfirmListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Requests the download under the tag DICT. Progress and state arrive later through the
        // list's download listener.
        startDownloadTask();
      }
  };

  private enum DictionaryAction {
    DOWNLOAD, REMOVE
  }
}
