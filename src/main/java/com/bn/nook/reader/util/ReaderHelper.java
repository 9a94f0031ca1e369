/*
 * Collects static helpers that the reader activity calls to launch screens, show and persist note
 * edits, build the lookup word, note and bookmark lists, lay out margins and columns, and turn
 * book-open failures into error screens. Most helpers read or drive the shared engine object
 * returned by ReaderActivity.getSettings() and the ReadingProgress singleton, so they assume a
 * book has been opened. The note dialog routes its buttons through the private handlers near the
 * end, which report back through NoteActionListener. writeUnsavedAnnotation and
 * readUnsavedAnnotation share one private file layout, and setNativeMargins hands its margins to a
 * background thread that applies them.
 */
package com.bn.nook.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.ui.highlight.AddEditNoteActivity;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources5.AnimResources;
import app.resources3.ArrayResources;
import app.resources3.BoolResources;
import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import app.resources3.IntegerResources;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;
import app.resources3.StyleIds;
import app.resources2.StringIds;

import app.status.StatusException;
import app.reader.Chapter2;
import app.reader.ReadingProgress;
import app.reader.DisplayUtil;
import app.support.FileUtils2;
import packages.AppPackages;

import nook.data.LookupEntry;
import nook.data.DocumentEngine;

import reader.annotation.Annotation2;
import reader.annotation.BookmarkData;
import reader.annotation.UgcTasks;

import model.Note;
import model.Bookmark;
import model.LookupWord;

import reader.content.AnnotationView;
import reader.content.UserPreferences;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Declared abstract and made only of static members plus one nested interface, so callers never
 * create an instance.
 */
public abstract class ReaderHelper {

