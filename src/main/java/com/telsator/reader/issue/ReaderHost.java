package com.telsator.reader.issue;

import android.view.View;

import com.telsator.reader.gui.ReaderView;
import com.telsator.util.ScreenOrientation;

/**
 * The host of the reader, giving access to its views and settings.
 * 
 *
 */
public interface ReaderHost {
  void setLocked(boolean lock);

  ScreenOrientation getReaderSettings();

  ReaderView getReaderView();

  View getPageContainer();
}
