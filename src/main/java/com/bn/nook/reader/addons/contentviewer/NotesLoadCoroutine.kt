/*
 * Fetches the reader's annotation list through its lookup-words manager as a copy-on-write list.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.util.ReaderHelper
import model.Note
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun notesLoadCoroutine(host: AddOnContentViewer): CopyOnWriteArrayList<Note> =
    ReaderHelper.getAnnotationsList(host.addOnManager.readerActivity.lookupWordsManager)