    /**
     * Starts the activity for the library action string through the reader application context.
     * NEW_TASK is added because that context need not be an activity, and CLEAR_TOP with
     * BROUGHT_TO_FRONT reuse a running instance. Any failure, such as no activity handling the
     * action, is swallowed and logged only in debug builds.
     */
    public static void openLibrary() {
        try {
            Intent intent = new Intent("com.encore.intent.action.library");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ReaderApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                Log.v("ReaderHelper", e.getMessage());
            }
        }
    }

    /**
     * Picks one of two getOffset calls: when z is true and z2 false, only str2 is needed and str
     * is passed as null; otherwise both strings must be non-null. Only a result of 0 returns
     * getFileName(). With z false and str null no call is made, number stays -1, and null is
     * returned. The log line records only whether the strings are present, never their values.
     */
    public static String getDrmHashFromUserCreds(boolean z, boolean z2, String str, String str2) {
        Log.d("ReaderHelper", "getDrmHashFromUserCreds: isPDF = " + z + ", isEncrypted = " + z2 + ", hasUserName = " + (str != null) + ", hasCC = " + (str2 != null));
        int number = -1;
        if (z && !z2 && str2 != null) {
            number = ReaderActivity.getSettings().getOffset(null, str2);
            Log.d("ReaderHelper", "getDrmHashFromUserCreds: hashStat = " + number);
        } else if (str != null && str2 != null) {
            number = ReaderActivity.getSettings().getOffset(str, str2);
        }
        if (number == 0) {
            Log.d("ReaderHelper", "getDrmHashFromUserCreds hashStat zero");
            return ReaderActivity.getSettings().getFileName();
        }
        return null;
    }

    /**
     * Keeps a history file of recently dumped image paths, oldest first, and makes sure the
     * requested image exists on disk. Without a history file the image is dumped and the history
     * becomes just this path. With one, an already listed path is moved to the end without dumping
     * again, while a new path is appended, evicting and deleting the oldest file once five are
     * listed, and then dumped. The resulting list is written back to the history file at the end.
     */
    public static void dumpImageFile(String imagePath) {
        List<String> imageFiles;
        if (!FileUtils2.fileExists(ReaderCommonUIUtils.imageOpenHistoryPath)) {
            if (DebugFlags.DEBUG) {
                Log.d("ReaderHelper", "dumping image file: " + imagePath);
            }
            File file = new File(imagePath);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                // Creates the missing directories first so the dump has somewhere to write the
                // file.
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Calls dumpImage up to six times and stops as soon as the file shows up. If it
                // never appears, the path is still recorded in the history below.
                for (int i = 0; i < 6; i++) {
                    ReaderActivity.getSettings().dumpImage();
                    if (file.exists()) {
                        break;
                    }
                    if (DebugFlags.DEBUG) {
                        Log.d("ReaderHelper", "image files: " + imagePath + " not found trying again");
                    }
                }
            }
            imageFiles = new ArrayList<>();
            imageFiles.add(imagePath);
        } else {
            imageFiles = null;
            try {
                imageFiles = FileUtils2.readLines(ReaderCommonUIUtils.imageOpenHistoryPath);
                boolean notListed = true;
                int listedIndex = -1;
                // The loop does not break, so when a path is listed twice the last matching index
                // is the one moved.
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (imageFiles.get(i).equalsIgnoreCase(imagePath)) {
                        notListed = false;
                        listedIndex = i;
                    }
                }
                if (notListed) {
                    // at most five dumped images are kept, the oldest one is deleted
                    if (imageFiles.size() >= 5) {
                        // Index 0 holds the oldest path because every path added in this method
                        // goes to the end of the list.
                        String oldestFile = imageFiles.get(0);
                        imageFiles.remove(0);
                        imageFiles.add(imagePath);
                        if (DebugFlags.DEBUG) {
                            Log.d("ReaderHelper", "deleting image files: " + oldestFile);
                        }
                        FileUtils2.deleteFile(new File(oldestFile));
                    } else {
                        imageFiles.add(imagePath);
                    }
                    if (DebugFlags.DEBUG) {
                        Log.d("ReaderHelper", "dumping image files: " + imagePath);
                    }
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        for (int i = 0; i < 6; i++) {
                            ReaderActivity.getSettings().dumpImage();
                            if (file.exists()) {
                                break;
                            }
                            if (DebugFlags.DEBUG) {
                                Log.d("ReaderHelper", "image files: " + imagePath + " not found trying again2");
                            }
                        }
                    }
                } else {
                    // Moving the existing entry to the end marks it as the most recent, so it is
                    // the last candidate for eviction.
                    imageFiles.remove(listedIndex);
                    imageFiles.add(imagePath);
                }
            } catch (IOException e) {
                if (DebugFlags.DEBUG) {
                    Log.d("ReaderHelper", e.getMessage());
                }
            }
        }
        try {
            FileUtils2.writeLines(ReaderCommonUIUtils.imageOpenHistoryPath, false, imageFiles);
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                Log.d("ReaderHelper", e.getMessage());
            }
        }
    }

    /**
     * region must hold at least four values: the start point in region[0] and region[1] and the
     * end point in region[2] and region[3]. The regex drops any run of two or more whitespace
     * characters lying between two word boundaries, so "foo   bar" becomes "foobar" while "foo
     * bar" is kept. A null result from joinStrings is returned as null.
     */
    public static String getTextFromRegion(double[] region) {
        String text = ReaderActivity.getSettings().joinStrings(ReaderActivity.getSettings().getPointInfo(region[0], region[1]), ReaderActivity.getSettings().getPointInfo(region[2], region[3]));
        return text != null ? text.replaceAll("\\b\\s{2,}\\b", "") : text;
    }

    /**
     * Null or empty text is returned unchanged. Otherwise the text is trimmed, tabs become spaces,
     * runs of three or more line breaks shrink to two copies of the last break character, and runs
     * of spaces shrink to one. Example: "a\t\tb\n\n\n\nc" becomes "a  b\n\nc" and then "a b\n\nc".
     */
    public static String getTrimmedTextFromRegion(double[] region) {
        String text = ReaderActivity.getSettings().joinStrings(ReaderActivity.getSettings().getPointInfo(region[0], region[1]), ReaderActivity.getSettings().getPointInfo(region[2], region[3]));
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.trim().replace("\t", " ").replaceAll("(\\n|\\r){3,}", "$1$1").replaceAll("[ ]{2,}", " ");
    }

    /**
     * Converts the lookup entries of ugcTasks into LookupWord rows numbered from 0 in list order.
     * A null list gives an empty result. The iteration runs while holding ugcTasks.lookupLock, so
     * other code that locks it cannot change the entries mid-loop.
     */
    public static ArrayList<LookupWord> getLookupWordsList(UgcTasks ugcTasks) {
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "getLookupWordsList");
        }
        ArrayList<LookupWord> arrayList = new ArrayList<>();
        if (ugcTasks.getLookupWordList() == null) {
            return arrayList;
        }
        if (ugcTasks.getLookupWordList().size() > 0) {
            synchronized (ugcTasks.lookupLock) {
                Log.d("ReaderHelper", "performLookup: getLookupWordsList synchronized start");
                int i = 0;
                int pageNumber;
                for (LookupEntry lookupEntry : ugcTasks.getLookupWordList()) {
                    String timestamp;
                    String definition = lookupEntry.getDefinition();
                    // Only positive timestamps are formatted; zero or negative ones show as an
                    // empty string.
                    if (lookupEntry.getTimestamp() <= 0) {
                        timestamp = "";
                    } else {
                        timestamp = UgcTasks.formatTimestamp(lookupEntry.getTimestamp());
                    }
                    if (definition == null) {
                        definition = "";
                    }
                    // The definition is cut to 500 characters before whitespace is collapsed, so a
                    // 600 character definition keeps its first 500, may shrink further after
                    // collapsing, and then gets "..." appended. An empty or blank definition stays
                    // empty, with no "...".
                    if (definition.length() > 500) {
                        definition = definition.substring(0, 500);
                    }
                    definition = definition.trim().replaceAll("\\s+", " ");
                    if (definition.length() > 0) {
                        definition = definition + "...";
                    }
                    String pageCount;
                    // With page labels, the entry count is treated as a one-based page, so count 5
                    // shows the label at index 4; without them the count itself is shown, as "5".
                    // Both branches keep the raw count as pageNumber.
                    if (ReadingProgress.getInstance().hasPageLabels()) {
                        pageNumber = lookupEntry.getCount();
                        pageCount = ReaderActivity.getSettings().getNameAt(pageNumber - 1);
                    } else {
                        pageNumber = lookupEntry.getCount();
                        pageCount = Integer.toString(lookupEntry.getCount());
                    }
                    LookupWord lookupWord = new LookupWord(i,lookupEntry.getPronunciation(),pageCount,pageNumber,timestamp,definition);
                    i += 1;
                    arrayList.add(lookupWord);
                }
                Log.d("ReaderHelper", "performLookup: getLookupWordsList synchronized end");
            }
        } else {
            arrayList.clear();
        }
        return arrayList;
    }

    /**
     * Builds the note icon view for an annotation from the engine position of its start and end
     * locations, where position[0] is x and position[1] is y. Returns null when no position exists
     * and no fallback is asked for. The icon is raised by note_icon_y_offset pixels above the y
     * position.
     */
    public static AnnotationView getNoteIcon(ReaderActivity readerActivity, Annotation2 UGCAnnotation, boolean useFallbackPosition) {

        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "getNoteIcon: " + UGCAnnotation);
        }
        double[] position = ReaderActivity.getSettings().getValues(UGCAnnotation.getStartLocation(), UGCAnnotation.getEndLocation());
        // When no position is found and useFallbackPosition is set, the icon falls back to x 0 and
        // y equal to the offset, so its final y offset is 0.
        if (position == null && useFallbackPosition) {
            position = new double[] { 0.0, (double) readerActivity.getResources().getDimensionPixelSize(Dimensions.note_icon_y_offset) };
        }
        if (position == null) {
            return null;
        }
        // The y position is cut to an int before the offset is subtracted, so 120.7 with an offset
        // of 20 gives 100.
        int n = (int) position[1];
        int dimensionPixelSize = readerActivity.getResources().getDimensionPixelSize(Dimensions.note_icon_y_offset);
        AnnotationView annotationView = new AnnotationView(readerActivity);
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "getNoteIcon: index = " + UGCAnnotation.getIndex() + ", position = (" + position[0] + ", " + position[1] + "), yOffset = " + dimensionPixelSize);
        }
        annotationView.setPadding(0, 0, 0, 0);
        annotationView.setImageResource(DrawableIds.note_icon_nav);
        annotationView.setId(UGCAnnotation.getIndex());
        annotationView.setAnnotation(UGCAnnotation);
        // Both measure specs are 0, which is an UNSPECIFIED spec, so the view measures to its own
        // preferred size.
        annotationView.measure(0, 0);
        annotationView.setXOffset((int) position[0]);
        // Shifts the icon right by half of getChapterCount(), using integer division, when the
        // settings are ready and the int value read for the start location minus one is odd. A
        // value of 4 gives 3, which shifts the icon; a value of 3 gives 2, which does not.
        if (ReaderActivity.getSettings().isReady() && ((int) ReaderActivity.getSettings().getDoubleSetting(UGCAnnotation.getStartLocation()) - 1) % 2 != 0) {
            annotationView.setXOffset(annotationView.getXOffset() + readerActivity.getChapterCount() / 2);
        }
        annotationView.setYOffset(n - dimensionPixelSize);
        return annotationView;
    }

    /**
     * Records the column mode label in analytics, then decides. Mode 1 uses two columns only in
     * landscape, mode 2 never does, and any other mode is automatic. Portrait gives false in every
     * mode. maxWidth is used only to look up the font size id in the automatic case.
     */
    public static boolean shouldUseTwoColumns(ReaderActivity readerActivity, double maxWidth, long profileId) {
        boolean shouldUseTwoColumns = false;
        switch (DisplayUtil.getColumnMode(readerActivity, profileId)) {
            case 1:
                AnalyticsManager.getInstance().contentConsumedData.mColumnMode = "Two";
                shouldUseTwoColumns = readerActivity.isLandscape();
                break;
            case 2:
                AnalyticsManager.getInstance().contentConsumedData.mColumnMode = "One";
                shouldUseTwoColumns = false;
                break;
            default:
                AnalyticsManager.getInstance().contentConsumedData.mColumnMode = "Auto";
                if (ReadingProgress.getInstance().hasPageLabels()) {
                    shouldUseTwoColumns = readerActivity.isLandscape();
                } else {
                    // In the automatic case without page labels the font size id must be small
                    // enough: at most 2 when the one-column resource is true, otherwise at most
                    // FONT_SIZES.size() minus 2. With eight font sizes and the resource false, id
                    // 6 gives two columns and id 7 gives one.
                    boolean oneColumnPref = readerActivity.getResources().getBoolean(BoolResources.reader_general_one_column);
                    int fontSizeId = ReaderCommonUIUtils.getFontSizeId(maxWidth);
                    if (readerActivity.isLandscape() && ((oneColumnPref && fontSizeId <= 2) || (!oneColumnPref && fontSizeId <= ReaderCommonUIUtils.FONT_SIZES.size() - 2))) {
                        shouldUseTwoColumns = true;
                        break;
                    }
                    shouldUseTwoColumns = false;
                }
            }
            return shouldUseTwoColumns;
    }

    /**
     * Empties the file that writeUnsavedAnnotation fills, discarding the stored note. Failures are
     * logged as warnings and not rethrown.
     */
    public static void clearUnsavedAnnotation(Activity activity) {
        try {
            // Opening in private mode truncates the file, discarding any stored note.
            FileOutputStream openFileOutput = activity.openFileOutput("unsavednote", Context.MODE_PRIVATE);
            openFileOutput.close();
        } catch (Exception e) {
            Log.w("ReaderHelper", "clearUnsavedAnnotation exception: " + e);
        }
    }

    /**
     * Restores the note saved by writeUnsavedAnnotation, but only for the current book. The file
     * starts with the EAN bytes, followed by the marshalled annotation. A different EAN, a missing
     * file or any read or parse error yields null. The parcel is recycled in the finally block on
     * every path, including the early return.
     */
    public static Annotation2 readUnsavedAnnotation(Activity activity) {
        Parcel parcel = Parcel.obtain();
        Annotation2 UGCAnnotation = null;
        try (FileInputStream openFileInput = activity.openFileInput("unsavednote")) {
            int size = (int) openFileInput.getChannel().size();
            byte[] parcelBytes = new byte[size];
            // The string length of the EAN is used as its byte count, which matches the bytes
            // written only when each EAN character encodes to one byte.
            int eanLength = ReadingProgress.getInstance().getEan().length();
            byte[] eanBytes = new byte[eanLength];

            openFileInput.read(eanBytes, 0, ReadingProgress.getInstance().getEan().length());

            if (!ReadingProgress.getInstance().getEan().equals(new String(eanBytes))) {
                openFileInput.close();
                return null;
            }
            // Everything after the EAN prefix is the marshalled parcel, so its length is the file
            // size minus the EAN length.
            int dataLength = size - eanLength;
            openFileInput.read(parcelBytes, 0, dataLength);
            openFileInput.close();
            parcel.unmarshall(parcelBytes, 0, dataLength);
            // Rewinds the parcel so createFromParcel starts reading at the first unmarshalled
            // byte.
            parcel.setDataPosition(0);
            UGCAnnotation = Annotation2.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            Log.w("ReaderHelper", "readUnsavedAnnotation exception: " + e);
            return UGCAnnotation;
        } finally {
            parcel.recycle();
        }
        return UGCAnnotation;
    }

    /**
     * Writes the EAN of the current book followed by the marshalled annotation, the layout
     * readUnsavedAnnotation expects. Opening in private mode replaces the previous file, so only
     * one unsaved note is kept at a time. Errors are logged, and the parcel is recycled in every
     * case.
     */
    public static void writeUnsavedAnnotation(Activity activity, Annotation2 UGCAnnotation) {
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream openFileOutput = activity.openFileOutput("unsavednote", Context.MODE_PRIVATE)) {
            UGCAnnotation.writeToParcel(parcel, 0);
            // getBytes() uses the platform default charset, which the byte count check in
            // readUnsavedAnnotation relies on.
            openFileOutput.write(ReadingProgress.getInstance().getEan().getBytes());
            openFileOutput.write(parcel.marshall());
            openFileOutput.flush();
            openFileOutput.close();
        } catch (Exception e) {
            Log.w("ReaderHelper", "writeUnsavedAnnotation exception: " + e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Builds a Note row for each non-null annotation held by ugcTasks, skipping null slots, and
     * returns an empty list when there are none. Highlighted text has its whitespace collapsed,
     * and a null note or highlight becomes an empty string. The count is read again on each pass
     * of the loop.
     */
    public static CopyOnWriteArrayList<Note> getAnnotationsList(UgcTasks ugcTasks) {
        CopyOnWriteArrayList<Note> annotationItems = new CopyOnWriteArrayList<>();
        if (ugcTasks.getAnnotationCount() == 0) {
            return annotationItems;
        }
        int count = ugcTasks.getAnnotationCount();
        int index = 0;
        if (count != 0) {
            for (int i = 0; i < ugcTasks.getAnnotationCount(); i++) {
                Annotation2 UGCAnnotation = ugcTasks.getAnnotation(i);
                if (UGCAnnotation != null) {
                    String note = UGCAnnotation.getNote();
                    String chapterName = "";
                    String noteText = note == null ? "" : note;
                    String text = UGCAnnotation.getHighlightedText();
                    if (text == null) {
                        text = "";
                    }
                    String highlightedText = text.trim().replaceAll("\\s+", " ");
                    String pageLabel = "";
                    try {
                        // With page labels, the page string must parse as an int and is used as a
                        // one-based index into the labels; a parse or lookup failure leaves the
                        // label empty. Without page labels the raw page string is shown.
                        pageLabel = ReadingProgress.getInstance().hasPageLabels() ? ReaderActivity.getSettings().getNameAt(Integer.parseInt(UGCAnnotation.getPageNumber()) - 1) : UGCAnnotation.getPageNumber();
                    } catch (Exception e) {
                        // the page label stays empty
                    }
                    // Only digit-only strings are parsed, so "12" gives 12 while "-1" or "iv" give
                    // 0.
                    int pageNumber = isNumericString(UGCAnnotation.getPageNumber()) ? Integer.parseInt(UGCAnnotation.getPageNumber()) : 0;
                    if (UGCAnnotation.getChapterName() != null) {
                        chapterName = UGCAnnotation.getChapterName().trim();
                    }
                    Note annotationItem = new Note(pageLabel, UGCAnnotation.getPageNumber(), pageNumber, ReadingProgress.getInstance().getEan(), highlightedText, noteText, UGCAnnotation.getHighlightColor(), UGCAnnotation.getCreatedTime(), UGCAnnotation.getModifiedTime(), String.valueOf(UGCAnnotation.getId()), UGCAnnotation.getFileVersion(), UGCAnnotation.getLastValidatedVersion());
                    annotationItems.add(annotationItem);
                }
            }
        } else {
            for (; index < ugcTasks.getAnnotationCount(); index++) {
                annotationItems.remove(ugcTasks.getAnnotation(index));
            }
        }
        return annotationItems;
    }

    public static int getCredentialsUnlockButtonId() {
        return ResourceIds.user_credentials_button_unlock;
    }

    public static int getCredentialsCancelButtonId() {
        return ResourceIds.user_credentials_button_cancel;
    }

    /**
     * Opens the note editor with editing enabled.
     */
    public static void openNoteEditor(Context context, String ean, int bookDna, Annotation2 UGCAnnotation) {
        startEditNoteActivity(context, ean, bookDna, UGCAnnotation, false);
    }

    /**
     * Chooses the extra key by the note text: a null or empty note sends "extra_new_note",
     * otherwise "extra_view_note", both with an empty value, so only the presence of the key
     * matters to the receiver. A null annotation only logs a warning and starts nothing.
     */
    public static void startEditNoteActivity(Context context, String ean, int bookDna, Annotation2 UGCAnnotation, boolean disableEdit) {
        if (UGCAnnotation != null) {
            if (DebugFlags.DEBUG) {
                Log.d("ReaderHelper", "showEditNoteActivity: " + UGCAnnotation);
            }
            Intent intent = new Intent(context, AddEditNoteActivity.class);
            intent.putExtra(TextUtils.isEmpty(UGCAnnotation.getNote()) ? "extra_new_note" : "extra_view_note", "").putExtra("ean", ean).putExtra("extra_bookdna", bookDna).putExtra("extra_disable_edit", disableEdit).putExtra("extra_ugc_annotation", UGCAnnotation);
            context.startActivity(intent);
            return;
        }
        Log.w("ReaderHelper", "showEditNoteActivity: null UGCAnnotation!");
    }

    /**
     * Shows a modal note dialog for the annotation and returns it, or returns null for a null
     * annotation. Cancel hides the keyboard and reports onCancel, Save goes through
     * DialogClickListener, and every dismissal of this dialog reports onDismiss. An existing
     * editable note also gets a Delete button that opens a confirmation dialog built here.
     */
    public static NookAlertDialog showAddNoteDialog(Activity activity, Annotation2 UGCAnnotation, NoteActionListener noteActionListener) {
        if (UGCAnnotation == null) {
            Log.w("ReaderHelper", "showAddNotePopup: null UGCAnnotation!");
            return null;
        }
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "showAddNotePopup: " + UGCAnnotation);
        }
        View inflate = (LinearLayout) activity.getLayoutInflater().inflate(LayoutRes2.add_note_dialog_layout, null);
        NookAlertDialog dialog = new NookAlertDialog.Builder(activity, StyleIds.EditNoteDialogTheme).setView2(inflate).setCancelable(false).create();
        NookAlertDialog deleteDialog = new NookAlertDialog.Builder(activity).create();
        TextView titleView = (TextView) inflate.findViewById(ResourceIds.add_note_title);
        TextView charCountView = (TextView) inflate.findViewById(ResourceIds.add_note_char_count);
        EditText editText = (EditText) inflate.findViewById(ResourceIds.add_note_edit_text);
        activity.getResources().getInteger(IntegerResources.note_max_length);
        // hasNote is true only for a non-null, non-empty note.
        boolean hasNote = (UGCAnnotation.getNote() == null || UGCAnnotation.getNote().isEmpty()) ? false : true;
        inflate.findViewById(ResourceIds.add_note_root_layout).setTag(UGCAnnotation);
        String highlightHexString = ReaderThemeUtils.getHighlightHexString(ReaderThemeUtils.getHighlightColorOf(UGCAnnotation.getHighlightColor()));
        // A hex string without a leading "#" loses its first two characters before "#" is added,
        // so "AABBCCDD" becomes "#BBCCDD"; a string already starting with "#" is used as is.
        String backgroundColor = highlightHexString.startsWith("#") ? highlightHexString : "#" + highlightHexString.substring(2);
        // The add title is used when there is no note or the annotation is not editable; only an
        // existing editable note gets the edit title and the configured delete confirmation.
        if (!hasNote || !UGCAnnotation.isEditable()) {
            dialog.setTitle(StringResources2.note_dialog_header_lable_addnote);
        } else {
            dialog.setTitle(StringResources2.note_dialog_header_lable_editnote);
            deleteDialog.setTitle(StringResources2.remove_note_popup_title);
            deleteDialog.setMessage(activity.getString(StringResources2.remove_note_popup_confirmation_text));
            // Cancelling the confirmation dismisses it and shows the note dialog again.
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringResources2.cancel_label), (dialogInterface, which) -> reshowDialog(dialog, dialogInterface, which));
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringResources2.note_dialog_delete_lable), (dialogInterface, which) -> deleteNoteAndDismiss(noteActionListener, UGCAnnotation, dialogInterface, which));
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(StringResources2.cancel_label), (dialogInterface, which) -> hideKeyboardAndCancel(activity, editText, noteActionListener, UGCAnnotation, dialogInterface, which));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(StringResources2.btn_save), new DialogClickListener(editText, activity, UGCAnnotation, highlightHexString, noteActionListener));
        // Save, Cancel and the Delete path each dismiss this dialog, so onDismiss follows each of
        // them. In the delete path it fires when the confirmation opens, before onDelete.
        dialog.setOnDismissListener(dialogInterface -> notifyDismiss(noteActionListener, UGCAnnotation, dialogInterface));
        if (hasNote && UGCAnnotation.isEditable()) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(StringResources2.note_dialog_delete_lable), (dialogInterface, which) -> hideKeyboardAndShowDelete(activity, editText, deleteDialog, dialogInterface, which));
        }
        String highlightedText = UGCAnnotation.getHighlightedText();
        if (highlightedText == null) {
            highlightedText = "";
        }
        // The highlighted text is shown with whitespace collapsed, on the highlight color as
        // background.
        titleView.setText(highlightedText.trim().replaceAll("\\s+", " "));
        titleView.setBackgroundColor(Color.parseColor(backgroundColor));
        // The watcher keeps Save enabled only while the note field holds at least one character,
        // so a blank note cannot be saved from this dialog.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (charSequence.length() > 0) {
                    if (!button.isEnabled()) {
                        button.setEnabled(true);
                        return;
                    }
                    return;
                }
                if (button.isEnabled()) {
                    button.setEnabled(false);
                }
            }
        });
        dialog.show();
        // Save is disabled after show(). The existing note is set afterwards, so the watcher
        // enables Save again for a non-empty note, while a new note keeps Save off until something
        // is typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        if (hasNote) {
            editText.setText(UGCAnnotation.getNote());
            // Places the cursor after the last character of the existing note.
            editText.setSelection(UGCAnnotation.getNote().length());
        }
        return dialog;
    }

    public static boolean isValidEmail(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * Posts the removal to the UI thread. The parent is looked up when the runnable runs, not when
     * it is posted, so the view is removed from whatever parent it has then; a null view or a view
     * without a parent is left alone.
     */
    public static void removeViewOnUiThread(Activity activity, final View view) {
        activity.runOnUiThread(new Runnable() {
            ViewGroup viewGroup;

            @Override
            public void run() {
                if (view != null) {
                    viewGroup = (ViewGroup) view.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(view);
                    }
                }
            }
        });
    }

    /**
     * Passes the four values to the engine setters in a fixed order: bgColor to setPage, textColor
     * to setQuality, linkColor to setAlpha and lineSpacing to setRotation. Logging happens only in
     * debug builds.
     */
    public static void initRMSDKForFirstTime(int bgColor, int textColor, int linkColor, int lineSpacing) {
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "initRMSDKForFirstTime: bgColor = " + bgColor + ", textColor = " + textColor + ", linkColor = " + linkColor + ", lineSpacing = " + lineSpacing);
        }
        ReaderActivity.getSettings().setPage(bgColor);
        ReaderActivity.getSettings().setQuality(textColor);
        ReaderActivity.getSettings().setAlpha(linkColor);
        ReaderActivity.getSettings().setRotation(lineSpacing);
    }

    /**
     * True only for a non-null, non-empty string whose characters are all digits: "007" passes,
     * while "", null, "-3" and "1.5" fail.
     */
    public static boolean isNumericString(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    /**
     * Only locker and sideloaded book types start a sync through CloudHandler; every other type
     * does nothing.
     */
    public static void requestUserDataSync(DebugFlags.BookType BookType) {
        if (BookType == DebugFlags.BookType.LOCKER_BOOK || BookType == DebugFlags.BookType.SIDELOADED_BOOK) {
            Log.d("ReaderHelper", "sendIntentToSyncUserData: sending ACTION_BN_DO_SYNC");
            CloudHandler.triggerBookClosedSyncWithId(ReaderApplication.getContext(), -2, AppPackages.PACKAGE_NAME);
        }
    }

    /**
     * Finds fontWeight among the font_weights names and reads the value at the same index in
     * font_weight_values, so both arrays must be in the same order. An unknown name falls back to
     * index 0. The value is divided by 100 before it goes to setScale, so 150 becomes 1.5. A null
     * fontWeight throws.
     */
    public static void setFontWeight(Resources resources, String fontWeight) {
        int[] intArray = resources.getIntArray(ArrayResources.font_weight_values);
        String[] stringArray = resources.getStringArray(ArrayResources.font_weights);
        int weightIndex = 0;
        for (int i = 0; i < stringArray.length; i++) {
            if (fontWeight.equals(stringArray[i])) {
                weightIndex = i;
                break;
            }
        }
        ReaderActivity.getSettings().setScale((double) intArray[weightIndex] / 100.0d);
    }

    /**
     * Applies the font weight stored in the user preferences.
     */
    public static void applyFontWeightSetting(final Resources resources, final UserPreferences userPreferences) {
        setFontWeight(resources, userPreferences.getFontWeight());
    }

    public static void setFontFamily(String fontFamily) {
        ReaderActivity.getSettings().setPassword(fontFamily);
    }

    /**
     * Reapplies the margin id stored in the preferences through setNativeMargins, which also
     * stores that id again.
     */
    public static void refreshNativeMargins(ReaderActivity readerActivity) {
        setNativeMargins(readerActivity, readerActivity.getUserPreferences().getMargin());
    }

    /**
     * margins holds four values that go to setBounds in the same order. This runs on the thread
     * started by setNativeMargins, so the rotation is read there, while the cutout height was
     * captured earlier on the calling thread.
     */
    private static void applyMarginsWithOffset(float[] margins, int cutoutHeight) {
        // The cutout height is added to margins[0] for rotation 0 and to margins[2] for rotation 2.
        // Other rotations get no offset.
        switch (ReaderCommonUIUtils.getRotation2()) {
            case 0:
                ReaderActivity.getSettings().setBounds(margins[0] + cutoutHeight, margins[1], margins[2], margins[3]);
                return;
            case 2:
                ReaderActivity.getSettings().setBounds(margins[0], margins[1], margins[2] + cutoutHeight, margins[3]);
                return;
            default:
                ReaderActivity.getSettings().setBounds(margins[0], margins[1], margins[2], margins[3]);
                return;
        }
    }

    /**
     * Resolves the margin values for marginId, captures the cutout height, applies the margins on
     * a new background thread and stores marginId as the current margin. The store happens right
     * after the thread starts, so it can come before the bounds are applied.
     */
    public static void setNativeMargins(final ReaderActivity readerActivity, final int marginId) {
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "setNativeMargins: " + marginId);
        }
        final UserPreferences userPreferences = readerActivity.getUserPreferences();
        int layoutMode = ReadingProgress.getInstance().getLayoutMode();
        float[] margins;
        // Margin ids 1 to 3 use preset margins. In landscape with a single column, margins[1] and
        // margins[3] are scaled by the one-column factor. Any other value falls back to default
        // margins and is also stored as the custom margin.
        switch (marginId) {
            case 1:
            case 2:
            case 3:
                margins = ReaderCommonUIUtils.getMargins(marginId);
                // The landscape scaling applies only when toggleDisplayMode() returns false.
                if (readerActivity.isLandscape() && !readerActivity.toggleDisplayMode()) {
                    TypedValue typedValue = new TypedValue();
                    ReaderApplication.getContext().getResources().getValue(Dimensions.margin_size_one_column_scale_factor, typedValue, true);
                    Log.i("ReaderHelper", "one column in landscape, adjust side margin: " + typedValue.getFloat());
                    margins[1] = margins[1] * typedValue.getFloat();
                    margins[3] = margins[3] * typedValue.getFloat();
                    break;
                }
                break;
            default:
                // For the fallback, layout modes 2 and 3 take margins for the default layout, and
                // every other mode takes margins for the default margin index.
                if (layoutMode == 3 || layoutMode == 2) {
                    margins = ReaderCommonUIUtils.getMargins(ReaderCommonUIUtils.getDefaultLayout());
                } else {
                    margins = ReaderCommonUIUtils.getMargins(ReaderCommonUIUtils.getDefaultMarginIndex());
                }
                userPreferences.setCustomMargin(marginId);
                break;
        }
        final int cutoutHeight = ReaderCommonUIUtils.getCutoutHeight();
        final float[] marginsToApply = margins;
        // The bounds are set off the calling thread; marginsToApply and cutoutHeight are final
        // copies of the references so the runnable can use them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReaderHelper.applyNativeMarginsAsync(marginsToApply, cutoutHeight);
            }
        }).start();
        userPreferences.setMargin(marginId);
    }

    /**
     * Public entry point for saving the note text; it delegates to saveNoteFromDialog.
     */
    public static void saveEditedNote(EditText editText, Activity activity, Annotation2 UGCAnnotation, String highlightColor, NoteActionListener noteActionListener, DialogInterface dialogInterface, int which) {
        saveNoteFromDialog(editText, activity, UGCAnnotation, highlightColor, noteActionListener, dialogInterface, which);
    }

    /**
     * Turns a failed book open into analytics data and a user-facing reaction chosen by the open
     * status. The timer stop is posted to the UI thread, so it may run after this method returns.
     * The error string comes from the engine, falling back to the exception, and its first token
     * is mapped to an error code, which together with the exception status decides both the
     * reported code and the switch branch.
     */
    public static void handleBookOpenException(ReaderActivity readerActivity, ReadingProgress readingProgress, StatusException statusException) {
        readerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                readerActivity.stopTimer();
            }
        });
        ErrorInfo errorInfo = new ErrorInfo();
        String errorString = ReaderActivity.getSettings().getDocumentId();
        Log.d("ReaderHelper", "handleBookOpenException: e = " + statusException + ", errorMessage: " + errorString);
        // An empty engine message falls back to the error string carried by the exception.
        if (TextUtils.isEmpty(errorString)) {
            errorString = statusException.getErrorString();
        }
        int status = statusException.getStatus();
        int errorCode = ReaderUtils.getErrorCode(extractFirstToken(errorString));
        int openStatus;
        // Three mappings: an unmapped token (-1) with a known status keeps the status for both;
        // codes 2091 and 2092 report the code and take branch -888; anything else reports the code
        // and switches on the status. Example: token mapped to 2091 gives the reported code
        // "com.bn.CommonReader.ErrorDomain #2091" and branch -888. When both are -1, the second
        // mapping applies, giving -1 for both.
        if (errorCode == -1 && status != -1) {
            Log.e("ReaderHelper", "handleBookOpenException: Unknown open status, replace to errorCode: " + status);
            openStatus = status;
        } else if (errorCode != 2091 && errorCode != 2092) {
            openStatus = status;
            status = errorCode;
        } else {
            Log.e("ReaderHelper", "handleBookOpenException: Translate open status to OPEN_STATUS_LOAN_TOKEN_NOT_FOUND");
            status = errorCode;
            openStatus = -888;
        }
        // The domain prefix depends only on the reported code: 8000 selects the content format
        // domain and 2079 to 2082 the ingestion domain, so 2080 gives
        // "com.bn.Ingestion.ErrorDomain #2080".
        String errorCodeDescription = "com.bn.CommonReader.ErrorDomain #" + status;
        if (isContentFormatError(status)) {
            errorCodeDescription = "com.bn.ContentFormat.ErrorDomain #" + status;
        } else if (isIngestionError(status)) {
            errorCodeDescription = "com.bn.Ingestion.ErrorDomain #" + status;
        }
        // The error info is filled before the switch so every branch that shows an error carries
        // the same code, description and details; an empty description becomes "UNKNOWN".
        errorInfo.setErrorCode(errorCodeDescription);
        errorInfo.setErrorDescription(TextUtils.isEmpty(errorString) ? "UNKNOWN" : errorString);
        errorInfo.setErrorDetails(readerActivity.getKeepWaitingErrorData());
        // The analytics code is recorded for every failure, including branches that end up showing
        // nothing.
        AnalyticsManager.getInstance().contentConsumedData.mErrorCode = errorCodeDescription;
        boolean showError = true;
        switch (openStatus) {
            case -888:
                Log.e("ReaderHelper", "handleBookOpenException: OPEN_STATUS_LOAN_TOKEN_NOT_FOUND");
                // Branch -888 sends the user to the connect screen when offline. Online, once the
                // attempt limit for 1 is reached, it shows the update failure and resets the
                // counter; otherwise it tries verifyLoan, resetting the counter on success and
                // counting the attempt and showing the failure otherwise.
                if (!NookSystemUtils.isNetworkConnected()) {
                    CommonLaunchUtils.startGetConnected(readerActivity, "Reader");
                } else if (ReaderActivity.getAdeManager().isAttemptLimitReached(1)) {
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_loan_token_update_failed), errorInfo);
                    ReaderActivity.getAdeManager().resetAttempts();
                } else {
                    boolean result = ReaderActivity.getAdeManager().verifyLoan(readerActivity, errorString);
                    Log.e("ReaderHelper", "handleBookOpenException: OPEN_STATUS_LOAN_TOKEN_NOT_FOUND, result = " + result);
                    if (result) {
                        ReaderActivity.getAdeManager().resetAttempts();
                        break;
                    } else {
                        ReaderActivity.getAdeManager().incrementAttempts(1);
                        readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_loan_token_update_failed), errorInfo);
                        break;
                    }
                }
                break;
            case -777:
                logBookInfo(statusException, readingProgress);
                // Branch -777 logs the book state. A non-sideloaded book gets the pending error
                // screen, while a sideloaded one may get an unlock dialog whose positive button
                // retries the unlock, and the page helper handles the status in both sideloaded
                // cases.
                if (readingProgress.getBookType() != DebugFlags.BookType.SIDELOADED_BOOK) {
                    showBookOpenErrorDialog(readerActivity, readingProgress, errorInfo);
                    break;
                } else {
                    if (readerActivity.getPageHelper().isUnlockDialogEnabled()) {
                        new NookAlertDialog.Builder(readerActivity).setTitle5(StringResources2.error_open_book_title).setMessageResource(StringResources2.error_unlock_failed).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> retryUnlock(readerActivity, dialogInterface, which)).show3();
                    }
                    readerActivity.getPageHelper().handleOpenError(openStatus);
                    break;
                }
            case -555:
                // Statuses -555 and -333 show their message with the error marked as forced.
                errorInfo.setForced(true);
                readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_lending_period_expired), errorInfo);
                break;
            case -444:
                Log.e("ReaderHelper", "handleBookOpenException: OPEN_STATUS_LENDING_NOT_ON_RECORD");
                // Branch -444: offline goes to the connect screen. With the attempt limit for 1
                // reached, the counter is reset and the error is shown. Otherwise the error is
                // hidden when verifyLoan succeeds, and also when the engine description contains
                // the device key marker, which resets the counter and reports an activation
                // failure first. Any hidden error increments the counter, so the marker case
                // leaves it at one.
                if (!NookSystemUtils.isNetworkConnected()) {
                    CommonLaunchUtils.startGetConnected(readerActivity, "Reader");
                    break;
                }
                if (ReaderActivity.getAdeManager().isAttemptLimitReached(1)) {
                    ReaderActivity.getAdeManager().resetAttempts();
                } else {
                    showError = !ReaderActivity.getAdeManager().verifyLoan(readerActivity, errorString);
                    String description = ReaderActivity.getSettings().getDescription();
                    Log.e("ReaderHelper", "handleBookOpenException: OPEN_STATUS_LENDING_NOT_ON_RECORD, showError = " + showError + ", drmErrorMessage = " + description);
                    if (!TextUtils.isEmpty(description) && description.contains("E_AUTH_BAD_DEVICE_KEY_OR_PKCS12")) {
                        ReaderActivity.getAdeManager().resetAttempts();
                        ReaderActivity.getAdeManager().onActivationFailure();
                        showError = false;
                    }
                    if (!showError) {
                        ReaderActivity.getAdeManager().incrementAttempts(1);
                    }
                }
                if (showError) {
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_lending_not_on_record), errorInfo);
                    break;
                }
                break;
            case -333:
                errorInfo.setForced(true);
                readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_book_limited_to_single_device), errorInfo);
                break;
            case -222:
                // Branch -222 shows the unsupported content error when feature 17 is absent. With
                // the feature present it shows the activation error and resets once the limit for
                // 0 is reached, and otherwise only reports an activation failure without showing
                // anything here.
                if (!NookApplication.hasFeature(17)) {
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_content_not_supported), errorInfo);
                    break;
                } else if (ReaderActivity.getAdeManager().isAttemptLimitReached(0)) {
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_user_not_activated), errorInfo);
                    ReaderActivity.getAdeManager().resetAttempts();
                    break;
                } else {
                    ReaderActivity.getAdeManager().onActivationFailure();
                    break;
                }
            case -666:
            case -11:
                // Statuses -666 and -11 force the error for sideloaded books, which see the
                // decryption message, while other books get the pending error screen.
                if (readingProgress.getBookType() == DebugFlags.BookType.SIDELOADED_BOOK) {
                    errorInfo.setForced(true);
                }
                logBookInfo(statusException, readingProgress);
                if (readingProgress.getBookType() != DebugFlags.BookType.SIDELOADED_BOOK) {
                    showBookOpenErrorDialog(readerActivity, readingProgress, errorInfo);
                    break;
                } else {
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_decrypted_cannot_be_opened), errorInfo);
                    break;
                }
            default:
                // Any other status logs the book state; sideloaded books get a forced generic open
                // error and other books the pending error screen.
                logBookInfo(statusException, readingProgress);
                if (readingProgress.getBookType() != DebugFlags.BookType.SIDELOADED_BOOK) {
                    showBookOpenErrorDialog(readerActivity, readingProgress, errorInfo);
                    break;
                } else {
                    errorInfo.setForced(true);
                    readerActivity.showOpenBookError(ReaderApplication.getContext().getResources().getString(StringResources2.error_cannot_open_book), errorInfo);
                    break;
                }
        }
    }

    /**
     * Draws overlay at (left, top) onto bitmap and returns bitmap in every case. A null or
     * recycled input skips the drawing, so null can come back. When no canvas is given one is
     * created on bitmap, which needs bitmap to be mutable; a supplied canvas draws onto whatever
     * it is backed by.
     */
    public static Bitmap composeBitmap(Bitmap bitmap, Bitmap overlay, Canvas canvas, int left, int top) {
        if (!(bitmap == null || bitmap.isRecycled() || overlay == null || overlay.isRecycled())) {
            if (canvas == null) {
                canvas = new Canvas(bitmap);
            }
            canvas.drawBitmap(overlay, (float) left, (float) top, null);
        }
        return bitmap;
    }

    /**
     * Starts the full screen image action as an implicit intent from the application context,
     * hence NEW_TASK. The image path travels under the "current_video_filepath" key, next to the
     * start point and the size it opens from.
     */
    public static final void startFullScreenImageActivity(String imagePath, float x, float y, float fromWidth, float fromHeight) {
        if (DebugFlags.DEBUG) {
            Log.d("ReaderHelper", "startFullScreenImageActivity " + imagePath);
        }
        Intent intent = new Intent();
        intent.putExtra("current_video_filepath", imagePath);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("from_width", fromWidth);
        intent.putExtra("from_height", fromHeight);
        intent.setAction("com.encore.intent.action.fullscreenimage");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ReaderApplication.getContext().startActivity(intent);
    }

    /**
     * Returns -1.0 when the href cannot be turned into an OEBPS path, otherwise the engine value
     * for that path.
     */
    public static double getPositionForHref(String href, DocumentEngine engine) {
        String oebpsPath = toOebpsPath(href);
        if (!TextUtils.isEmpty(oebpsPath)) {
            return engine.getDoubleSetting(oebpsPath);
        }
        return -1.0d;
    }

    public static String normalizeFilePath(String path) {
        return path.startsWith("file:///mnt") ? path.replaceFirst("file:///mnt", "file://") : path;
    }

    /**
     * Returns null for a null href, for one that already contains "OEBPS/", or for one without a
     * slash. Otherwise everything from the first slash on is prefixed with "OEBPS":
     * "Text/ch1.xhtml#p3" becomes "OEBPS/ch1.xhtml#p3" and "../Text/a.html" becomes
     * "OEBPS/Text/a.html".
     */
    public static String toOebpsPath(String href) {
        return (href == null || href.contains("OEBPS/") || !href.contains("/")) ? null : "OEBPS" + href.substring(href.indexOf("/"));
    }


    /**
     * Each call loads a new Animation from the resource, so callers do not share its state.
     */
    public static Animation getSlideDownInAnimation() {
        return AnimationUtils.loadAnimation(ReaderApplication.getContext(), AnimResources.anim_slide_down_in);
    }

    public static Animation getSlideDownOutAnimation() {
        return AnimationUtils.loadAnimation(ReaderApplication.getContext(), AnimResources.anim_slide_down_out);
    }

    /**
     * Hit test for a tap against a rectangle. With isAccurate, a point inside the exact rectangle
     * returns true at once. Otherwise the rectangle is grown around its center to at least max(50,
     * dpi / 72 * 169) on each side, snapped to the left edge when left is at most 60, snapped to
     * maxWidth when right is within 60 of it, and clamped to 0 and maxHeight vertically, with the
     * right and bottom edges excluded.
     */
    public static boolean isPointInTapArea(float x, float y, double left, double top, double right, double bottom, double dpi, int maxWidth, int maxHeight, boolean isAccurate) {
        if (isAccurate && (((double) x) >= left && ((double) y) >= top && ((double) x) < right && ((double) y) < bottom)) {
            return true;
        }
        double width = right - left;
        double height = bottom - top;
        // Example with dpi 72: the minimum size is 169. A 20 by 10 box at left 100 and top 100
        // grows to top 20.5, bottom 189.5, left 25.5 and right 194.5; left then snaps to 0, so a
        // tap at (5, 50) counts as a hit.
        double dimension = ((dpi / 72.0d) * 169.0d) > 50.0d ? (dpi / 72.0d) * 169.0d : 50.0d;
        if (height < dimension) {
            double d = (dimension - height) / 2.0d;
            top -= d;
            bottom += d;
        }
        if (width < dimension) {
            double d2 = (dimension - width) / 2.0d;
            left -= d2;
            right += d2;
        }
        if (left <= 60.0d) {
            left = 0.0d;
        }
        if (top < 0.0d) {
            top = 0.0d;
        }
        if (right >= ((double) (maxWidth - 60))) {
            right = (double) maxWidth;
        }
        if (bottom > ((double) maxHeight)) {
            bottom = (double) maxHeight;
        }
        if (((double) x) < left || ((double) y) < top || ((double) x) >= right || ((double) y) >= bottom) {
            return false;
        }
        return true;
    }



    /**
     * Returns the text before the first space on the first line, so "ABC def\nxyz" gives "ABC". A
     * leading space gives an empty token, and null or empty input gives null.
     */
    private static String extractFirstToken(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\\r?\\n");
            if (lines != null) {
                String[] words = lines[0].split(" ");
                if (words != null) {
                    return words[0];
                }
            }
        }
        return null;
    }

    /**
     * Body of the background thread started by setNativeMargins.
     */
    private static void applyNativeMarginsAsync(float[] margins, int cutoutHeight) {
        applyMarginsWithOffset(margins, cutoutHeight);
    }


    /**
     * Used only to choose the error domain prefix in handleBookOpenException.
     */
    private static boolean isContentFormatError(int errorCode) {
        return errorCode == 8000;
    }
    private static boolean isIngestionError(int errorCode) {
        return errorCode == 2079 || errorCode == 2080 || errorCode == 2081 || errorCode == 2082;
    }

    /**
     * Orders bookmarks by their positions parsed as ints, so "3" comes before "10"; reversed flips
     * that, putting "10" first. A position that does not parse makes the pair compare as equal and
     * is logged.
     */
    private static int compareBookmarkPositions(boolean reversed, BookmarkData bookmark1, BookmarkData bookmark2) {
        try {
            int compare = Double.compare(Integer.parseInt(bookmark1.getPosition()), Integer.parseInt(bookmark2.getPosition()));
            return reversed ? -compare : compare;
        } catch (Exception e) {
            Log.e("ReaderHelper", "getBookmarksList() sort DRP bookmarks failed: " + e + ", b1: " + bookmark1 + ", b2: " + bookmark2);
            return 0;
        }
    }

    /**
     * Logs the exception and the book's EAN, path, recent file count and whether the device salt
     * file exists, without changing any state.
     */
    private static void logBookInfo(StatusException statusException, ReadingProgress readingProgress) {
        Vector recentFiles = ReaderUtils.getRecentFiles(ReaderApplication.getContext());
        Log.e("ReaderHelper", "printBookInfo: exception: " + statusException.toString());
        Log.e("ReaderHelper", "printBookInfo: Book info: ean = " + readingProgress.getEan() + ", path = " + readingProgress.getFullPath() + ", TeltaVia count = " + recentFiles.size() + ", salt file exists? " + new File( NookApplication.getRMSDKSaltFilePath() + ".devicesalt").exists());
    }

    /**
     * Marks the error as pending and shows the description already stored in the error info as the
     * message.
     */
    private static void showBookOpenErrorDialog(ReaderActivity readerActivity, ReadingProgress readingProgress, ErrorInfo errorInfo) {
        errorInfo.setPending(true);
        readerActivity.showOpenBookError(errorInfo.getErrorDescription(), errorInfo);
    }

    /**
     * Reads the text before hiding the keyboard, marks whether the annotation now has a note,
     * stores the text and highlight color, and calls onSave before dismissing, so the listener
     * receives onSave ahead of onDismiss.
     */
    private static void saveNoteFromDialog(EditText editText, Activity activity, Annotation2 UGCAnnotation, String highlightColor, NoteActionListener noteActionListener, DialogInterface dialogInterface, int which) {
        String note = editText.getText().toString();
        ((InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);

        UGCAnnotation.setHasNote(!TextUtils.isEmpty(note));
        UGCAnnotation.setNote(note);
        UGCAnnotation.setHighlightColorString(highlightColor);
        noteActionListener.onSave(UGCAnnotation);
        dialogInterface.dismiss();
    }

    private static void notifyDismiss(NoteActionListener noteActionListener, Annotation2 UGCAnnotation, DialogInterface dialogInterface) {
        noteActionListener.onDismiss(UGCAnnotation);
    }

    /**
     * Runs on the confirmation dialog: reports the delete, then closes the confirmation.
     */
    private static void deleteNoteAndDismiss(NoteActionListener noteActionListener, Annotation2 UGCAnnotation, DialogInterface dialogInterface, int which) {
        noteActionListener.onDelete(UGCAnnotation);
        dialogInterface.dismiss();
    }

    /**
     * Hides the keyboard and dismisses the note dialog, which already reports onDismiss, then
     * shows the delete confirmation.
     */
    private static void hideKeyboardAndShowDelete(Activity activity, EditText editText, NookAlertDialog nookAlertDialog, DialogInterface dialogInterface, int which) {
        ( (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialogInterface.dismiss();
        nookAlertDialog.show();
    }

    /**
     * Hides the keyboard, reports the cancel, then dismisses, which also reports onDismiss.
     */
    private static void hideKeyboardAndCancel(Activity activity, EditText editText, NoteActionListener noteActionListener, Annotation2 UGCAnnotation, DialogInterface dialogInterface, int which) {

        (( InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        noteActionListener.onCancel(UGCAnnotation);
        dialogInterface.dismiss();
    }

    /**
     * Closes the delete confirmation and shows the note dialog again.
     */
    private static void reshowDialog(NookAlertDialog nookAlertDialog, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        nookAlertDialog.show();
    }

    /**
     * The unlock dialog's button only asks the page helper to retry; the dialog arguments are not
     * used.
     */
    private static void retryUnlock(ReaderActivity readerActivity, DialogInterface dialogInterface, int which) {
        readerActivity.getPageHelper().retryUnlock();
    }

    /**
     * "hello world " becomes "...hello world...", while a text starting with an uppercase letter
     * gets only the trailing "...". A null text throws.
     */
    public static String formatSnippetEllipses(String text) {
        String snippet = text.trim() + "...";
        // Text that is blank after trimming becomes "..." first, whose first character is not
        // uppercase, so "   " ends up as "......".
        if (!Character.isUpperCase(snippet.charAt(0))) {
            snippet = "..." + snippet;
        }
        return snippet;
    }

    /**
     * Builds bookmark rows for the current book and returns null, not an empty list, when ugcTasks
     * has no bookmark list. Runs under the class lock and also holds the ugcTasks lock while
     * sorting and reading. For DRP books the shared Vector itself is sorted by numeric position,
     * descending for right-to-left books.
     */
    public static synchronized ArrayList<Bookmark> getBookmarksList(ReaderActivity readerActivity)
    {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        UgcTasks ugcTasks = readerActivity.getLookupWordsManager();
        Vector<BookmarkData> bookmarkList = ugcTasks.getBookmarkList();
        if (bookmarkList == null) {
            return null;
        }
        synchronized (ugcTasks)
        {
            String lastPosition = "";
            if (ReadingProgress.getInstance().isDrp())
            {
                boolean reversed = ReadingProgress.getInstance().isRightToLeft();
                Collections.sort(bookmarkList, (bookmark1, bookmark2) -> compareBookmarkPositions(reversed, bookmark1, bookmark2));
            }
            for (BookmarkData bookmark : bookmarkList)
            {
                int pageIndex = -1;
                String chapterName = null;
                String pageNumber = null;
                try
                {
                    // Non-DRP bookmarks turn the page number string into the page index; the label
                    // comes from the page labels at index minus one or from the formatted page
                    // string, and the chapter title comes from that page.
                    if (!ReadingProgress.getInstance().isDrp())
                    {
                        if (ReadingProgress.getInstance().hasPageLabels())
                        {
                            pageIndex = Integer.parseInt(bookmark.getPageNumber());
                            pageNumber = ReaderActivity.getSettings().getNameAt(pageIndex - 1);
                        }
                        else
                        {
                            pageIndex = Integer.parseInt(bookmark.getPageNumber());
                            pageNumber = readerActivity.getResources().getString(StringIds.page_number_label, String.valueOf(pageIndex));
                        }
                        Chapter2 chapter = ReadingProgress.getInstance().getChapterAtPage(pageIndex);
                        chapterName = chapter == null ? null : chapter.getTitle();
                    }
                    else
                    {
                        int position = Integer.parseInt(bookmark.getPosition());
                        if (ReadingProgress.getInstance().isRightToLeft())
                        {
                            // Right-to-left DRP books mirror the position: with 20 pages, position
                            // 3 becomes index 16, and position 20 becomes -1, which drops the row
                            // below.
                            pageIndex = ReadingProgress.getInstance().getTotalPageCount() - position - 1;
                        }
                        else
                        {
                            pageIndex = position;
                        }
                        pageNumber = readerActivity.getString(StringIds.page_number_label, String.valueOf(pageIndex));
                        // With EpdUtils enabled, index 0 is labelled with the cover string instead
                        // of a page number.
                        if (EpdUtils.isEnabled() && pageIndex == 0)
                        {
                            pageNumber = readerActivity.getString(StringResources2.cover);
                        }
                        chapterName = "";
                    }
                    if (chapterName != null)
                    {
                        chapterName = chapterName.trim();
                    }
                }
                catch (NumberFormatException e)
                {
                    Log.v("ReaderHelper", e.getMessage());
                }
                // A row is kept only with a non-negative index, which a failed parse leaves at -1,
                // a non-empty position, and a position that differs, ignoring case, from the
                // previously added row. Only consecutive duplicates are dropped, which after the
                // DRP sort means every duplicate position.
                if (pageIndex >= 0 && !TextUtils.isEmpty(bookmark.getPosition()) && !lastPosition.equalsIgnoreCase(bookmark.getPosition()))
                {
                    Bookmark row = new Bookmark(pageIndex, pageNumber, chapterName, bookmark.getLocation(), null, bookmark.getCreatedTime(), bookmark.getFileVersion(), bookmark.getLastValidatedVersion(), bookmark.getDeviceModel());
                    row.setTotalPages(readerActivity.getTotalPages());
                    bookmarks.add(row);
                    lastPosition = bookmark.getPosition();
                }
            }
        }
        return bookmarks;
    }

    /**
     * Receives the outcome of the note dialog from showAddNoteDialog: onSave and onCancel from its
     * buttons, onDelete after the delete confirmation, and onDismiss on every dismissal of the
     * note dialog, which in the delete path comes before onDelete.
     */
    public interface NoteActionListener {
        void onDelete(Annotation2 annotation);

        void onSave(Annotation2 annotation);

        void onDismiss(Annotation2 annotation);

        void onCancel(Annotation2 annotation);
    }

}
