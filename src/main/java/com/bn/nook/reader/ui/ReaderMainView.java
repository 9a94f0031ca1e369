/*
 * Hosts the reader page layout and draws text selection over it. A long press picks a word,
 * dragging a handle extends the selection, and a popup menu offers copy, share, note, highlight
 * colour, find and dictionary lookup. Touch callbacks record the touch point, scale and offset,
 * then post messages to UiHandler. The handler asks the DocumentEngine for word or range boxes on
 * the taskRunner thread, maps them back to view pixels on the main thread, and stores them as
 * ShapeDrawables that dispatchDraw paints and the handles follow. Fields such as the highlight
 * bounds, handle heights, scaleX/scaleY and mDelta are shared by the main thread, taskRunner, the
 * single-thread executor and plain worker threads. highlightActive, wordHighlightActive and
 * dictionaryHighlightActive decide which gestures are taken; after release() sets destroyed,
 * clearAllHighlightSelection does nothing.
 */
package com.bn.nook.reader.ui;

import android.widget.Toast;
import reader.theme.ReaderThemeUtils;
import nook.data.DocumentEngine;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.dictionary.DictionaryCallback;
import com.bn.nook.dictionary.LookupEntry;
import com.bn.nook.dictionary.LookupFullDefinitionActivity;
import com.bn.nook.dictionary.MiniLookupView;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.addons.scrub.ScrubController;
import com.bn.nook.reader.addons.search.SearchAddOn;
import com.bn.nook.reader.curlOGL.CurlManager;
import com.bn.nook.reader.curlOGL.CurlView;
import com.bn.nook.reader.enhanced.ReaderVideoView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.swipe.SwipeGallery;
import com.bn.nook.reader.ui.highlight.HighlightHandleView;
import com.bn.nook.reader.ui.highlight.HighlightMenuView;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.TouchHelper;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NookSystemUtils;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.addon.jump.JumpAddOn;
import reader.annotation.Annotation2;
import reader.theme.BackgroundHandler;
import reader.theme.DebugFlags;
import common.DialogState;
import reader.theme.ReaderCommonUIUtils;
import app.reader.content.ReaderController;
import highlight.HighlightMenuListener;
import reader.media.PageOverlay;
import reader.media.MediaPageList;
import reader.media.VideoItem;
import app.display.DisplayDimens;
import reader.content.AnnotationView;
import app.reader.ReadingProgress;
import app.resources3.BoolResources;
import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;
import app.input.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shape lists are raw ArrayLists whose elements are cast back to ShapeDrawable when drawn,
 * hence the raw-type and unchecked suppression.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ReaderMainView extends RelativeLayout implements DictionaryCallback {

    private static final String TAG = "ReaderMainView";

    // Message codes for UiHandler. Each handled case also stores its code in highlightMode, so
    // menu actions can tell later whether the selection came from a handle drag
    // (SHOW_HIGHLIGHT_CMD) or from a single long-pressed word (HIGHLIGHT_WORD_CMD).
    private static final int SHOW_HIGHLIGHT_CMD = 101;
    private static final int HIGHLIGHT_WORD_CMD = 102;
    private static final int HIGHLIGHT_URL_CMD = 103;
    private static final int HIGHLIGHT_URL_LINK_CMD = 104;
    private static final int HIGHLIGHT_SECECTION_CMD = 105;
    private static final int CLEAR_HIGHLIGHT_CMD = 107;

    // Line heights at the start and end of the selection, in view pixels. They size the handle
    // views. Adding or subtracting half of one turns a selection's top or bottom edge into a point
    // in the middle of the line for engine hit tests. Both start at 87 until a word box supplies
    // real values.
    private double startHandleHeight;
    private double endHandleHeight;

    // Current selection bounds in view pixels: left and top of the first box, right and bottom of
    // the last box. The start handle is anchored at (highlightLeft, highlightTop) and the end
    // handle at (highlightRight, highlightBottom); a drag moves only one of the two anchors.
    private double highlightLeft;
    private double highlightTop;
    private double highlightRight;
    private double highlightBottom;

    // bounding box of the word selected by a long press
    private double wordStartX;
    private double wordStartY;
    private double wordEndX;
    private double wordEndY;

    // Together with pendingWordHighlightFlag, limits how often the PDF selection error toast
    // appears. The toast shows only while the flag is set. After a toast, the flag is set again
    // only when a long press lands more than 300 px vertically away from the point that caused the
    // last toast.
    private double lastSelectionErrorY;
    private boolean pendingWordHighlightFlag;

    // Code of the last message UiHandler handled, or -1 when none has run or the code was unknown.
    // onLookupRequested, onNoteRequested and processMiniLookupClick use it to choose between the
    // original word bounds and the dragged highlight bounds.
    private int highlightMode;

    // Last touch point in view pixels. Every processTouchEvent call overwrites it, and so do
    // onLongPress and onSingleTapUpEvent. The handler reads it later to place the dragged end and
    // to pick which handle a touch belongs to.
    private int longPressX;
    private int longPressY;

    // Page offset captured at the last long press or tap. toReaderX/Y add it after unscaling
    // engine values, and convertViewX/Y subtract it before scaling view values. A null value means
    // no offset.
    private PointF mDelta;

    // Top-left layout margins of the handle views. Each x is the box edge minus half the handle
    // width, so the handle is centred on the edge; all are -1 until first set. softHyphenEndX
    // holds the right edge of the first part of a soft-hyphenated word and is -1 otherwise.
    private int startHandleX;
    private int startHandleY;
    private int softHyphenEndX;
    private int endHandleX;
    private int endHandleY;

    // Compared with Gravity.TOP when deciding whether a menu goes above the selection; the
    // constructor sets it to 0.
    private int menuGravity;

    // wordHighlightActive is set while a long-pressed word follows the finger. On ACTION_UP it
    // turns into highlightActive, meaning handles and menu belong to a settled selection.
    // dictionaryHighlightActive and speechHighlightActive mark boxes drawn for lookup results and
    // for reading aloud. clearSelectionViews resets all four flags.
    private boolean highlightActive;
    private boolean dictionaryHighlightActive;
    private boolean speechHighlightActive;
    private boolean softHyphenated;
    private boolean wordHighlightActive;
    // Chooses which end a drag moves. true moves the end handle, with the start anchored at
    // highlightLeft/Top; false moves the start, with the end anchored at highlightRight/Bottom.
    // onLongPress resets it to false.
    private boolean isDraggingEndHandle;

    // Selected text as the engine reports it. onLongPress and isLinkAt reset it to empty, and the
    // ACTION_UP timer treats an empty value as nothing selected and abandons the selection.
    private String lookupWord;
    private ViewGroup mainLayout;

    // Counts ACTION_MOVE events between selection updates. While a word follows the finger, every
    // second move looks the word up again. While a handle is dragged it is reset each time an
    // update is sent.
    private int moveCount;
    // Arrow images inside the highlight menu that point up or down at the selection. Their left
    // margins are set per showing, so the visible arrow lines up with the selection's x.
    private ImageView pointerUp;
    private ImageView pointerDown;
    private ViewGroup.MarginLayoutParams upMarginParams;
    private ViewGroup.MarginLayoutParams downMarginParams;

    // Runs mini lookup searches and show-press logging off the main thread, one task at a time.
    // release() shuts it down.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Retries hiding the spinner when showSpinner2(false) came before loading finished. The same
    // instance is posted and removed, so a later successful hide cancels every pending retry.
    private final Runnable spinnerTimeoutTask = () -> onSpinnerTimeout();

    // highlightMenuPopup shows the menu for a fresh selection, and highlightsPopup shows it for a
    // tapped saved annotation. Both wrap the same highlightMenu view and are created on first use,
    // then resized and reused.
    private PopupWindow highlightMenuPopup;
    private PopupWindow highlightsPopup;
    // Page-to-view scale from the last long press or tap. Engine coordinates are (view − mDelta) ×
    // scale, and view coordinates are engine ÷ scale + mDelta. Accessible content forces both to
    // 1.
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private TextView zoomBubble;
    // Throttles handle-drag updates. It is cleared when an update is sent and set again 200 ms
    // later, so at most about five recomputations run per second.
    private boolean popupAllowed = true;
    // false from ACTION_DOWN until the ACTION_UP that ends a word lookup. computeWordHighlight
    // drops its result once it is true, so a lookup that finishes after the finger lifted does not
    // move the selection.
    private boolean touchUp = true;
    // true while a word lookup is in progress. The ACTION_UP timer keeps polling every 200 ms
    // until it is false, so the menu is not shown for a word that is still being resolved.
    private boolean isLookingUpWord = false;
    // isClickAction compares against this value: a move or up event within 200 ms of ACTION_DOWN
    // counts as part of a click and is not treated as a drag.
    private long touchDownTime = 0L;

    private RelativeLayout.LayoutParams endHandleParams;
    private RelativeLayout.LayoutParams startHandleParams;
    private RelativeLayout.LayoutParams zoomBubbleParams;
    // Background looper for engine calls such as word boxes, range boxes and the link region
    // count, so these never block the main thread.
    private BackgroundHandler taskRunner;

    private HighlightMenuView highlightMenu;
    private HighlightMenuListener highlightListener;

    private RelativeLayout bottomBar;

    private HighlightHandleView startHandle;
    private HighlightHandleView endHandle;

    // Page gallery view. It is stopped before hit tests on sideloaded books and asked for PDF
    // offsets and widths when note icons are located.
    private SwipeGallery slidingView;
    // Raised to the front on every doInvalidate, so it stays above views added later.
    private View linkView;

    // Number of link regions on the current page, refreshed from the engine's getFlags() on
    // taskRunner after each page change. findLinkAt scans regions 0 to regionCount − 1, and
    // isLinkAt gives up at once on sideloaded books when it is 0.
    private int regionCount;

    // Annotation last opened in the in-app note dialog. It stays set afterwards, so pagination
    // keys and taps refresh its note icon.
    private Annotation2 currentAnnotation;
    private MiniLookupView miniLookupView;

    // Set by release(). clearAllHighlightSelection checks it before posting and again inside the
    // posted task, so a clear requested before release does not touch views that are gone.
    private boolean destroyed;
    private boolean touchEnabled = true;
    private boolean scrollEnabled = true;

    // Only their bounds are reset here. dispatchDraw paints wordHighlightDrawable only when both
    // shape lists are empty and wordHighlightActive is set.
    private ShapeDrawable wordHighlightDrawable;
    private ShapeDrawable boxDrawable;
    // Hold invisible views that carry page text for screen readers, one container per page in
    // two-page mode; setTalkBackLines rebuilds them.
    private FrameLayout talkBackContainer;
    private FrameLayout talkBackContainer2; // Container for right page

    // Created only in the one-argument constructor, which runs on the main thread, so messages are
    // handled there.
    private UiHandler handler;

    private ReaderActivity reader;

    // Dialog from the last in-app note edit. handleNoteButton and onConfigurationChanged check
    // whether it is still showing.
    private NookAlertDialog addNoteDialog;

    private int zoomBubblePadding;
    // highlightShapes holds the boxes of the current selection, speech, dictionary or engine
    // highlights, and dispatchDraw paints it first. speechShapes holds link and region boxes and
    // is painted only when highlightShapes is empty. Both become null in release().
    private ArrayList highlightShapes;
    private ArrayList speechShapes;

    // Main-thread dispatcher for selection work. Every case writes highlightMode before acting.
    // The two selection codes each have two senders: a Boolean in obj asks only for the menu,
    // while a bundle, with or without a "delta" entry, asks for the boxes to be recomputed.
    private class UiHandler extends Handler {

        private void showTextSelectionError() {
            SafeToast.makeText(ReaderMainView.this.getContext(),
                    ReaderMainView.this.getContext().getResources().getString(StringResources2.reader_text_sel_error), 0).show();
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "UiHandler handleMessage : " + msg.what);
            switch (msg.what) {
                // Sent by sendHighlightMessage(false) after a drag ends, with a Boolean obj that
                // asks only for the menu, and by sendHighlightMove during a drag, with a bundle
                // that asks for the range to be recomputed.
                case SHOW_HIGHLIGHT_CMD: {
                    // A clear may have run between sending and delivery; the stale update is
                    // dropped instead of bringing the selection back.
                    if (!highlightActive) {
                        Log.i(TAG, "SHOW_HIGHLIGHT_CMD: Cancel operation! Maybe clearAllHighlightSelection is called?");
                        break;
                    }

                    highlightMode = SHOW_HIGHLIGHT_CMD;
                    softHyphenated = false;

                    if (msg.obj instanceof Boolean) {
                        boolean vertical = (Boolean) msg.obj;
                        Log.d(TAG, "SHOW_HIGHLIGHT_CMD: Receive from MotionEvent.ACTION_UP");

                        // When the whole selection lies on one page the menu is centred between
                        // the handles; otherwise it points at the start handle. The flag is also
                        // passed on as highlightWord, which selects the word-style placement in
                        // showHighlightMenuAt.
                        int x = vertical ? startHandleX + (endHandleX - startHandleX) / 2 : startHandleX;
                        showHighlightMenuAsync(x, startHandleY, endHandleX, endHandleY, vertical);
                        break;
                    }

                    Bundle data = msg.getData();
                    double[] xys = new double[4];
                    float[] deltaXY = data.getFloatArray("delta");

                    // In two-page mode the screen splits at its middle. "vertical" means the touch
                    // and the whole selection are on the same page, so the handle is chosen by up
                    // and down position. When they are on different pages the page decides: a
                    // touch on the right page with the selection on the left moves the end handle,
                    // and the reverse moves the start handle.
                    final int middleLineX = ReaderCommonUIUtils.getRealScreenWidth() / 2;
                    final boolean splitMode = isSplitLayout();
                    final boolean vertical;
                    if (!splitMode) {
                        vertical = true;
                    } else if ((longPressX <= middleLineX && highlightLeft <= middleLineX && highlightRight <= middleLineX)
                            || (longPressX > middleLineX && highlightLeft > middleLineX && highlightRight > middleLineX)) {
                        // Touch and selection are on the same page
                        vertical = true;
                    } else {
                        if (longPressX > middleLineX && highlightLeft <= middleLineX && highlightRight <= middleLineX) {
                            isDraggingEndHandle = true;
                        } else if (longPressX <= middleLineX && highlightLeft > middleLineX && highlightRight > middleLineX) {
                            isDraggingEndHandle = false;
                        } else if (!isDraggingEndHandle) {
                            if (longPressX > middleLineX && longPressY >= highlightBottom - endHandleHeight) {
                                isDraggingEndHandle = true;
                            }
                        } else if (longPressX <= middleLineX && longPressY <= highlightTop) {
                            isDraggingEndHandle = false;
                        }
                        vertical = false;
                    }

                    if (vertical) {
                        // Single-line selection, no taller than the larger handle, with the touch
                        // inside it vertically: decide by x. Passing the right edge hands the drag
                        // to the end handle, and passing the left edge hands it back. Example: box
                        // 100..200, start handle active, touch x 230 → end handle.
                        if (highlightBottom - highlightTop <= Math.max(startHandleHeight, endHandleHeight)
                                && longPressY >= highlightTop && longPressY <= highlightBottom) { // Highlight on a single line
                            if (!isDraggingEndHandle) {
                                if (longPressX > highlightRight) {
                                    isDraggingEndHandle = true;
                                }
                            } else if (longPressX < highlightLeft) {
                                isDraggingEndHandle = false;
                            }
                        } else if (!isDraggingEndHandle) { // Highlight passing more than one line
                            if (longPressY > highlightBottom) {
                                isDraggingEndHandle = true;
                            }
                        } else if (longPressY < highlightTop) {
                            isDraggingEndHandle = false;
                        }
                    }

                    // The fixed end keeps its stored anchor and the dragged end takes the touch
                    // point. Anchors move half a line into the text so the engine hits the glyphs
                    // rather than an edge. Example: top 300 with start height 40 → y 320.
                    if (isDraggingEndHandle) {
                        xys[0] = highlightLeft;
                        xys[1] = highlightTop + startHandleHeight / 2.0;
                        xys[2] = longPressX;
                        xys[3] = longPressY;
                    } else {
                        xys[0] = longPressX;
                        xys[1] = longPressY;
                        xys[2] = highlightRight;
                        xys[3] = highlightBottom - endHandleHeight / 2.0;
                    }

                    // Offsets are rounded to whole pixels. When the bundle has no "delta", the
                    // offset is zero.
                    final int dx = (deltaXY == null) ? 0 : Math.round(deltaXY[0]);
                    final int dy = (deltaXY == null) ? 0 : Math.round(deltaXY[1]);

                    // The range query runs on taskRunner. The boxes come back through handler on
                    // the main thread, where applyHighlightBoxes maps and draws them. If the
                    // engine returns null, nothing is delivered and the old selection stays drawn.
                    postHighlightBoxes(xys, dx, dy,
                            boxes -> applyHighlightBoxes(dx, dy, vertical, splitMode, middleLineX, boxes));
                    break;
                }
                // Sent by the ACTION_UP timer through sendHighlightMessage(true), with a Boolean
                // obj that shows the menu and mini lookup for the picked word. Also sent by
                // sendHighlightWordMessage during the long press and moves, with a bundle that
                // looks up the word under the finger.
                case HIGHLIGHT_WORD_CMD: {
                    // Set before either branch so the ACTION_UP timer waits. The menu branch
                    // clears it right away, and the lookup branch clears it in
                    // computeWordHighlight.
                    isLookingUpWord = true;
                    highlightMode = HIGHLIGHT_WORD_CMD;

                    if (msg.obj instanceof Boolean) {
                        boolean vertical = (Boolean) msg.obj;
                        // Example: startHandleX 100 and endHandleX 180 give x 140. For a
                        // soft-hyphenated word the menu is centred over the first part only: start
                        // 100 and softHyphenEndX 160 give 130.
                        int x = vertical ? (startHandleX + endHandleX) / 2 : startHandleX;
                        Log.d(TAG, "HIGHLIGHT_WORD_CMD: Receive from MotionEvent.ACTION_UP. mStartY = " + startHandleY + ", mEndY = " + endHandleY);
                        if (softHyphenated) {
                            // A soft hyphenated word is split over two lines; center the menu on the first part
                            x = startHandleX + (softHyphenEndX - startHandleX) / 2;
                        }
                        showHighlightMenuAsync(x, startHandleY, endHandleX, endHandleY, vertical);

                        // The mini lookup starts right after the menu is requested. The menu is
                        // placed by a worker thread and posted back, so it may appear after the
                        // lookup view is attached.
                        processMiniLookupClick();

                        isLookingUpWord = false;
                        break;
                    }

                    float[] deltaXY = msg.getData().getFloatArray("delta");

                    final int finalDx = (deltaXY == null) ? 0 : Math.round(deltaXY[0]);
                    final int finalDy = (deltaXY == null) ? 0 : Math.round(deltaXY[1]);

                    // The touch point is copied now, because longPressX/Y change with every touch
                    // event before the background task runs.
                    final double[] input = {longPressX, longPressY};

                    // The word query runs on taskRunner. computeWordHighlight posts its result
                    // back to the view for drawing.
                    taskRunner.post(taskRunner.obtainMessageWith(0,
                            (BackgroundHandler.Task) () -> computeWordHighlight(input, finalDx, finalDy)));
                    break;
                }
                // Sent by isLinkAt when a tap hits a link region. arg1 carries the region index,
                // which is forwarded to the reader after the selection is cleared.
                case HIGHLIGHT_URL_CMD:
                    highlightMode = HIGHLIGHT_URL_CMD;
                    speechShapes.clear();
                    clearAllHighlightSelection();

                    reader.sendHandlerMessage(5, msg.arg1, 0, null);
                    break;
                // Sent by isLinkAt for web links when EpdUtils is not enabled. obj carries the
                // link text, which is forwarded to the reader after the selection is cleared.
                case HIGHLIGHT_URL_LINK_CMD:
                    highlightMode = HIGHLIGHT_URL_LINK_CMD;
                    Log.d(TAG, "  [READER] HIGHLIGHT_URL_LINK_CMD " + (String) msg.obj);

                    speechShapes.clear();
                    clearAllHighlightSelection();

                    reader.sendHandlerMessage(19, 0, 0, msg.obj);
                    break;
                // Sent by sendHighlightXY. The boxes are drawn as the speech highlight; a message
                // without an "xy" array only changes highlightMode.
                case HIGHLIGHT_SECECTION_CMD: {
                    Log.d(TAG, " [READER] [HANDLE MESSAGE]                      [HIGHLIGHT_SECECTION_CMD]");
                    highlightMode = HIGHLIGHT_SECECTION_CMD;
                    double[] xys = msg.getData().getDoubleArray("xy");
                    if (xys != null) {
                        addSpeechHighlightBoxes(xys);
                    }
                    break;
                }
                case CLEAR_HIGHLIGHT_CMD:
                    Log.d(TAG, " [READER] [HANDLE MESSAGE]                      [CLEAR_HIGHLIGHT_CMD]");
                    highlightMode = CLEAR_HIGHLIGHT_CMD;
                    clearAllHighlightSelection();
                    break;
                default:
                    // Unknown codes leave highlightMode at -1, so menu actions that check for a
                    // word or range selection do nothing.
                    highlightMode = -1;
                    break;
            }
        }

        /**
         * A soft-hyphenated word has one box per line and needs the multi-box path; any other word
         * has a single box.
         */
        private void applyHighlightToView(double[] boxes) {
            if (!softHyphenated) {
                showWordHighlight((int) boxes[0], (int) boxes[1], (int) boxes[2], (int) boxes[3]);
            } else {
                showSoftHyphenHighlight(boxes);
            }
        }

        /**
         * Runs on taskRunner. It stops early when the finger is already up or the activity is
         * finishing, and every path that reaches the engine's result clears isLookingUpWord so the
         * ACTION_UP timer can go on. View points become engine points as (v − d) × scale, and
         * engine boxes come back as e ÷ scale + d.
         */
        private void computeWordHighlight(double[] xys, int dx, int dy) {
            if (touchUp) {
                isLookingUpWord = false;
                return;
            }

            if (ReaderActivity.fromView(ReaderMainView.this).isFinishing()) {
                isLookingUpWord = false;
                return;
            }

            if (ReaderActivity.fromView(ReaderMainView.this).isSideLoaded()) {
                slidingView.stopScrolling();
            }

            DocumentEngine engine = ReaderActivity.getSettings();
            // Example: touch (300, 500), zero offset, scale 2 → engine query (600, 1000). A
            // returned left edge of 560 maps back to 280.
            double[] boxes = engine.getWordBoxes((xys[0] - dx) * scaleX, (xys[1] - dy) * scaleY);
            if (boxes == null) {
                isLookingUpWord = false;
                return;
            }
            // The engine may return several boxes. Any length above four other than exactly eight
            // is cut to the first box. Exactly eight values are kept as one word split over two
            // lines.
            if (boxes.length > 4 && boxes.length != 8) { // Get first word only
                boxes = new double[]{boxes[0], boxes[1], boxes[2], boxes[3]};
            }
            if (boxes.length >= 4) {
                for (int i = 0; i < boxes.length; i += 2) {
                    boxes[i] = boxes[i] / scaleX + dx;
                }
                for (int i = 1; i < boxes.length; i += 2) {
                    boxes[i] = boxes[i] / scaleY + dy;
                }

                // PDF results get extra checks. If both the first box top and the last value lie
                // more than 50 px below the touch, the engine matched something else and the
                // result is dropped.
                if (ReadingProgress.getInstance().isPdf()) {
                    if (boxes[1] - xys[1] > 50.0 && boxes[boxes.length - 1] - xys[1] > 50.0) {
                        Log.d(TAG, "HIGHLIGHT_WORD_CMD: Incorrect bounding box!");
                        isLookingUpWord = false;
                        return;
                    }

                    if (!pendingWordHighlightFlag && Math.abs(lastSelectionErrorY - xys[1]) > 300.0) {
                        pendingWordHighlightFlag = true;
                    }

                    // Each page is half the view width in two-page mode. A box within 200 px of
                    // the full page size in both directions counts as a failed detection. Example:
                    // page 800 × 1200 and box 0..700 × 0..1100 → 700 > 600 and 1100 > 1000, so it
                    // is dropped.
                    int screenWidth = ReaderActivity.getSettings().isTwoPage() ? reader.getViewWidth() / 2 : reader.getViewWidth();
                    // The box covers almost the whole page: the word detection failed
                    if (boxes[boxes.length - 2] - boxes[0] > screenWidth - 200
                            && boxes[boxes.length - 1] - boxes[1] > reader.getViewHeight() - 200) {
                        if (pendingWordHighlightFlag) {
                            handler.post(() -> showTextSelectionError());
                            pendingWordHighlightFlag = false;
                            lastSelectionErrorY = xys[1];
                        }
                        isLookingUpWord = false;
                        return;
                    }
                }

                // The live highlight bounds and the word bounds both start from the same box.
                // Later drags change only the highlight bounds, so word-mode menu actions still
                // use the originally picked word.
                highlightLeft = boxes[0];
                highlightTop = boxes[1];
                wordStartX = boxes[0];
                wordStartY = boxes[1];
                highlightRight = boxes[boxes.length - 2];
                highlightBottom = boxes[boxes.length - 1];
                wordEndX = boxes[boxes.length - 2];
                wordEndY = boxes[boxes.length - 1];

                // A single box gives both handles its height. For the two-line soft-hyphen case,
                // the start handle takes the first line's height (values 3 − 1) and the end handle
                // the last line's height (last value − third-to-last).
                if (boxes.length == 4) {
                    softHyphenated = false;
                    double height = highlightBottom - highlightTop;
                    endHandleHeight = height;
                    startHandleHeight = height;
                } else {
                    softHyphenated = true;
                    startHandleHeight = boxes[3] - boxes[1];
                    endHandleHeight = boxes[boxes.length - 1] - boxes[boxes.length - 3];
                }

                // The word text is read from the engine right after the box query, still on
                // taskRunner.
                lookupWord = ReaderActivity.getSettings().getSelectedWord();
                isLookingUpWord = false;

                if (reader.isAccessibleContent()) {
                    reader.getNavigationHelper().announceSelection(lookupWord);
                }

                // Drawing and handle placement need the main thread.
                final double[] input = boxes;
                post(() -> applyHighlightToView(input));
            }
        }

        /**
         * Runs on the main thread with engine boxes as left, top, right, bottom quadruples, each
         * mapped to view pixels in place. Only the dragged end's anchor is taken from the result:
         * the first box when the start moves, the last box when the end moves. The fixed end keeps
         * its stored values.
         */
        private void applyHighlightBoxes(int dx, int dy, boolean vertical, boolean isSplitMode, int middlePageX, double[] boxes) {
            // The list is null after release(); a result that arrives late is ignored.
            if (highlightShapes == null) {
                return;
            }

            highlightShapes.clear();
            int next;
            for (int i = 0; i < boxes.length; i = next) {
                boxes[i] = boxes[i] / scaleX + dx;
                boxes[i + 1] = boxes[i + 1] / scaleY + dy;
                boxes[i + 2] = boxes[i + 2] / scaleX + dx;
                boxes[i + 3] = boxes[i + 3] / scaleY + dy;

                if (i == 0 && !isDraggingEndHandle) { // Anchor of the start handle
                    highlightLeft = boxes[i];
                    highlightTop = boxes[i + 1];
                    startHandleHeight = boxes[i + 3] - boxes[i + 1];
                    if (startHandle != null) {
                        startHandle.setHandleHeight((int) startHandleHeight);
                    }
                }

                next = i + 4;
                if (next == boxes.length && isDraggingEndHandle) { // Anchor of the end handle
                    highlightRight = boxes[i + 2];
                    highlightBottom = boxes[i + 3];
                    endHandleHeight = boxes[i + 3] - boxes[i + 1];
                    if (endHandle != null) {
                        endHandle.setHandleHeight((int) endHandleHeight);
                    }
                }
                // Every box, not only the anchors, becomes a drawn shape, so the whole selected
                // range is painted.
                addHighlightBoxView((int) boxes[i], (int) boxes[i + 1], (int) boxes[i + 2], (int) boxes[i + 3]);
            }

            // In two-page mode the page opposite the touch is repainted, because the selection may
            // have shrunk off it.
            if (vertical && isSplitMode) {
                if (longPressX <= middlePageX) {
                    invalidate(new Rect(middlePageX, 0, ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getRealScreenHeight()));
                } else {
                    invalidate(new Rect(0, 0, middlePageX, ReaderCommonUIUtils.getRealScreenHeight()));
                }
            }

            // only invalidate the region around the dragged handle
            if (!isDraggingEndHandle) {
                // Repaints from the top of the view down to the start line, or from the end line
                // to the bottom of the screen.
                invalidate(new Rect(0, 0, reader.getViewWidth(), (int) (highlightTop + startHandleHeight)));
            } else {
                invalidate(new Rect(0, (int) (highlightBottom - endHandleHeight), reader.getViewWidth(), ReaderCommonUIUtils.getRealScreenHeight()));
            }

            // Handle positions are taken from the rebuilt first and last shapes, so this must
            // follow the loop.
            updateHighlightCoords();

            updateHandleLayoutParams();
        }
    }

    // Receives engine boxes from postTransformedBox.
    interface BoxesCallback {
        void onBoxesReady(double[] boxes); // invoked on main thread
    }

    // Decides whether handleBookmarkTouch treats an event as a bookmark touch.
    public interface TouchFilter {
        boolean accept(MotionEvent event);
    }

    // Only this constructor creates the UiHandler, after the main-thread check. A view built
    // through the two-argument constructor alone has no handler.
    public ReaderMainView(ReaderActivity context) {
        this(context, null);

        DeviceUtils.throwIfNotMainThread();
        handler = new UiHandler();
    }

    // Inflates the container, fills the stub with the curl, PDF or reflowable page layout, then
    // builds the drawing resources, menu, zoom bubble and handles.
    public ReaderMainView(ReaderActivity context, AttributeSet attrs) {
        super(context, attrs);

        reader = context;
        Log.d(TAG, "constructor: isCurlAnimationEnabled? " + reader.isCurlMode());

        View.inflate(this.getContext(), LayoutRes2.reader_container, this);
        ViewStub stub = (ViewStub) findViewById(ResourceIds.reader_layout_stub);

        setupWindowInsets();

        if (reader.isCurlMode()) {
            stub.setLayoutResource(LayoutRes2.readerogl2curllayout);
        } else if (ReadingProgress.getInstance().isPdf()) {
            stub.setLayoutResource(LayoutRes2.readerlayoutpdf);
        } else {
            stub.setLayoutResource(LayoutRes2.readerlayout);
        }
        stub.inflate();

        // initHandles reads these heights to size the handle views, so they must be set before it
        // runs.
        startHandleHeight = 87.0;
        endHandleHeight = 87.0;

        highlightShapes = new ArrayList();
        speechShapes = new ArrayList();

        wordHighlightDrawable = new ShapeDrawable(new RectShape());
        boxDrawable = new ShapeDrawable(new RectShape());

        wordHighlightDrawable.getPaint().setColor(0x8864DEFF);
        boxDrawable.getPaint().setColor(0x88BBBBBB);

        mainLayout = (ViewGroup) findViewById(ResourceIds.main_reader_layout);

        slidingView = (SwipeGallery) findViewById(ResourceIds.sliding_view);

        linkView = findViewById(ResourceIds.highlight_link_view);
        taskRunner = new BackgroundHandler("ReaderMainView");
        talkBackContainer = (FrameLayout) findViewById(ResourceIds.talkback_container);
        talkBackContainer2 = (FrameLayout) findViewById(ResourceIds.talkback_container_2p);
        // initZoomBubble needs the inflated zoom_bubble view. initHandles adds the handles after
        // the page layout, so they are drawn above it.
        initHighlightMenu();
        initZoomBubble();
        initHandles();

        destroyed = false;

        menuGravity = 0;
        // -1 marks handle positions and highlightMode as not yet set.
        startHandleX = -1;
        startHandleY = -1;
        softHyphenEndX = -1;
        endHandleX = -1;
        endHandleY = -1;
        highlightMode = -1;
    }

    // Bounds are strict, so a touch exactly on an edge misses. Example: a 40 × 40 icon at (760,
    // 100) accepts x 761..799 and y 101..139.
    private boolean isTouchInsideBitmap(MotionEvent event, int x, int y, Bitmap bitmap) {
        int right = bitmap.getWidth() + x;
        int bottom = bitmap.getHeight() + y;
        return event.getX() > x && event.getX() < right && event.getY() > y && event.getY() < bottom;
    }

    // Measures the menu on the calling thread, then matches saved annotations on a new plain
    // thread. The popup is shown back on the main thread through post.
    private void showHighlightMenuAsync(final int x1, final int y1, final int x2, final int y2, final boolean highlightWord) {
        highlightMenu.reinflate();
        highlightMenu.requestLayout();
        highlightMenu.measure(0, 0);

        new Thread(() -> runChickletPopup(x1, y1, x2, y2, highlightWord)).start();
    }

    // Runs on a worker thread. It collects the boxes of every saved annotation under the
    // lookup-words lock, turns the current selection into engine locations and their boxes, and
    // looks for a saved annotation with the same boxes so the menu can offer to edit or recolour
    // it.
    private void showChickletPopup(int x1, int y1, int x2, int y2, boolean highlightWord) {
        ArrayList<double[]> boundingBoxs = new ArrayList<>();
        Log.d(TAG, "showChickletPopup: x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d(TAG, "showChickletPopup: highlightWord = " + highlightWord);

        synchronized (reader.getLookupWordsManager().getLock()) {
            for (Annotation2 an : reader.getLookupWordsManager().getAnnotations()) {
                double[] rects = ReaderActivity.getSettings().getValues(an.getStartLocation(), an.getEndLocation());
                if (rects != null) {
                    boundingBoxs.add(rects);
                    continue;
                }
                // An annotation with no boxes keeps its place in boundingBoxs as null, so a match
                // position equals the annotation index.
                boundingBoxs.add(null);
                Log.d(TAG, "showChickletPopup: null BoundingBoxs from native");
            }
        }

        double bbx1;
        double bby1;
        double bbx2;
        double bby2;
        // Word mode uses the originally picked word's bounds; range mode uses the current dragged
        // bounds.
        if (highlightWord) {
            bbx1 = convertViewX(wordStartX);
            bbx2 = convertViewX(wordEndX);
            bby1 = convertViewY(wordStartY);
            bby2 = convertViewY(wordEndY);
        } else {
            bbx1 = convertViewX(highlightLeft);
            bbx2 = convertViewX(highlightRight);
            bby1 = convertViewY(highlightTop);
            bby2 = convertViewY(highlightBottom);
        }

        Log.d(TAG, "showChickletPopup: mDelta = (" + (mDelta == null ? "null" : mDelta.x + ", " + mDelta.y) + ")");
        Log.d(TAG, "showChickletPopup: xs = " + bbx1 + ", ys = " + bby1 + ", xe = " + bbx2 + ", ye = " + bby2);

        // Locations are taken half a line inside the selection, at engine scale. Example: bby1
        // 600, start height 40, scale 2 → point at y 640.
        String instart = ReaderActivity.getSettings().getPointInfo(bbx1, bby1 + startHandleHeight * scaleY / 2.0);
        String inend = ReaderActivity.getSettings().getPointInfo(bbx2, bby2 - endHandleHeight * scaleY / 2.0);

        double[] values = ReaderActivity.getSettings().getValues(instart, inend);

        if (values != null) {
            Log.d(TAG, "showChickletPopup: selectedBox(" + values[0] + ", " + values[1] + ", " + values[values.length - 2] + ", "
                    + values[values.length - 1] + "), selectedBox.length = " + values.length);
        }

        Log.d(TAG, "showChickletPopup: startLoc = " + instart + ", endLoc = " + inend);

        // A selection that sits on a link gets no note or highlight actions. With eol false,
        // isLinkAt does not navigate, but it resets lookupWord and may draw the link's boxes.
        boolean isLink = isLinkAt((x1 + x2) / 2, y1 + (int) (endHandleHeight / 2.0), false);
        boolean showNote = !isLink;
        int pendingResultIndex = -1;

        if (!isLink) {
            // Find the saved annotation matching the current selection
            int i = 0;
            // The loop does not stop at a match, so the last matching annotation wins.
            for (double[] rect : boundingBoxs) {
                if (isSameBox(values, rect)) {
                    pendingResultIndex = i;
                }
                i++;
            }
        }

        final boolean shouldShowNote = showNote;
        final int pendingIndex = pendingResultIndex;

        post(() -> runShowHighlightMenuAt(x1, y1, x2, y2, highlightWord, shouldShowNote, pendingIndex));
    }

    private void runChickletPopup(int x1, int y1, int x2, int y2, boolean highlightWord) {
        showChickletPopup(x1, y1, x2, y2, highlightWord);
    }

    private void runShowHighlightMenuAt(int x1, int y1, int x2, int y2, boolean highlightWord, boolean showNote, int pendingResultIndex) {
        showHighlightMenuAt(x1, y1, x2, y2, highlightWord, showNote, pendingResultIndex);
    }

    // Two selections count as the same when their first top-left corner and last bottom-right
    // corner are equal; the boxes in between are not compared. A null current selection or a null
    // saved box never matches.
    private boolean isSameBox(double[] first, double[] second) {
        if (first == null || second == null) {
            return false;
        }
        return first[0] == second[0]
                && first[1] == second[1]
                && first[first.length - 2] == second[second.length - 2]
                && first[first.length - 1] == second[second.length - 1];
    }

    // Main thread. Sets up the menu for the selection and sizes the popup, then computes its
    // gravity, the arrow's left margin and the menu's y position.
    private void showHighlightMenuAt(int x1, int y1, int x2, int y2, boolean highlightWord,
            boolean showNote, int pendingResultIndex) {
        highlightMenu.setNoteAndHighlightEnabled(showNote);
        // The annotation list may have changed while the worker thread ran, so the index is
        // bounds-checked again.
        if (pendingResultIndex >= 0 && pendingResultIndex < reader.getLookupWordsManager().getAnnotations().size()) {
            Annotation2 an = (Annotation2) reader.getLookupWordsManager().getAnnotations().get(pendingResultIndex);
            highlightMenu.setAnnotation(an);
        } else {
            highlightMenu.setAnnotation(null);
        }
        pointerUp = (ImageView) highlightMenu.findViewById(ResourceIds.cm_pointer_up);
        pointerDown = (ImageView) highlightMenu.findViewById(ResourceIds.cm_pointer_down);

        upMarginParams = (ViewGroup.MarginLayoutParams) pointerUp.getLayoutParams();
        downMarginParams = (ViewGroup.MarginLayoutParams) pointerDown.getLayoutParams();

        // With a non-null window width narrower than the menu, the popup is capped to that width.
        Integer maxWidth = DeviceUtils.getMultiWindowWidth(ReaderActivity.fromView(this), false);
        int highlightMenuWidth;
        if (maxWidth != null && maxWidth < highlightMenu.getMeasuredWidth()) {
            highlightMenuWidth = maxWidth;
        } else {
            highlightMenuWidth = highlightMenu.getMeasuredWidth();
        }

        highlightMenu.measure(0, 0);

        // Created once, then resized for each showing. A popup that is still open is dismissed
        // first so it can reopen at the new spot.
        if (highlightMenuPopup == null) {
            highlightMenuPopup = new PopupWindow(highlightMenu, highlightMenuWidth, highlightMenu.getMeasuredHeight());
            highlightMenuPopup.setBackgroundDrawable(getResources().getDrawable(DrawableIds.popup_bkg_drawable));
            highlightMenuPopup.setOutsideTouchable(true);
        }

        highlightMenu.setVisibility(VISIBLE);

        if (highlightMenuPopup != null) {
            highlightMenuPopup.setHeight(highlightMenu.getMeasuredHeight());
            highlightMenuPopup.setWidth(highlightMenuWidth);
            if (highlightMenuPopup.isShowing()) {
                highlightMenuPopup.dismiss();
            }
        }

        boolean isRightToLeftMode = ReadingProgress.getInstance().isRightToLeft();
        int pageCount = ReadingProgress.getInstance().getTotalPageCount();
        int screenWidth = ReaderCommonUIUtils.getRealScreenWidth();

        int horizontalMargin;
        if (!isRightToLeftMode && pageCount > 1) {
            horizontalMargin = getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_margin_1);
        } else {
            horizontalMargin = getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_margin_0);
        }

        // In multi-window, a menu narrower than half the screen (within a tolerance) over a touch
        // in the middle half of the screen is moved to start at a quarter of the screen minus a
        // protrusion.
        if (DeviceUtils.isInMultiWindow(getContext())) {
            horizontalMargin = getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_margin_multi_window);

            if (highlightMenuWidth - getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_tolerant_deviation_multi_window) < screenWidth / 2) {
                int quarter = screenWidth / 4;
                if (x1 > quarter && x1 < screenWidth * 3 / 4) {
                    horizontalMargin = quarter - getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_protrusion_multi_window);
                }
            }
        }

        int middlePageX = screenWidth / 2;
        int gravity;
        if (x1 > middlePageX) {
            gravity = Gravity.END | Gravity.TOP;
        } else {
            gravity = Gravity.START | Gravity.TOP;
        }

        // The arrow's margin from the menu's left edge. Left half: x1 − horizontalMargin, so x1
        // 300 and margin 20 → 280. Right half: with END gravity the menu sits at the right, so
        // width − (screen − margin − x1); width 600, screen 1200, margin 20, x1 900 → 600 − 280 =
        // 320.
        int margin;
        if (x1 > middlePageX) {
            margin = highlightMenuWidth - (screenWidth - horizontalMargin - x1);
        } else {
            margin = x1 - horizontalMargin;
        }

        // Keeps the whole arrow inside the menu and never left of its start.
        if (pointerUp.getMeasuredWidth() + margin > highlightMenuWidth) {
            margin = highlightMenuWidth - pointerUp.getMeasuredWidth();
        } else if (margin <= 0) {
            margin = 0;
        }

        int deformMinimum = getResources().getDimensionPixelSize(Dimensions.highlight_menu_deform_x_minimum);
        int arrowOffset = getResources().getDimensionPixelSize(Dimensions.highlight_menu_arrow_point_word_x_offset);
        if (x1 > deformMinimum) {
            margin -= arrowOffset;
        }

        // Menu top if placed above the line at y1; a value of zero or less means there is no room
        // above.
        int yLocation = calcHighlightY(y1);
        int contentHeight = ReaderCommonUIUtils.getReaderContentHeight();

        if (highlightWord) {
            int arrowUpLoc = (int) (y1 + startHandleHeight);
            Log.d(TAG, "showChickletPopup: arrowUpLoc = " + arrowUpLoc);

            // The menu goes above the word when there is room and the gravity check allows it.
            // Otherwise it goes below the word, shifted down by the status bar when the view
            // starts right under it.
            if (yLocation > 0 && (menuGravity != Gravity.TOP || contentHeight < highlightMenu.getMeasuredHeight() + arrowUpLoc)) {
                // menu above the selection
                pointerDown.setVisibility(View.VISIBLE);
                pointerDown.bringToFront();
                pointerUp.setVisibility(View.INVISIBLE);
            } else {
                // menu below the selection
                yLocation = isViewAtScreenTop() ? arrowUpLoc + ViewUtils.getStatusBarHeight(getContext()) : arrowUpLoc;
                pointerDown.setVisibility(View.INVISIBLE);
                pointerUp.setVisibility(View.VISIBLE);
                pointerUp.bringToFront();
            }
        } else {
            int arrowUpLoc = y1 + (int) startHandleHeight;
            int bottomLoc = y2 + (int) endHandleHeight;
            Log.d(TAG, "showChickletPopup: arrowUpLoc = " + arrowUpLoc);
            Log.d(TAG, "showChickletPopup: bottomLoc = " + bottomLoc);

            // No room above a range. If the menu fits below the end line, it goes there with the
            // arrow re-aimed at the end x; otherwise it goes just below the first line.
            if (yLocation <= 0) {
                if (highlightMenu.getMeasuredHeight() + bottomLoc > contentHeight) {
                    yLocation = arrowUpLoc;
                } else {
                    gravity = x2 > middlePageX ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;

                    if (x2 > middlePageX) {
                        margin = highlightMenuWidth - (screenWidth - horizontalMargin - x2);
                    } else {
                        margin = x2 - horizontalMargin;
                    }

                    if (pointerUp.getMeasuredWidth() + margin > highlightMenuWidth) {
                        margin = highlightMenuWidth - pointerUp.getMeasuredWidth();
                    } else if (margin <= 0) {
                        margin = 0;
                    }

                    Log.d(TAG, "showChickletPopup: new margin = " + margin);
                    yLocation = bottomLoc;
                }
                pointerDown.setVisibility(View.INVISIBLE);
                pointerUp.setVisibility(View.VISIBLE);
                pointerUp.bringToFront();
            } else {
                pointerDown.setVisibility(View.VISIBLE);
                pointerDown.bringToFront();
                pointerUp.setVisibility(View.INVISIBLE);
            }
        }

        // Both arrows share the margin, since only one of them is visible.
        upMarginParams.leftMargin = margin;
        downMarginParams.leftMargin = margin;
        pointerDown.setLayoutParams(downMarginParams);
        pointerUp.setLayoutParams(upMarginParams);

        zoomBubble.setVisibility(View.GONE);
        highlightMenu.hideSublayouts();
        highlightMenu.invalidate();

        // The horizontal margin is passed as the popup's x offset from the gravity edge.
        highlightMenuPopup.showAtLocation(highlightMenu, gravity, horizontalMargin, yLocation);
    }

    // Main thread only; clearAllHighlightSelection posts it there. It hides the handles, bubble,
    // mini lookup and both popups, empties every drawn shape and drawable, resets the four
    // highlight flags and closes the soft keyboard.
    private void clearSelectionViews() {
        if (startHandle != null) {
            startHandle.setVisibility(View.GONE);
        }
        if (endHandle != null) {
            endHandle.setVisibility(View.GONE);
        }
        if (zoomBubble != null) {
            zoomBubble.setVisibility(View.GONE);
        }

        hideMiniLookup(true);

        if (highlightsPopup != null && highlightsPopup.isShowing()) {
            highlightsPopup.dismiss();
        }
        if (highlightMenuPopup != null && highlightMenuPopup.isShowing()) {
            highlightMenuPopup.dismiss();
        }

        if (highlightShapes != null) {
            highlightShapes.clear();
        }
        if (wordHighlightDrawable != null) {
            wordHighlightDrawable.setBounds(0, 0, 0, 0);
        }
        speechShapes.clear();
        boxDrawable.setBounds(0, 0, 0, 0);

        invalidateOnUiThread(null);

        highlightActive = false;
        wordHighlightActive = false;
        speechHighlightActive = false;
        dictionaryHighlightActive = false;

        InputMethodManager imm = (InputMethodManager) reader.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    // A boolean resource decides the path. Either the annotation, with owner fields filled, goes
    // to a separate editor activity, or an in-app dialog opens with a listener that saves, cancels
    // or refreshes the note icon.
    private void showEditNotePopup(Annotation2 annotation) {
        boolean editInActivity = getContext().getResources().getBoolean(BoolResources.reader_edit_note_in_activity);
        Log.d(TAG, "showEditNotePopup: showEditNoteInActivity = " + editInActivity);
        if (editInActivity) {
            annotation.setProfileId(reader.getProfileId());
            annotation.setDeviceModel(DeviceUtils.getModelName());
            annotation.setLastModifiedProfileId(reader.getProfileId());
            ReaderHelper.openNoteEditor(getContext(), ReadingProgress.getInstance().getEan(),
                    ReadingProgress.getInstance().getBookType().ordinal(), annotation);
        } else {
            currentAnnotation = annotation;
            DialogState.setState(1);
            ReaderHelper.NoteActionListener listener = new ReaderHelper.NoteActionListener() {
                @Override
                public void onCancel(Annotation2 an) {
                    // Use the stored annotation with the same start location, if any
                    for (int i = 0; i < reader.getLookupWordsManager().getAnnotationCount(); i++) {
                        Annotation2 stored = reader.getLookupWordsManager().getAnnotation(i);
                        if (stored != null && stored.getStartLocation().equals(an.getStartLocation())) {
                            an = stored;
                        }
                    }
                    reader.getLookupWordsManager().addAnnotationNote(an);
                }

                @Override
                public void onSave(Annotation2 an) {
                    // A negative id means the annotation is not stored yet, so it is added
                    // together with its note; otherwise only the note is attached.
                    if (an.getId() < 0L) {
                        addNewNoteWithMandatoryAnnotation(an);
                    } else {
                        addNewNoteForExistingAnnotation(an);
                    }
                }

                @Override
                public void onDismiss(Annotation2 an) {
                    updateNoteIcon(an);
                }

                @Override
                public void onDelete(Annotation2 an) {
                }
            };
            // The dialog is built on the UI thread. It is kept in addNoteDialog so
            // handleNoteButton and configuration changes can reach it.
            reader.runOnUiThread(() -> createAddNoteDialog(annotation, listener));
        }
    }

    private void onRemoveConfirmed(Annotation2 annotation, DialogInterface dialog, int which) {
        reader.getLookupWordsManager().removeAnnotation(annotation);
        dialog.dismiss();
    }

    private static void onRemoveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Menu for a saved annotation. Its boxes come from its engine locations and are mapped to view
    // pixels. When the engine has no boxes for it, nothing is shown.
    private void showHighlightsPopup(Annotation2 an) {
        Log.d(TAG, "showHighlightsPopup: " + an);
        highlightMenu.setAnnotation(an);
        highlightMenu.setNoteAndHighlightEnabled(true);
        if (highlightsPopup == null) {
            highlightMenu.measure(0, 0);
            highlightsPopup = new PopupWindow(highlightMenu, highlightMenu.getMeasuredWidth(), highlightMenu.getMeasuredHeight());
            highlightsPopup.setOutsideTouchable(true);
        }

        double[] rects = ReaderActivity.getSettings().getValues(an.getStartLocation(), an.getEndLocation());
        if (rects == null) {
            Log.w(TAG, "showHighlightsPopup: Invalid annotation");
            return;
        }
        int x1 = (int) toReaderX(rects[0]);
        int y1 = (int) toReaderY(rects[1]);
        int x2 = (int) toReaderX(rects[rects.length - 2]);
        int y2 = (int) toReaderY(rects[rects.length - 1]);

        // The annotation is one line when the last bottom equals the first top plus the first
        // line's height. Example: top 300, first bottom 340, last bottom 340 → one line, and the
        // menu is centred between x1 and x2.
        double lineHeight = rects[3] - rects[1];
        boolean vertical = rects[1] + lineHeight == rects[rects.length - 1];

        if (vertical) {
            x1 += (x2 - x1) / 2;
        }

        Log.d(TAG, "showHighlightsPopup: x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d(TAG, "showHighlightsPopup: highlightWord = " + vertical);
        Log.d(TAG, "showHighlightsPopup: topBarsHeight = 0");

        pointerUp = (ImageView) highlightMenu.findViewById(ResourceIds.cm_pointer_up);
        pointerDown = (ImageView) highlightMenu.findViewById(ResourceIds.cm_pointer_down);

        pointerUp.setVisibility(View.INVISIBLE);

        highlightMenu.measure(0, 0);

        boolean isRightToLeftMode = ReadingProgress.getInstance().isRightToLeft();
        int pageCount = ReadingProgress.getInstance().getTotalPageCount();
        int screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        int horizontalMargin;
        if (!isRightToLeftMode && pageCount > 1) {
            horizontalMargin = getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_margin_1);
        } else {
            horizontalMargin = getResources().getDimensionPixelSize(Dimensions.highlight_menu_horizontal_margin_0);
        }

        int middlePageX = screenWidth / 2;
        int gravity = x1 > middlePageX ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;

        int margin;
        if (x1 > middlePageX) {
            margin = highlightMenu.getMeasuredWidth() - (screenWidth - horizontalMargin - x1);
        } else {
            margin = x1 - horizontalMargin;
        }

        // Here the arrow is also kept 20 px inside the menu's right edge.
        if (pointerUp.getMeasuredWidth() + margin > highlightMenu.getMeasuredWidth() - 20) {
            margin = highlightMenu.getMeasuredWidth() - pointerUp.getMeasuredWidth() - 20;
        } else if (margin <= 0) {
            margin = 0;
        }

        Log.d(TAG, "showHighlightsPopup: New x1 = " + x1);
        Log.d(TAG, "showHighlightsPopup: New x2 = " + x2);
        Log.d(TAG, "showHighlightsPopup: screenWidth = " + screenWidth);
        Log.d(TAG, "showHighlightsPopup: mHighlightMenu measured width = " + highlightMenu.getMeasuredWidth());
        Log.d(TAG, "showHighlightsPopup: horizontalMargin = " + horizontalMargin);
        Log.d(TAG, "showHighlightsPopup: margin = " + margin);

        int yLocation = calcHighlightY(y1);
        int screenHeight = ReaderCommonUIUtils.getRealScreenHeight();

        Log.d(TAG, "showHighlightsPopup: yLoc = " + yLocation);
        Log.d(TAG, "showHighlightsPopup: mHighlightMenu measured height = " + highlightMenu.getMeasuredHeight());
        Log.d(TAG, "showHighlightsPopup: screenHeight = " + screenHeight);

        if (vertical) {
            int arrowUpLoc = (int) (y1 + lineHeight);
            Log.d(TAG, "showHighlightsPopup: arrowUpLoc = " + arrowUpLoc);

            if (yLocation > 0 && (menuGravity != Gravity.TOP || screenHeight < highlightMenu.getMeasuredHeight() + arrowUpLoc)) {
                pointerDown.setVisibility(View.VISIBLE);
                pointerDown.bringToFront();
                pointerUp.setVisibility(View.INVISIBLE);
            } else {
                pointerDown.setVisibility(View.INVISIBLE);
                pointerUp.setVisibility(View.VISIBLE);
                pointerUp.bringToFront();
                yLocation = arrowUpLoc;
            }
        } else {
            int arrowUpLoc = y1 + (int) lineHeight;
            Log.d(TAG, "showHighlightsPopup: arrowUpLoc = " + arrowUpLoc);
            Log.d(TAG, "showHighlightsPopup: bottomLoc = " + y2);

            // No room above: the menu top becomes y2, below the last line. If that would run past
            // the screen, y2 is first moved to just below the first line.
            if (yLocation <= 0) {
                if (highlightMenu.getMeasuredHeight() + y2 > screenHeight) {
                    y2 = arrowUpLoc;
                } else {
                    gravity = x2 > middlePageX ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP;

                    if (x2 > middlePageX) {
                        margin = highlightMenu.getMeasuredWidth() - (screenWidth - horizontalMargin - x2);
                    } else {
                        margin = x2 - horizontalMargin;
                    }

                    if (pointerUp.getMeasuredWidth() + margin > highlightMenu.getMeasuredWidth()) {
                        margin = highlightMenu.getMeasuredWidth() - pointerUp.getMeasuredWidth();
                    } else if (margin <= 0) {
                        margin = 0;
                    }

                    Log.d(TAG, "showHighlightsPopup: new margin = " + margin);
                }
                pointerDown.setVisibility(View.INVISIBLE);
                pointerUp.setVisibility(View.VISIBLE);
                pointerUp.bringToFront();
                yLocation = y2;
            } else {
                pointerDown.setVisibility(View.VISIBLE);
                pointerDown.bringToFront();
                pointerUp.setVisibility(View.INVISIBLE);
            }
        }

        downMarginParams = (ViewGroup.MarginLayoutParams) pointerDown.getLayoutParams();
        upMarginParams = (ViewGroup.MarginLayoutParams) pointerUp.getLayoutParams();
        upMarginParams.leftMargin = margin;
        downMarginParams.leftMargin = margin;
        pointerDown.setLayoutParams(downMarginParams);
        pointerUp.setLayoutParams(upMarginParams);

        highlightsPopup.setHeight(highlightMenu.getMeasuredHeight());
        // Clipping is off, so the popup may extend past the screen edges rather than being pushed
        // back inside.
        highlightsPopup.setClippingEnabled(false);
        highlightMenu.updateHighlightColors();
        highlightMenu.hideSublayouts();
        highlightMenu.invalidate();

        highlightsPopup.showAtLocation(highlightMenu, gravity, horizontalMargin, yLocation);
    }

    private static void deliverBoxes(BoxesCallback callback, double[] boxes) {
        callback.onBoxesReady(boxes);
    }

    // Runs on taskRunner. It maps both view points to engine coordinates, asks for the boxes
    // between them and hands them to the callback on the main thread. Example: (100, 320)–(400,
    // 500), zero offset, scale 1.5 → (150, 480)–(600, 750).
    private void postTransformedBox(double[] xys, int dx, int dy, BoxesCallback callback) {
        DocumentEngine engine = ReaderActivity.getSettings();
        final double[] boxes = engine.getBounds((xys[0] - dx) * scaleX, (xys[1] - dy) * scaleY,
                (xys[2] - dx) * scaleX, (xys[3] - dy) * scaleY);
        if (boxes != null) {
            handler.post(() -> deliverBoxes(callback, boxes));
        }
    }

    // linkView is raised first, so it is drawn above views added since. A null rect repaints the
    // whole view.
    private void doInvalidate(Rect rect) {
        if (linkView != null) {
            linkView.bringToFront();
        }
        if (rect == null) {
            invalidate();
        } else {
            invalidate(rect);
        }
    }

    // Returns true when the tap hit a note icon and the note editor was opened.
    private boolean handleAnnotationTap(MotionEvent event) {
        Annotation2 annotation = findAnnotationAt(event);
        if (annotation != null) {
            showEditNotePopup(annotation);
        }
        return annotation != null;
    }

    private void showLinkNavigationError() {
        SafeToast.makeText(getContext(),
                ReaderApplication.getContext().getResources().getString(StringResources2.link_navigation_error), 0).show();
    }

    // When EpdUtils is enabled the bubble goes to a fixed spot at the top centre. Otherwise it
    // sits above the word with a downward pointer, or below it when it would cross the top.
    private void showZoomBubble(int x1, int y1, int x2, int y2) {
        Log.d(TAG, "showZoomBubble: x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);

        if (EpdUtils.isEnabled()) {
            showZoomBubbleDefault();
            return;
        }
        zoomBubble.setText(lookupWord.trim());
        zoomBubble.measure(0, 0);

        int topMargin = y1 - zoomBubble.getMeasuredHeight();
        if (topMargin < 0) {
            // No room above the word: show the bubble below it
            zoomBubble.setBackgroundResource(DrawableIds.reader_frwk_contbox_fixpt_up);
            topMargin = y2;
        } else {
            zoomBubble.setBackgroundResource(DrawableIds.reader_frwk_contbox_fixpt_dwn);
        }

        zoomBubble.setPadding(zoomBubblePadding, zoomBubble.getPaddingTop(), zoomBubblePadding, zoomBubble.getPaddingBottom());
        zoomBubbleParams.topMargin = topMargin;

        // Center over the word
        int leftMargin = x1 - (zoomBubble.getMeasuredWidth() - (x2 - x1)) / 2;
        leftMargin = (leftMargin < 0) ? 0 : leftMargin;
        zoomBubbleParams.leftMargin = leftMargin;

        zoomBubble.setLayoutParams(zoomBubbleParams);
        Log.d(TAG, "showZoomBubble: At: (" + zoomBubbleParams.leftMargin + ", " + zoomBubbleParams.topMargin + ")");
        // The bubble never shows over an open menu.
        if (highlightMenu.isShown()) {
            zoomBubble.setVisibility(View.GONE);
        } else {
            zoomBubble.setVisibility(View.VISIBLE);
            zoomBubble.bringToFront();
        }
    }

    private void onSpinnerTimeout() {
        showSpinner2(false);
    }

    // Placed 5 dp from the top and centred on the display width.
    private void showZoomBubbleDefault() {
        zoomBubble.setText(lookupWord.trim());
        zoomBubble.measure(0, 0);

        Resources r = getContext().getResources();

        zoomBubbleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, r.getDisplayMetrics());
        zoomBubbleParams.leftMargin = (r.getDisplayMetrics().widthPixels - zoomBubble.getMeasuredWidth()) / 2;

        Log.d(TAG, "showZoomBubble: At: (" + zoomBubbleParams.leftMargin + ", " + zoomBubbleParams.topMargin + ")");

        zoomBubble.setLayoutParams(zoomBubbleParams);
        if (highlightMenu.isShown()) {
            zoomBubble.setVisibility(View.GONE);
        } else {
            zoomBubble.setVisibility(View.VISIBLE);
            zoomBubble.bringToFront();
        }
    }

    // Runs on taskRunner after a page change. It stores the page's link region count for
    // findLinkAt.
    private void refreshAnnotationCount() {
        if (ReaderActivity.fromView(this).isFinishing()) {
            return;
        }
        regionCount = ReaderActivity.getSettings().getFlags();
    }

    private void updateQuickDictionaryView() {
        Log.v(TAG, " [READER]     Update Quick dictionary View - stubbed");
    }

    // Although it only logs, the isLinkAt call resets lookupWord and may draw link boxes; it runs
    // on the executor thread.
    private void logShowPress(int x, int y) {
        Log.d(TAG, "onShowPress: (" + x + ". " + y + "), isLink? " + isLinkAt(x, y, false));
    }

    private void onAnnotationTapped(Annotation2 annotation) {
        showHighlightsPopup(annotation);
    }

    private void allowPopup() {
        popupAllowed = true;
    }

    private void hideZoomBubble() {
        if (zoomBubble != null) {
            zoomBubble.setVisibility(View.GONE);
        }
    }

    // When EpdUtils is not enabled on API 30 and up, the whole layout is padded on the sides and
    // top; otherwise only the toolbar is pushed down by the top inset. The bottom inset goes to
    // the content container, and the jump and search views get the side and top insets. Consuming
    // the insets stops children from applying them again.
    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        if (!EpdUtils.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            v.setPadding(windowInsets.left, windowInsets.top, windowInsets.right, 0);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
            if (toolbar != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                params.topMargin = windowInsets.top;
                toolbar.setLayoutParams(params);
            }
        }

        if (reader != null) {
            if (reader.getContentContainer() != null) {
                reader.getContentContainer().setPadding(0, 0, 0, windowInsets.bottom);
            }

            JumpAddOn jump = (JumpAddOn) reader.getAddOnManager().getJumpAddOn();
            if (jump != null && jump.getView() != null) {
                jump.getView().setPadding(windowInsets.left, windowInsets.top, windowInsets.right, 0);
            }

            SearchAddOn search = (SearchAddOn) reader.getAddOnManager().getSearchAddOn();
            if (search != null && search.getView() != null) {
                search.getView().setPadding(windowInsets.left, windowInsets.top, windowInsets.right, 0);
            }
        }

        return WindowInsetsCompat.CONSUMED;
    }

    private void createAddNoteDialog(Annotation2 annotation, ReaderHelper.NoteActionListener listener) {
        addNoteDialog = ReaderHelper.showAddNoteDialog(reader, annotation, listener);
    }

    // Main thread. Builds a lookup entry from the first match and its context text (page 0 when
    // the page is unknown) and starts the lookup. The view goes at the top of this layout when the
    // touch leaves room above for both it and the menu, otherwise at the bottom. Example: touch y
    // 900, lookup 400, menu 200 → 300 > 0 → top.
    private void showMiniLookupResult(ReadingProgress readingProgress, String[] startLocations, String[] endLocations,
            String word, String[] contextTexts) {
        Integer currentPage = readingProgress.getCurrentPage();
        MiniLookupView lookupView = this.miniLookupView;
        LookupEntry lookupEntry = new LookupEntry(readingProgress.getEan(), readingProgress.getTitle(), startLocations[0],
                endLocations[0], word, contextTexts[0], currentPage == null ? 0 : currentPage.intValue(),
                readingProgress.getBookType().ordinal(), System.currentTimeMillis());
        lookupView.performLookup(lookupEntry);

        // A detached view has no size yet, so it is measured before the placement check.
        if (miniLookupView.getParent() == null) {
            miniLookupView.measure(0, 0);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        miniLookupView.setVisibility(VISIBLE);
        miniLookupView.invalidate();

        // Show the lookup view on the side of the screen away from the touch
        if (longPressY - miniLookupView.getMeasuredHeight() - highlightMenu.getMeasuredHeight() > 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.height = miniLookupView.getMeasuredHeight();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (miniLookupView.getParent() == null) {
            addView(miniLookupView, lp);
            miniLookupView.bringToFront();
        }
    }

    // Repaints the full-width band the box covers.
    private void addHighlightBoxView(int left, int top, int right, int bottom) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(0x8864DEFF);
        shape.setBounds(left, top, right, bottom);
        highlightShapes.add(shape);
        invalidate(new Rect(0, top, reader.getViewWidth(), bottom));
    }

    // Runs on the executor. In two-page mode the search uses the selection's locations; otherwise
    // the engine's getPath() and getOutputPath() values take their place. The one-element arrays
    // are filled by the engine. The view is shown only when the match has boxes.
    private void showMiniLookup(String word, String startString, String endString, int minLineLength, String[] beforeText,
            String[] matchingText, String[] afterText, int[] matchIndex, ReadingProgress readingProgress) {
        if (isSplitLayout()) {
            ReaderActivity.getSettings().searchText(word, startString, endString, minLineLength, 20, beforeText, matchingText, afterText, matchIndex);
        } else {
            ReaderActivity.getSettings().searchText(word, ReaderActivity.getSettings().getPath(),
                    ReaderActivity.getSettings().getOutputPath(), minLineLength, 20, beforeText, matchingText, afterText, matchIndex);
        }
        if (ReaderActivity.getSettings().getValues(matchingText[0], afterText[0]) == null) {
            Log.d(TAG, "showMiniLookupView, boundingBox == null");
        } else {
            reader.runOnUiThread(() -> showMiniLookupResult(readingProgress, matchingText, afterText, word, beforeText));
        }
    }

    // UI thread. Showing raises the spinner wrapper and marks annotations busy. Hiding clears the
    // busy flag, may do a full EpdUtils refresh in pure reading view when the wrapper was visible,
    // and refreshes the system UI.
    private void updateLoadingSpinner(boolean showSpinner) {
        reader.getAddOnManager().sendEvent(showSpinner ? 30 : 29);
        if (reader != null && reader.getBottomToolbar() != null) {
            if (bottomBar == null) {
                bottomBar = reader.getSlidingSpinnerWrapper();
            }

            if (showSpinner) {
                bottomBar.bringToFront();
                reader.setAnnotationBusy(true);
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    reader.setAnnotationBusy(false);

                    if (reader.isPureReadingView() && reader.shouldFullRefresh()) {
                        EpdUtils.fullRefreshAfter(getRootView(), true, DisplayDimens.getPageHeight());
                    }
                } else {
                    reader.setAnnotationBusy(false);
                }
                reader.refreshSystemUi();
            }
        }
    }

    // For a non-empty word that is not soft-hyphenated: places both handles on the top line,
    // centred on the box edges, draws the box, and shows the bubble unless the content is
    // accessible. Example: handle 30 wide, x1 100 → startHandleX 85. Otherwise only raw
    // coordinates are stored, for menu placement.
    private void showWordHighlight(int x1, int y1, int x2, int y2) {
        if (!TextUtils.isEmpty(lookupWord) && lookupWord.trim().length() > 0 && !softHyphenated) {
            startHandleX = x1 - (startHandle != null ? startHandle.getMeasuredWidth() / 2 : 0);
            startHandleY = y1;
            endHandleX = x2 - (endHandle != null ? endHandle.getMeasuredWidth() / 2 : 0);
            endHandleY = y1;

            if (startHandle != null) {
                startHandle.setHandleHeight((int) startHandleHeight);
                startHandle.setVisibility(View.VISIBLE);
            }
            if (endHandle != null) {
                endHandle.setHandleHeight((int) endHandleHeight);
                endHandle.setVisibility(View.VISIBLE);
            }

            updateHandleLayoutParams();
            highlightShapes.clear();
            addHighlightBoxView(x1, y1, x2, y2);
            if (!reader.isAccessibleContent()) {
                showZoomBubble(x1, y1, x2, y2);
            }
        } else {
            startHandleX = x1;
            startHandleY = y1;
            endHandleX = x2;
            endHandleY = y1;
        }
    }

    // When EpdUtils is enabled, sharing needs a network connection unless the feature check
    // passes; without either a toast is shown. Otherwise the quote goes through openQuoteOfTheDay.
    private void shareText(String text) {
        if (EpdUtils.isEnabled()) {
            if (!NookSystemUtils.isNetworkConnected() && !NookApplication.hasFeature(75)) {
                SafeToast.makeText(getContext(), getResources().getString(StringResources2.message_no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                CommonLaunchUtils.shareQuoteToFacebook(reader,
                        ReadingProgress.getInstance().getEan(),
                        ReadingProgress.getInstance().getTitle(),
                        ReadingProgress.getInstance().getEan(),
                        ReadingProgress.getInstance().getAuthor(),
                        text,
                        AnalyticsUtils.ShareScreenType.READER);
            }
        } else {
            CommonLaunchUtils.openQuoteOfTheDay(reader,
                    ReadingProgress.getInstance().getEan(),
                    ReadingProgress.getInstance().getTitle(),
                    ReadingProgress.getInstance().getPackageName(),
                    text,
                    AnalyticsUtils.ShareScreenType.READER);
        }
    }

    // Draws each four-value box as its own shape and takes the handle positions from the first and
    // last. It does nothing for blank text or text with a line break. The bubble is placed from
    // the first box.
    private void showSoftHyphenHighlight(double[] boxes) {
        double x1 = boxes[0];
        double y1 = boxes[1];
        double x2 = boxes[2];
        double y2 = boxes[3];
        if (!TextUtils.isEmpty(lookupWord) && !TextUtils.isEmpty(lookupWord.trim()) && softHyphenated && !lookupWord.contains("\n")) {
            if (startHandle != null) {
                startHandle.setHandleHeight((int) startHandleHeight);
            }
            if (endHandle != null) {
                endHandle.setHandleHeight((int) endHandleHeight);
            }
            highlightShapes.clear();
            for (int i = 0; i < boxes.length; i += 4) {
                addHighlightBoxView((int) boxes[i], (int) boxes[i + 1], (int) boxes[i + 2], (int) boxes[i + 3]);
            }
            updateHighlightCoords();
            updateHandleLayoutParams();
            if (!reader.isAccessibleContent()) {
                showZoomBubble((int) x1, (int) y1, (int) x2, (int) y2);
            }
        }
    }

    // Copies the stored handle positions into the handles' margins. dispatchDraw calls it too, so
    // each redraw with shapes moves the handles.
    private void updateHandleLayoutParams() {
        if (startHandle != null) {
            startHandleParams = (RelativeLayout.LayoutParams) startHandle.getLayoutParams();
        }
        if (startHandleParams != null) {
            startHandleParams.leftMargin = startHandleX;
            startHandleParams.topMargin = startHandleY;
        }
        if (startHandle != null) {
            startHandle.setLayoutParams(startHandleParams);
        }

        if (endHandle != null) {
            endHandleParams = (RelativeLayout.LayoutParams) endHandle.getLayoutParams();
        }
        if (endHandleParams != null) {
            endHandleParams.leftMargin = endHandleX;
            endHandleParams.topMargin = endHandleY;
        }
        if (endHandle != null) {
            endHandle.setLayoutParams(endHandleParams);
        }
    }

    // Owner fields are refreshed before the note is attached, then the selection is cleared.
    private void addNewNoteForExistingAnnotation(Annotation2 annotation) {
        Log.d(TAG, "addNewNoteForExistingAnnotation");
        annotation.setProfileId(reader.getProfileId());
        annotation.setDeviceModel(DeviceUtils.getModelName());
        annotation.setLastModifiedProfileId(reader.getProfileId());
        reader.getLookupWordsManager().addAnnotationNote(annotation);
        clearAllHighlightSelection();
    }

    // For each region, asks the engine for its boxes and maps each box to view pixels in place.
    // Returns the first region with a box whose tap area, sized from screen density and view size,
    // holds the point. With highlight set, the hit region's boxes are drawn as link boxes. Returns
    // -1 when nothing hits or the reader is finishing.
    private int findLinkAt(float x, float y, boolean highlight) {
        if (regionCount > 0) {
            int boxIndex = 0;
            for (int r = 0; r < regionCount; r++) {
                double[] xys = ReaderActivity.getSettings().getRegionBoxes(r);
                if (xys != null) {
                    for (int i = 0; i < xys.length; i += 4) {
                        if (reader == null || reader.isFinishing()) {
                            return -1;
                        }
                        xys[i] = toReaderX(xys[i]);
                        xys[i + 1] = toReaderY(xys[i + 1]);
                        xys[i + 2] = toReaderX(xys[i + 2]);
                        xys[i + 3] = toReaderY(xys[i + 3]);

                        if (ReaderHelper.isPointInTapArea(x, y, xys[i], xys[i + 1], xys[i + 2], xys[i + 3],
                                reader.getResources().getDisplayMetrics().densityDpi, reader.getViewWidth(), reader.getViewHeight(),
                                ReadingProgress.getInstance().isPdf())) {
                            if (highlight) {
                                speechShapes.clear();
                                for (; boxIndex < xys.length; boxIndex += 4) {
                                    addSpeechBox((int) xys[boxIndex], (int) xys[boxIndex + 1], (int) xys[boxIndex + 2], (int) xys[boxIndex + 3]);
                                }
                            }
                            return r;
                        }
                    }
                }
            }
        }
        return -1;
    }

    // Same owner fields as for an existing annotation, but the annotation itself is added through
    // the reader, then the selection is cleared.
    private void addNewNoteWithMandatoryAnnotation(Annotation2 annotation) {
        Log.d(TAG, "addNewNoteWithMandatoryAnnotation");
        annotation.setProfileId(reader.getProfileId());
        annotation.setDeviceModel(DeviceUtils.getModelName());
        annotation.setLastModifiedProfileId(reader.getProfileId());
        reader.addAnnotation(annotation);
        clearAllHighlightSelection();
    }

    // Speech boxes replace the selection shapes in highlightShapes; maxY2 is only logged. The
    // whole view is repainted.
    public void addSpeechHighlightBoxes(double[] boxes) {
        highlightShapes.clear();
        speechHighlightActive = true;
        int maxY2 = 0;
        for (int i = 0; i < boxes.length; i += 4) {
            int left = (int) boxes[i];
            int top = (int) boxes[i + 1];
            int right = (int) boxes[i + 2];
            int bottom = (int) boxes[i + 3];
            if (bottom > maxY2) {
                maxY2 = bottom;
            }
            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setColor(0x88FFEB2A);
            shape.setBounds(left, top, right, bottom);
            highlightShapes.add(shape);
        }
        Log.d(TAG, " [READER] [ADD SPEECH HIGHLIGHT BOXES ] maxY2 = " + maxY2);
        invalidate();
    }

    // An empty View placed over the text box carries its text for screen readers. Nothing is added
    // when the container is missing.
    private void addContentDescriptionView(ViewGroup container, String text, Rect rect) {
        if (container == null) {
            return;
        }

        View v = new View(getContext());
        v.setContentDescription(text);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;

        container.addView(v, lp);
    }

    // Confirms removal of a highlight that has a note; cancelling only closes the dialog.
    private Dialog createRemoveHighlightDialog(Annotation2 annotation) {
        return new NookAlertDialog.Builder(getContext())
                .setTitle5(StringResources2.remove_highlight_popup_title)
                .setMessageResource(StringResources2.remove_highlight_popup_confirmation_text)
                .setPositiveButton(StringResources2.note_dialog_delete_lable, (dialog, which) -> onRemoveConfirmed(annotation, dialog, which))
                .setNegativeButton(StringResources2.cancel_label, (dialog, which) -> onRemoveCancelled(dialog, which))
                .create();
    }

    private int getAnnotationIndex() {
        return -1;
    }

    // Selection anchors half a line inside the first and last lines, in view pixels; callers
    // convert them to engine coordinates. Example: top 300, start height 40 → 320.
    private double[] getHighlightBox() {
        return new double[]{highlightLeft, highlightTop + startHandleHeight / 2.0, highlightRight, highlightBottom - endHandleHeight / 2.0};
    }

    // true when the view's top lies exactly at the status bar's height on screen. Menu y values
    // are then shifted down by that height.
    private boolean isViewAtScreenTop() {
        final int[] pos = new int[2];
        getLocationOnScreen(pos);
        return pos[1] == ViewUtils.getStatusBarHeight(getContext());
    }

    // Queues the range query on taskRunner; the callback runs on the main thread.
    private void postHighlightBoxes(final double[] xys, final int dx, final int dy, final BoxesCallback callback) {
        taskRunner.post(taskRunner.obtainMessageWith(0,
                (BackgroundHandler.Task) () -> postTransformedBox(xys, dx, dy, callback)));
    }

    // Menu top for a menu above the line at y. Example: y 500, menu 180 high, no status bar shift
    // → 320.
    private int calcHighlightY(int y) {
        return y - highlightMenu.getMeasuredHeight() + (isViewAtScreenTop() ? ViewUtils.getStatusBarHeight(getContext()) : 0);
    }

    // Engine to view. Example: 600 ÷ 2 + 10 = 310. convertViewX is the inverse.
    private double toReaderX(double x1) {
        if (mDelta != null) {
            return x1 / scaleX + mDelta.x;
        }
        return x1 / scaleX;
    }

    private double toReaderY(double y1) {
        if (mDelta != null) {
            return y1 / scaleY + mDelta.y;
        }
        return y1 / scaleY;
    }

    // View to engine. Example: (310 − 10) × 2 = 600, undoing toReaderX.
    private double convertViewX(double x1) {
        if (mDelta != null) {
            return (x1 - mDelta.x) * scaleX;
        }
        return x1 * scaleX;
    }

    private double convertViewY(double y1) {
        if (mDelta != null) {
            return (y1 - mDelta.y) * scaleY;
        }
        return y1 * scaleY;
    }

    // Skipped in any multi-window or split window. It reads the text between the current highlight
    // anchors and prefers it over lookupWord when non-empty and different, then stops page
    // rendering and opens the mini lookup.
    private void processMiniLookupClick() {
        if (DeviceUtils.isInAndroidMultiWindow(getContext()) || DeviceUtils.isInSSplitWindow(getContext())) {
            return;
        }

        if (highlightMode == SHOW_HIGHLIGHT_CMD || highlightMode == HIGHLIGHT_WORD_CMD) {
            double xs = convertViewX(highlightLeft);
            double xe = convertViewX(highlightRight);
            double ys = convertViewY(highlightTop);
            double ye = convertViewY(highlightBottom);
            String instart = ReaderActivity.getSettings().getPointInfo(xs, ys + startHandleHeight * scaleY / 2.0);
            String inend = ReaderActivity.getSettings().getPointInfo(xe, ye - endHandleHeight * scaleY / 2.0);
            String word = ReaderActivity.getSettings().joinStrings(instart, inend);
            Log.d(TAG, "processMiniLookupButtonClick: word = " + word + ", mLookupWord = " + lookupWord);
            if (!TextUtils.isEmpty(word) && !word.equals(lookupWord)) {
                lookupWord = word;
            }

            if (!TextUtils.isEmpty(lookupWord)) {
                cancelPageRender();
                showMiniLookupView(instart, inend);
            }
        }
    }

    // Can be reached from worker threads through findLinkAt, so the repaint goes through the UI
    // thread.
    private void addSpeechBox(int left, int top, int right, int bottom) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(0x88BBBBBB);
        shape.setBounds(left, top, right, bottom);
        speechShapes.add(shape);
        invalidateOnUiThread(new Rect(0, top, reader.getViewWidth(), bottom));
    }

    // The engine measures the link text's boxes, which are mapped to view pixels and drawn as link
    // boxes; earlier link boxes are cleared first.
    private void showLinkHighlight(String text) {
        double[] boxes = ReaderActivity.getSettings().measureText(text);

        speechShapes.clear();

        if (boxes != null) {
            for (int i = 0; i < boxes.length; i += 4) {
                boxes[i] = toReaderX(boxes[i]);
                boxes[i + 1] = toReaderY(boxes[i + 1]);
                boxes[i + 2] = toReaderX(boxes[i + 2]);
                boxes[i + 3] = toReaderY(boxes[i + 3]);
                addSpeechBox((int) boxes[i], (int) boxes[i + 1], (int) boxes[i + 2], (int) boxes[i + 3]);
            }
        }
    }

    // The icon is found by the id the annotation carries; nothing happens when it is not in this
    // layout.
    private void updateNoteIcon(Annotation2 an) {
        ImageView noteIcon = (ImageView) findViewById(an.getNoteIconId());
        if (noteIcon != null) {
            noteIcon.setImageResource(DrawableIds.note_icon_nav);
        }
    }

    // Handles are sized from the initial heights, added to this layout and hidden until a
    // selection shows them.
    private void initHandles() {
        startHandle = new HighlightHandleView(getContext(), (int) startHandleHeight, HighlightHandleView.HandlePosition.START);
        startHandle.measure(0, 0);
        endHandle = new HighlightHandleView(getContext(), (int) endHandleHeight, HighlightHandleView.HandlePosition.END);
        endHandle.measure(0, 0);

        ReaderHelper.removeViewOnUiThread(reader, startHandle);
        ReaderHelper.removeViewOnUiThread(reader, endHandle);

        addView(startHandle);
        addView(endHandle);

        try {
            if (startHandle != null) {
                startHandle.setVisibility(View.GONE);
            }
            if (endHandle != null) {
                endHandle.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        }
    }

    // Posted 50 ms later, replacing any pending message with the same code, so quick repeats
    // collapse into one. true asks for the word menu and false for the range menu; obj carries the
    // flag so the handler takes its menu branch.
    private void sendHighlightMessage(boolean vertical) {
        Message msg = Message.obtain();
        msg.what = vertical ? HIGHLIGHT_WORD_CMD : SHOW_HIGHLIGHT_CMD;
        msg.obj = vertical;
        handler.removeMessages(vertical ? HIGHLIGHT_WORD_CMD : SHOW_HIGHLIGHT_CMD);
        handler.sendMessageDelayed(msg, 50L);
    }

    // The listener maps menu actions to engine queries and reader calls. Most actions finish by
    // clearing the selection.
    private void initHighlightMenu() {
        highlightListener = new HighlightMenuListener() {

            // Searches for the word and returns the text the engine puts before the match.
            // Two-page mode limits the search to the given locations, as in showMiniLookup.
            private String getContextText(String word, String instart, String inend) {
                String[] textBefore = new String[1];
                String[] textAfter = new String[1];
                int[] matchIndex = new int[1];
                String[] selectText = new String[1];

                if (isSplitLayout()) {
                    ReaderActivity.getSettings().searchText(word, instart, inend, 1, 20, textBefore, selectText, textAfter, matchIndex);
                } else {
                    ReaderActivity.getSettings().searchText(word, ReaderActivity.getSettings().getPath(),
                            ReaderActivity.getSettings().getOutputPath(), 1, 20, textBefore, selectText, textAfter, matchIndex);
                }
                return textBefore[0];
            }

            // Returns null when either location is empty. Runs of two or more spaces between words
            // collapse to one, so "to  be" becomes "to be".
            private String buildContextText(String instart, String inend) {
                String text;
                if (!TextUtils.isEmpty(instart) && !TextUtils.isEmpty(inend)) {
                    text = ReaderActivity.getSettings().joinStrings(instart, inend);
                } else {
                    text = null;
                }
                if (!TextUtils.isEmpty(text)) {
                    // collapse runs of spaces between words
                    text = text.replaceAll("\\b[ ]{2,}\\b", " ");
                }
                Log.d(TAG, " [READER] [HIGHLIGHT WORD] text = " + text);
                return text;
            }

            // Text between the current highlight anchors, taken half a line inside the first and
            // last lines at engine scale.
            private String getSelectedWordText() {
                double xs = convertViewX(highlightLeft);
                double xe = convertViewX(highlightRight);
                double ys = convertViewY(highlightTop);
                double ye = convertViewY(highlightBottom);
                double startHeight = startHandleHeight * scaleY;
                double endHeight = endHandleHeight * scaleY;
                String instart = ReaderActivity.getSettings().getPointInfo(xs, ys + startHeight / 2.0);
                String inend = ReaderActivity.getSettings().getPointInfo(xe, ye - endHeight / 2.0);
                return ReaderActivity.getSettings().joinStrings(instart, inend);
            }

            private void editNewAnnotation(Annotation2 annotation) {
                cancelPageRender();
                onNoteEdit(annotation);
            }

            // Runs on a worker thread. Locations are taken half a line inside the selection, the
            // text between them becomes the annotation text, and the index string is the engine's
            // value for the start location plus one, truncated (4.0 → "5"). Editing is posted back
            // to the main thread.
            private void createAnnotation(double xs, double ys, double startHeight, double xe, double ye, double endHeight) {
                String instart = ReaderActivity.getSettings().getPointInfo(xs, ys + startHeight / 2.0);
                String inend = ReaderActivity.getSettings().getPointInfo(xe, ye - endHeight / 2.0);
                String text = buildContextText(instart, inend);
                int anIndex = (int) ReaderActivity.getSettings().getDoubleSetting(instart) + 1;
                Annotation2 annotation = new Annotation2(instart, inend, null, text, Integer.toString(anIndex),
                        System.currentTimeMillis(), System.currentTimeMillis(), false, true, "0xA6E0A4", 0,
                        reader.getProfileId(), DeviceUtils.getModelName(), reader.getProfileId());
                handler.post(() -> editNewAnnotation(annotation));
            }

            // A highlight with a note asks for confirmation before removal; one without a note is
            // removed at once.
            @Override
            public void onAnnotationSelected(Annotation2 annotation) {
                if (annotation.hasNote()) {
                    createRemoveHighlightDialog(annotation).show();
                } else {
                    reader.getLookupWordsManager().removeAnnotation(annotation);
                }
            }

            @Override
            public void onCopyText(String text) {
                Context ctx = reader;
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(ctx.getResources().getString(StringResources2.reader_highlight_clip_label), text));
                SafeToast.makeText(getContext(), ctx.getResources().getString(StringResources2.message_highlight_clipboarded), Toast.LENGTH_SHORT).show();
            }

            // Only books whose identifier is all digits can share. The selection is cleared first,
            // and empty text shares nothing.
            @Override
            public void onShareText(String text) {
                if (!TextUtils.isEmpty(ReadingProgress.getInstance().getEan()) && TextUtils.isDigitsOnly(ReadingProgress.getInstance().getEan())) {
                    clearAllHighlightSelection();

                    if (!TextUtils.isEmpty(text)) {
                        cancelPageRender();
                        shareText(text);
                    }
                }
            }

            @Override
            public void onNoteRequested() {
                int annIndex = getAnnotationIndex();

                clearAllHighlightSelection();

                if (annIndex >= 0) {
                    Annotation2 annotation;
                    try {
                        annotation = reader.getLookupWordsManager().getAnnotation(annIndex);
                    } catch (Exception e) {
                        Log.d(TAG, "processNoteButtonClick: ", e);
                        annotation = null;
                    }
                    if (annotation != null && !annotation.hasNote()) {
                        cancelPageRender();
                    }
                    onNoteEdit(annotation);
                } else {
                    // Coordinates are captured here before the worker thread starts.
                    // clearAllHighlightSelection has already been posted, but the captured values
                    // stay as they were.
                    double startHeight = startHandleHeight * scaleY;
                    double endHeight = endHandleHeight * scaleY;
                    double xs;
                    double xe;
                    double ys;
                    double ye;
                    if (highlightMode == HIGHLIGHT_WORD_CMD) {
                        xs = convertViewX(wordStartX);
                        xe = convertViewX(wordEndX);
                        ys = convertViewY(wordStartY);
                        ye = convertViewY(wordEndY);
                    } else {
                        xs = convertViewX(highlightLeft);
                        xe = convertViewX(highlightRight);
                        ys = convertViewY(highlightTop);
                        ye = convertViewY(highlightBottom);
                    }
                    new Thread(() -> createAnnotation(xs, ys, startHeight, xe, ye, endHeight)).start();
                }
            }

            @Override
            public void onNoteEdit(Annotation2 annotation) {
                showEditNotePopup(annotation);
            }

            // The word is announced for accessibility and the selection is cleared.
            @Override
            public void onLookupWordSet(String word) {
                lookupWord = word;
                reader.getNavigationHelper().announceSelection(lookupWord);
                clearAllHighlightSelection();
            }

            @Override
            public void onAnnotationTextUpdated(Annotation2 annotation, String text) {
                annotation.setDeviceModel(DeviceUtils.getModelName());
                annotation.setProfileId(reader.getProfileId());
                annotation.setLastModifiedProfileId(reader.getProfileId());
                annotation.setNoteText(text);
                reader.getLookupWordsManager().addAnnotationNote(annotation);
            }

            // The region is converted to engine coordinates before its text is read; the text is
            // copied and the selection cleared.
            @Override
            public void onCopySelection() {
                double[] xys = getHighlightBox();
                xys[0] = convertViewX(xys[0]);
                xys[1] = convertViewY(xys[1]);
                xys[2] = convertViewX(xys[2]);
                xys[3] = convertViewY(xys[3]);
                onCopyText(ReaderHelper.getTextFromRegion(xys));
                clearAllHighlightSelection();
            }

            // Only for books whose identifier is all digits; the trimmed region text goes to
            // onShareText.
            @Override
            public void onShareSelection() {
                if (!TextUtils.isEmpty(ReadingProgress.getInstance().getEan()) && TextUtils.isDigitsOnly(ReadingProgress.getInstance().getEan())) {
                    double[] xys = getHighlightBox();
                    xys[0] = convertViewX(xys[0]);
                    xys[1] = convertViewY(xys[1]);
                    xys[2] = convertViewX(xys[2]);
                    xys[3] = convertViewY(xys[3]);
                    onShareText(ReaderHelper.getTrimmedTextFromRegion(xys));
                }
            }

            // Closes the mini lookup and both popups. reDraw is passed through to hideMiniLookup
            // and decides whether the system UI is refreshed.
            @Override
            public void onHighlightMenuDismissed(boolean reDraw) {
                hideMiniLookup(reDraw);
                if (highlightsPopup != null && highlightsPopup.isShowing()) {
                    highlightsPopup.dismiss();
                }
                if (highlightMenuPopup != null && highlightMenuPopup.isShowing()) {
                    highlightMenuPopup.dismiss();
                }
            }

            // Only for a word or dragged range. The engine text between the anchors replaces
            // lookupWord when non-empty and different; an empty word is only logged.
            @Override
            public void onLookupRequested() {
                if (highlightMode == SHOW_HIGHLIGHT_CMD || highlightMode == HIGHLIGHT_WORD_CMD) {
                    double startHeight = startHandleHeight * scaleY;
                    double endHeight = endHandleHeight * scaleY;
                    double xs;
                    double xe;
                    double ys;
                    double ye;
                    if (highlightMode == HIGHLIGHT_WORD_CMD) {
                        xs = convertViewX(wordStartX);
                        xe = convertViewX(wordEndX);
                        ys = convertViewY(wordStartY);
                        ye = convertViewY(wordEndY);
                    } else {
                        xs = convertViewX(highlightLeft);
                        xe = convertViewX(highlightRight);
                        ys = convertViewY(highlightTop);
                        ye = convertViewY(highlightBottom);
                    }
                    String instart = ReaderActivity.getSettings().getPointInfo(xs, ys + startHeight / 2.0);
                    String inend = ReaderActivity.getSettings().getPointInfo(xe, ye - endHeight / 2.0);
                    String word = ReaderActivity.getSettings().joinStrings(instart, inend);
                    Log.d(TAG, "processLookupButtonClick: word = " + word + ", mLookupWord = " + lookupWord);

                    if (!TextUtils.isEmpty(word) && !word.equals(lookupWord)) {
                        lookupWord = word;
                    }

                    if (!TextUtils.isEmpty(lookupWord)) {
                        onDictionaryLookup(lookupWord, instart, inend, getContextText(lookupWord, instart, inend));
                    } else {
                        Log.w(TAG, "processLookupButtonClick: Empty word to lookup!");
                    }
                }
            }

            @Override
            public void onAddHighlightNote(String color) {
                // only when no highlight exists with the exact area
                if (getAnnotationIndex() < 0) {
                    double startHeight = startHandleHeight * scaleY;
                    double endHeight = endHandleHeight * scaleY;
                    double xs;
                    double xe;
                    double ys;
                    double ye;
                    if (highlightMode == HIGHLIGHT_WORD_CMD) {
                        xs = convertViewX(wordStartX);
                        xe = convertViewX(wordEndX);
                        ys = convertViewY(wordStartY);
                        ye = convertViewY(wordEndY);
                    } else {
                        xs = convertViewX(highlightLeft);
                        xe = convertViewX(highlightRight);
                        ys = convertViewY(highlightTop);
                        ye = convertViewY(highlightBottom);
                    }
                    String instart = ReaderActivity.getSettings().getPointInfo(xs, ys + startHeight / 2.0);
                    String inend = ReaderActivity.getSettings().getPointInfo(xe, ye - endHeight / 2.0);
                    String text = buildContextText(instart, inend);
                    String anIndex = Integer.toString((int) ReaderActivity.getSettings().getDoubleSetting(instart) + 1);
                    long createdTime = System.currentTimeMillis();
                    long modifiedTime = System.currentTimeMillis();
                    // With no colour chosen, the default colour string is used.
                    String highlightColor = color == null ? "0xA6E0A4" : color;
                    long profileId = reader.getProfileId();
                    String modelName = DeviceUtils.getModelName();
                    long modifierId = reader.getProfileId();
                    Annotation2 annotation = new Annotation2(instart, inend, null, text, anIndex, createdTime, modifiedTime,
                            false, true, highlightColor, 0, profileId, modelName, modifierId);
                    reader.addAnnotation(annotation);
                }
                // The selection is cleared whether or not an annotation was added.
                clearAllHighlightSelection();
            }

            // Recolours through the lookup-words manager and clears the selection.
            @Override
            public void onHighlightColorChanged(Annotation2 annotation, String color) {
                reader.getLookupWordsManager().changeAnnotationColor(annotation, color);
                clearAllHighlightSelection();
            }

            @Override
            public void onFindSelection() {
                reader.runSearch(getSelectedWordText());
            }

            @Override
            public void onFindText(String text) {
                reader.runSearch(text);
            }

            // Re-reads the selected text and passes it through onLookupWordSet, which announces it
            // and clears the selection.
            @Override
            public void onLookupWordUpdated() {
                if (highlightMode == SHOW_HIGHLIGHT_CMD || highlightMode == HIGHLIGHT_WORD_CMD) {
                    lookupWord = getSelectedWordText();
                    onLookupWordSet(lookupWord);
                }
            }

            // Clears the selection, then opens the full definition screen with the locations and a
            // context string, computed here when none was given. Lookup words are reloaded and the
            // dictionary count is increased.
            @Override
            public void onDictionaryLookup(String word, String startLoc, String endLoc, String contextString) {
                clearAllHighlightSelection();
                lookupWord = word;
                Log.d(TAG, " [READER] [LOOKUP WORD] " + lookupWord);

                if (!TextUtils.isEmpty(lookupWord)) {
                    cancelPageRender();
                    Intent intent = new Intent(getContext(), LookupFullDefinitionActivity.class);
                    intent.putExtra("extra_lookup_word", word);
                    intent.putExtra("extra_start_loc", startLoc);
                    intent.putExtra("extra_end_loc", endLoc);
                    intent.putExtra("extra_context_string", TextUtils.isEmpty(contextString) ? getContextText(word, startLoc, endLoc) : contextString);
                    reader.startActivity(intent);

                    reader.getLookupWordsManager().reloadLookupWords();

                    AnalyticsManager.getInstance().contentConsumedData.incrementDictionaryCount();
                }
            }
        };

        // The menu view is built once and shared by both popups.
        if (highlightMenu == null) {
            highlightMenu = new HighlightMenuView(getContext(), highlightListener, reader.getUserPreferences());
        }
    }

    private void initZoomBubble() {
        zoomBubble = (TextView) findViewById(ResourceIds.zoom_bubble);
        zoomBubble.measure(0, 0);
        zoomBubbleParams = (RelativeLayout.LayoutParams) zoomBubble.getLayoutParams();
        zoomBubblePadding = getResources().getDimensionPixelSize(Dimensions.zoom_bubble_horizontal_padding);
    }

    // A bundle without obj makes the handler recompute the range. Any pending update is replaced,
    // so only the latest drag position is processed.
    private void sendHighlightMove(PointF delta) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        if (delta != null) {
            data.putFloatArray("delta", new float[]{delta.x, delta.y});
        }
        msg.what = SHOW_HIGHLIGHT_CMD;
        msg.setData(data);
        zoomBubble.setVisibility(View.GONE);
        handler.removeMessages(SHOW_HIGHLIGHT_CMD);
        handler.sendMessage(msg);
    }

    // Lets any thread request a repaint; a null rect repaints everything.
    private void invalidateOnUiThread(Rect rect) {
        reader.runOnUiThread(() -> doInvalidate(rect));
    }

    private boolean isSplitLayout() {
        return reader.isTwoPageMode();
    }

    // wordHighlightActive is set on the sender's thread right away, before the handler runs, so
    // the next touch events already see a word in progress.
    private void sendHighlightWordMessage(PointF delta) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        if (delta != null) {
            data.putFloatArray("delta", new float[]{delta.x, delta.y});
        }
        msg.what = HIGHLIGHT_WORD_CMD;
        msg.setData(data);
        handler.removeMessages(HIGHLIGHT_WORD_CMD);
        handler.sendMessage(msg);
        wordHighlightActive = true;
    }

    // Example: down at 1000 ms and a move at 1150 → 150 ≤ 200, so it is a click and not a drag.
    private boolean isClickAction() {
        return System.currentTimeMillis() - touchDownTime <= 200L;
    }

    // Handle positions come from the first and last shapes, each centred on its edge. Example:
    // first left 100, handle 30 wide → 85. Nothing changes when there are no shapes.
    private void updateHighlightCoords() {
        Log.d(TAG, "setHighlightCoords: mElements.size() = " + highlightShapes.size() + ", mIsSoftHyphenatedWord = " + softHyphenated);
        if (highlightShapes.size() > 0) {
            Rect firstRect = ((ShapeDrawable) highlightShapes.get(0)).getBounds();
            Rect lastRect = ((ShapeDrawable) highlightShapes.get(highlightShapes.size() - 1)).getBounds();

            int startHandleWidth = (startHandle != null) ? startHandle.getMeasuredWidth() / 2 : 0;
            startHandleX = firstRect.left - startHandleWidth;
            startHandleY = firstRect.top;
            if (softHyphenated) {
                softHyphenEndX = firstRect.right;
            } else {
                softHyphenEndX = -1;
            }
            int endHandleWidth = (endHandle != null) ? endHandle.getMeasuredWidth() / 2 : 0;
            endHandleX = lastRect.right - endHandleWidth;
            endHandleY = lastRect.top;
        }
    }

    private void setupWindowInsets() {
        FrameLayout view = (FrameLayout) findViewById(ResourceIds.whole_layout);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> onApplyWindowInsets(v, insets));
    }

    // eol true acts on the link (navigate, mail, open); false only tests it and may draw its
    // boxes. Sideloaded books with no regions and sample books never have links. Link regions are
    // checked first, then the text under the point as e-mail, deep link, web link or mailto, then
    // the engine's cursor type.
    public boolean isLinkAt(int x, int y, boolean eol) {
        if (regionCount == 0 && reader.isSideLoaded()) {
            return false;
        }

        if (ReadingProgress.getInstance().isSample()) {
            return false;
        }

        // Cleared even when no link is found, so callers that only test for a link also lose the
        // current word.
        lookupWord = "";

        if (y >= 0) {
            int regionIndex = findLinkAt(x, y, !eol);

            if (regionIndex != -1) {
                Log.v(TAG, " [READER] [Link index] " + regionIndex);
                // A region link jumps the scrubber to the engine's link target and records it as
                // the last link location. The handler then clears the selection and passes the
                // region index on.
                if (eol) {
                    ScrubController scrubController = reader.getAddOnManager().getScrubber();
                    if (scrubController != null) {
                        String location = ReaderActivity.getSettings().getLinkTarget();
                        scrubController.jumpToPosition(location);
                        ReadingProgress.getInstance().setLastLinkLocation(location);
                    }
                    handler.removeMessages(HIGHLIGHT_URL_CMD);
                    handler.sendMessage(handler.obtainMessage(HIGHLIGHT_URL_CMD, regionIndex, 0));
                }
                return true;
            }

            // The point is converted to engine coordinates before the text under it is queried.
            String tempString = ReaderActivity.getSettings().getLinkAt((int) convertViewX(x), (int) convertViewY(y));
            if (tempString != null && ReaderHelper.isValidEmail(tempString)) {
                showLinkHighlight(tempString);
                if (eol) {
                    CommonLaunchUtils.sendFeedbackEmail(tempString);
                }
                return true;
            }

            if (tempString != null && tempString.length() > 0) {
                Log.v(TAG, " [READER] [Link URL] " + tempString);

                if (eol && CommonLaunchUtils.handleDeepLinkSimple(getContext(), tempString)) {
                    return true;
                }

                // When EpdUtils is enabled, web links are neither drawn nor opened and false is
                // returned, so the tap falls through to normal tap handling.
                if (tempString.startsWith("http") || tempString.startsWith("www")) {
                    if (!EpdUtils.isEnabled()) {
                        showLinkHighlight(tempString);
                    }

                    // links are not opened on eInk devices
                    if (eol && !EpdUtils.isEnabled()) {
                        handler.removeMessages(HIGHLIGHT_URL_LINK_CMD);
                        handler.sendMessage(handler.obtainMessage(HIGHLIGHT_URL_LINK_CMD, tempString));
                    }
                    return !EpdUtils.isEnabled();
                }

                if (tempString.startsWith("mailto")) {
                    showLinkHighlight(tempString);
                    if (eol) {
                        CommonLaunchUtils.sendFeedbackEmail(tempString);
                    }
                    return true;
                }

                if (regionIndex == -1) {
                    return false;
                }

                if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK) {
                    reader.runOnUiThread(() -> showLinkNavigationError());
                    return true;
                }
            }

            int cursorType = ReaderActivity.getSettings().getCursorType();
            if (tempString != null && cursorType == DebugFlags.CursorType.CT_POINTER.ordinal() && !tempString.startsWith("mailto")) {
                Log.v(TAG, " [READER] [CURSOR TYPE = ] " + cursorType);

                if (eol) {
                    reader.sendHandlerMessage(12, 0, 0, tempString);
                }
                return true;
            }
        }

        return false;
    }

    // Opens the full definition screen for a word and page, without locations or context.
    public void openDictionaryLookup(String word, int currentPage) {
        Intent i = new Intent(getContext(), LookupFullDefinitionActivity.class);
        i.putExtra("extra_lookup_word", word);
        i.putExtra("extra_current_page", currentPage);
        getContext().startActivity(i);
    }

    // A fresh lookup view is inflated each time and replaces the field. The search and the display
    // continue on the executor and then on the UI thread.
    public void showMiniLookupView(final String startString, final String endString) {
        final String word = lookupWord.trim();

        reader.closeMenus();
        miniLookupView = (MiniLookupView) reader.getLayoutInflater().inflate(LayoutRes2.mini_lookup_view, null);
        miniLookupView.setActionContext(this);
        miniLookupView.resumeWebViews();

        Log.d(TAG, "showMiniLookupView : " + word);

        final ReadingProgress readingProgress = ReadingProgress.getInstance();
        final int[] matchIndex = new int[1];
        final String[] beforeText = new String[1];
        final String[] afterText = new String[1];
        final String[] matchingText = new String[1];
        executor.execute(() -> showMiniLookup(word, startString, endString, 1, beforeText, matchingText, afterText, matchIndex, readingProgress));
    }

    // Hiding waits while loading is unfinished. Each such call posts another retry 15 s later, and
    // a successful hide removes all pending retries. Showing always proceeds and closes menus
    // first.
    public final void showSpinner2(boolean showSpinner) {
        boolean loadFinished = doesLoadFinished();
        boolean show = showSpinner || !loadFinished;

        if (!showSpinner && !loadFinished) {
            Log.i(TAG, "load unfinished. call showSpinner(false) later!");
            handler.postDelayed(spinnerTimeoutTask, 15000L);
            return;
        }

        if (!showSpinner) {
            handler.removeCallbacks(spinnerTimeoutTask);
        }

        Log.d(TAG, "showSpinner = " + showSpinner + ", doesLoadFinished = " + loadFinished);

        if (reader != null) {
            if (show) {
                reader.closeMenus();
            }
            final boolean finalShow = show;
            reader.runOnUiThread(() -> updateLoadingSpinner(finalShow));
        }
    }

    // Lookup result boxes replace the selection shapes, and the handles are hidden. The band from
    // the top down to the lowest box is repainted at both screen and view width.
    public void addDictionaryLookupBoxes(double[] boxes) {
        highlightShapes.clear();
        dictionaryHighlightActive = true;
        int maxY2 = 0;
        for (int i = 0; i < boxes.length; i += 4) {
            int left = (int) boxes[i];
            int top = (int) boxes[i + 1];
            int right = (int) boxes[i + 2];
            int bottom = (int) boxes[i + 3];

            if (bottom > maxY2) {
                maxY2 = bottom;
            }

            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setColor(0x88FFEB2A);
            shape.setBounds(left, top, right, bottom);
            highlightShapes.add(shape);
        }

        if (startHandle != null) {
            startHandle.setVisibility(GONE);
        }
        if (endHandle != null) {
            endHandle.setVisibility(GONE);
        }

        Log.d(TAG, "addHighlightBoxesForDictionaryLookup: maxY2 = " + maxY2);

        invalidate(new Rect(0, 0, ReaderCommonUIUtils.getScreenWidth(), maxY2));
        invalidate(new Rect(0, 0, reader.getViewWidth(), maxY2));
    }

    // Views and lists are dropped first, so late handler work finds them null and stops. The
    // executor is shut down, which still runs tasks already queued; pending handler messages and
    // callbacks are removed last.
    public void release() {
        destroyed = true;
        removeAllViews();

        highlightShapes = null;
        speechShapes = null;

        wordHighlightDrawable = null;
        boxDrawable = null;

        highlightMenu = null;

        zoomBubble = null;

        if (startHandle != null) {
            startHandle.releaseImageView();
            startHandle = null;
        }

        if (endHandle != null) {
            endHandle.releaseImageView();
            endHandle = null;
        }

        mainLayout = null;

        executor.shutdown();

        handler.removeCallbacksAndMessages(null);
    }

    public boolean isInBookmarkArea(MotionEvent event) {
        return TouchHelper.isTouchInside(event.getX(), event.getY(), this);
    }

    // Flings are rejected while a word or range selection is active. With the highlights popup
    // open, a fling only clears it. Otherwise it is refused when the reader is disabled, hides a
    // visible bubble, and returns false to let the page turn unless a dictionary highlight is
    // shown.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.v(TAG, " [READER]     [ON FLING] ");

        if (!wordHighlightActive && !highlightActive) {
            if (highlightActive || dictionaryHighlightActive) {
                if (longPressY > highlightBottom + 100.0 || longPressY < highlightTop - 100.0) {
                    clearAllHighlightSelection();
                    return true;
                }
            }

            if (highlightsPopup == null || !highlightsPopup.isShowing()) {
                if (!reader.isReaderEnabled()) {
                    Log.d(TAG, " [READER]     [ON FLING REJECTED] ");
                    return false;
                }

                if (zoomBubble != null && zoomBubble.isShown()) {
                    hideZoomBubbleAndPopup();
                }

                if (!wordHighlightActive && !highlightActive && !dictionaryHighlightActive) {
                    if (reader.isMinToolsMode()) {
                        reader.getAddOnManager().sendEvent(7);
                    }
                    return false;
                }
                return true;
            }

            clearAllHighlightSelection();
            return true;
        }

        Log.d(TAG, " [READER]     [ON FLING REJECTED] in highlight mode");
        return false;
    }

    // Callable from any thread; the actual clearing is posted to the UI thread.
    public void clearAllHighlightSelection() {
        Log.d(TAG, "clearAllHighlightSelection: Is destroyed? " + destroyed);

        if (destroyed) {
            Log.i(TAG, "clearAllHighlightSelection: ReaderMainView is destroyed, do nothing!");
            return;
        }
        // Released meanwhile (a call from another thread, run after the reader closed): nothing to clear.
        reader.runOnUiThread(() -> {
            if (!destroyed) {
                clearSelectionViews();
            }
        });
    }

    // Ignored for product samples and when the reader is disabled. Accessible content forces zero
    // offset and unit scale. A word selection starts only when no range or dictionary highlight
    // exists; books of type INSTORE_BOOK start none.
    public void onLongPress(MotionEvent e, float scaleX, float scaleY, PointF delta) {
        if (ReadingProgress.getInstance().isSample() && reader != null
                && reader.isProductSample()) {
            return;
        }

        Log.d(TAG, "onLongPress");

        if (!reader.isReaderEnabled()) {
            Log.d(TAG, "onLongPress: Rejected long pressed due to reader is not enabled");
            return;
        }

        if (reader.isAccessibleContent()) {
            delta = new PointF(0.0f, 0.0f);
            scaleX = 1.0f;
            scaleY = 1.0f;
        }

        if (!highlightActive && !dictionaryHighlightActive) {
            cancelPageRender();

            // The touch, scale and offset stored here are used by every later coordinate
            // conversion for this selection.
            mDelta = delta;
            longPressX = Math.round(e.getX());
            longPressY = Math.round(e.getY());
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            lookupWord = "";
            isDraggingEndHandle = false;
            Log.d(TAG, "onLongPress (" + longPressX + ", " + longPressY + ")");
            if (ReadingProgress.getInstance().getBookType() != DebugFlags.BookType.INSTORE_BOOK) {
                if (!reader.isAccessibleContent() || reader.getNavigationHelper().isTouchExplorationEnabled()) {
                    reader.getAddOnManager().sendEvent(7);
                }

                // An existing word in progress is not cleared, so the lookup under the moving
                // finger keeps its state.
                if (!wordHighlightActive) {
                    clearAllHighlightSelection();
                }
                sendHighlightWordMessage(delta);
            }
            return;
        }

        Log.d(TAG, "onLongPress: Rejected long pressed due mIsHighlight = " + highlightActive + ", mIsDictionaryLookupHighlight = " + dictionaryHighlightActive);
    }

    // Shapes are drawn after the children, so they lie on top of the page. Selection shapes come
    // first and also move the handles, showing them once highlightActive is set. Otherwise link
    // boxes are drawn, and otherwise the word drawable. Exceptions are logged, which also covers
    // the lists being null after release.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (highlightShapes.size() > 0) {
                for (int i = 0; i < highlightShapes.size(); i++) {
                    ((ShapeDrawable) highlightShapes.get(i)).draw(canvas);
                }
                updateHandleLayoutParams();
                if (highlightActive) {
                    if (startHandle != null) {
                        startHandle.setVisibility(VISIBLE);
                    }
                    if (endHandle != null) {
                        endHandle.setVisibility(VISIBLE);
                    }
                }
            } else if (speechShapes.size() > 0) {
                for (int i = 0; i < speechShapes.size(); i++) {
                    ((ShapeDrawable) speechShapes.get(i)).draw(canvas);
                }
            } else if (wordHighlightActive) {
                wordHighlightDrawable.draw(canvas);
            }
        } catch (Exception e) {
            Log.d(TAG, "dispatchDraw: ", e);
        }
    }

    // Looks for a note icon under the touch. For each annotation view on the page the icon sits at
    // the right edge; for PDF that is the wider of the current and page widths plus the offset.
    // With icons on the left it sits at x 0 for annotations in the left half. The last hit wins.
    public Annotation2 findAnnotationAt(MotionEvent e) {
        ReaderController controller = reader.getReaderPresenter();
        Annotation2 result = null;
        if (controller == null) {
            return null;
        }
        List<AnnotationView> annotationViews = reader.getReaderPresenter().getPageList();

        if (!annotationViews.isEmpty()) {
            Bitmap bitmap = reader.getUserPreferences().getNoteIcon(reader);
            int viewWidth = reader.getViewWidth();
            int naturalWidth;
            int xOffset;
            int yOffset;

            if (ReadingProgress.getInstance().isPdf()) {
                PointF pdfOffset = slidingView.getPDFOffset();
                float offsetX = pdfOffset.x;
                naturalWidth = (offsetX > 0.0f) ? (int) offsetX : viewWidth;
                xOffset = (int) offsetX;
                yOffset = (int) pdfOffset.y;
                Log.d(TAG, "showViewNoteDialog: naturalWidth = " + naturalWidth + ", yOffset = " + yOffset);
            } else {
                naturalWidth = viewWidth;
                yOffset = 0;
                xOffset = 0;
            }

            for (AnnotationView view : annotationViews) {
                int x;
                if (ReadingProgress.getInstance().isPdf()) {
                    PointF pageSize = new PointF();
                    if (reader != null && reader.getReaderPresenter() != null) {
                        reader.getReaderPresenter().getPageState().getPdfSize(pageSize);
                    }
                    x = Math.max((int) slidingView.getPdfCurrentWidth().x, (int) pageSize.x) + xOffset - bitmap.getWidth();
                } else {
                    x = viewWidth - bitmap.getWidth();
                }
                int y = view.getYOffset() + yOffset;

                if (reader.isNoteIconOnLeft() && view.getXOffset() < naturalWidth / 2) {
                    x = 0;
                }

                if (isTouchInsideBitmap(e, x, y, bitmap)) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    result = view.getAnnotation();
                }
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return result;
    }

    // Shapes are cleared at once. The region count is refreshed on taskRunner, so link tests right
    // after a page change may still see the old count.
    public void onPageChanged(int pageNumber) {
        Log.d(TAG, " [READER]     [ON PAGE] " + pageNumber);

        taskRunner.post(taskRunner.obtainMessageWith(0, (BackgroundHandler.Task) () -> refreshAnnotationCount()));

        highlightShapes.clear();
        speechShapes.clear();
        wordHighlightDrawable.setBounds(0, 0, 0, 0);
    }

    public PageOverlay createReaderVideoView(Context context, VideoItem video, boolean loadThumbnailOnly, boolean enableTtsHack, boolean disableLongPress) {
        Log.d(TAG, " [READER]     [createReaderVideoView] ");
        return new ReaderVideoView(context, video, loadThumbnailOnly, enableTtsHack, disableLongPress);
    }

    // Returns true to let the key turn the page. In search mode without results the key exits
    // search. A stored note annotation only has its icon refreshed. With a selection, popup or
    // dictionary highlight, the key clears them instead.
    public boolean onPaginationKeyDown() {
        boolean hasSearchResult = ((SearchAddOn) reader.getAddOnManager().getSearchAddOn()).hasResults();

        boolean highlightsPopupShowing = highlightsPopup != null && highlightsPopup.isShowing();
        Log.d(TAG, "onPaginationKeyDown: isModePureReading = " + reader.isPureReadingView() + ", isModeMinTools = " + reader.isMinToolsMode()
                + ", isModeSearch = " + reader.isSearchBarMode() + ", !hasResults = " + !hasSearchResult + ", mCurrentAnnotation = " + currentAnnotation
                + ", mIsHighlight = " + highlightActive + ", isHighlightsPopupShowing = " + highlightsPopupShowing
                + ", mIsDictionaryLookupHighlight = " + dictionaryHighlightActive);
        if (reader.isSearchBarMode() && !hasSearchResult) {
            reader.getAddOnManager().exitSearch();
            return false;
        }

        if (currentAnnotation != null) {
            updateNoteIcon(currentAnnotation);
            return false;
        }

        if (!highlightActive && !highlightsPopupShowing && !dictionaryHighlightActive) {
            if (reader.isMinToolsMode()) {
                reader.getAddOnManager().sendEvent(7);
                return false;
            }
            return true;
        }

        hideZoomBubbleAndPopup();
        return false;
    }

    public void pauseMiniLookup() {
        if (miniLookupView != null) {
            miniLookupView.pauseWebViews();
        }
    }

    public final ViewGroup getLayout() {
        return mainLayout;
    }

    // Loading counts as finished only when the reader is enabled, the book is open, chapters are
    // loaded, the book is reflowable and neither waiting timer is running.
    public boolean doesLoadFinished() {
        boolean isEnabled = reader.isReaderEnabled();
        boolean isBookOpen = reader.getDialogManager().isBookOpen();
        boolean isChapterListLoaded = ReadingProgress.getInstance().isChaptersLoaded();
        boolean isHighlightingDone = ReadingProgress.getInstance().isReflowable();
        boolean isKeepWaitingTimerCounting = reader.isKeepWaitingTimerCounting();
        boolean isContentChangeRejectTouchTime = reader.isContentChangeRejectTouchTime();
        Log.d(TAG, "doesLoadFinished: isEnabled = " + isEnabled + ", isBookOpen = " + isBookOpen + ", isChapterListLoaded = " + isChapterListLoaded
                + ", isHighlightingDone = " + isHighlightingDone + ", !isKeepWaitingTimerCounting = " + !isKeepWaitingTimerCounting
                + ", !isContentChangeRejectTouchTime = " + !isContentChangeRejectTouchTime);
        return isEnabled && isBookOpen && isChapterListLoaded && isHighlightingDone && !isKeepWaitingTimerCounting && !isContentChangeRejectTouchTime;
    }

    public void resumeMiniLookup() {
        if (miniLookupView != null) {
            miniLookupView.resumeWebViews();
        }
    }

    // Scrolling removes link boxes, since they no longer match the page.
    public void onScrollHighlight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (speechShapes.size() > 0) {
            speechShapes.clear();
            invalidateOnUiThread(null);
        }
    }

    // The touch point is copied before the task runs on the executor.
    public void onShowPress(MotionEvent e) {
        final int x1 = Math.round(e.getX());
        final int y1 = Math.round(e.getY());
        executor.execute(() -> logShowPress(x1, y1));
    }

    // Returns true when the tap was consumed. Search mode exits search, and a disabled reader or
    // accessible content rejects the tap. With no selection, the tap is checked in order against
    // note icons, saved highlights, links and the presenter; with a selection it only clears.
    public boolean onSingleTapUpEvent(MotionEvent e, float scaleX, float scaleY, PointF delta) {
        Log.d(TAG, "onSingleTapUp: isModePureReading? " + reader.isPureReadingView() + ", isModeMinTools? " + reader.isMinToolsMode()
                + ", isModeSearch? " + reader.isSearchBarMode());
        if (reader.isSearchBarMode()) {
            reader.getAddOnManager().exitSearch();
            return true;
        }

        if (!reader.isReaderEnabled()) {
            Log.v(TAG, " [READER]     [ON SINGLE TAP REJECTED] ");
            return false;
        }

        if (reader.isAccessibleContent()) {
            Log.v(TAG, " [READER]     [ON SINGLE TAP REJECTED: ACCESSIBLE CONTENT] ");
            return false;
        }

        if (currentAnnotation != null) {
            updateNoteIcon(currentAnnotation);
        }

        if (!highlightActive && (highlightsPopup == null || !highlightsPopup.isShowing()) && !dictionaryHighlightActive) {
            mDelta = delta;
            longPressX = Math.round(e.getX());
            longPressY = Math.round(e.getY());
            this.scaleX = scaleX;
            this.scaleY = scaleY;

            if (handleAnnotationTap(e)) {
                return true;
            }

            // Highlights are tested only when some exist and the touch is not above the page
            // offset.
            if (reader.getLookupWordsManager().getAnnotations().size() > 0 && longPressY - (delta == null ? 0.0f : delta.y) >= 0.0f) {
                if (reader.isSideLoaded()) {
                    slidingView.stopScrolling();
                }

                // The touch is converted to engine coordinates before the annotation index is
                // looked up.
                int annIndex = ReaderActivity.getSettings().findAnnotationIndex(convertViewX(longPressX), convertViewY(longPressY));
                Log.v(TAG, " [READER] [ANNOTATION INDEX = ] " + annIndex);

                Annotation2 an = null;
                if (annIndex >= 0) {
                    try {
                        an = reader.getLookupWordsManager().getAnnotation(annIndex);
                        Log.d(TAG, "onSingleTapUp: an: " + an.toString());
                    } catch (Exception e2) {
                        Log.d(TAG, "onSingleTapUp: ", e2);
                    }
                }

                if (an != null) {
                    if (reader.isMinToolsMode()) {
                        reader.getAddOnManager().sendEvent(7);
                    } else {
                        final Annotation2 pendingAnnotation = an;
                        reader.runOnUiThread(() -> onAnnotationTapped(pendingAnnotation));
                    }
                    // false is returned after the highlights popup is scheduled, or after the
                    // add-on event in min-tools mode.
                    return false;
                }
            }

            // eol true, so a link under the tap is followed.
            if (longPressY >= 0 && !reader.isMinToolsMode() && isLinkAt(longPressX, longPressY, true)) {
                return true;
            }

            // When the presenter does not handle the tap, an add-on event is sent instead.
            if (reader.getReaderPresenter() != null && !reader.getReaderPresenter().onSingleTap(e)) {
                Log.d(TAG, "onSingleTapUp -> ADDON_EVENT.ON_SHOW");
                reader.getAddOnManager().sendEvent(18);
            }
            return true;
        }

        hideZoomBubbleAndPopup();
        return false;
    }

    // Reopens the note editor for an annotation saved as unsaved, when one exists.
    public void addNoteAtSelection() {
        Annotation2 an = ReaderHelper.readUnsavedAnnotation(reader);
        if (an != null) {
            showEditNotePopup(an);
        }
    }

    // With the in-app dialog open, its annotation is stored as unsaved and the dialog closes;
    // otherwise any unsaved note is discarded. The selection is always cleared.
    public final void handleNoteButton() {
        if (!getContext().getResources().getBoolean(BoolResources.reader_edit_note_in_activity)) {
            if (addNoteDialog != null && addNoteDialog.isShowing()) {
                ReaderHelper.writeUnsavedAnnotation(reader, currentAnnotation);
                addNoteDialog.dismiss();
            } else {
                ReaderHelper.clearUnsavedAnnotation(reader);
            }
        }

        clearAllHighlightSelection();
    }

    // Stops rendering the visible page item, which is found through the curl view in curl mode;
    // nothing happens when it is not rendering.
    public void cancelPageRender() {
        ReaderController controller = reader.getReaderPresenter();
        MediaPageList pageList = null;
        if (controller != null) {
            if (reader.isCurlMode()) {
                CurlView view = ((CurlManager) controller).getCurlView();
                if (view != null) {
                    pageList = controller.getPageItemAt(view.getPageIndex());
                }
            } else {
                pageList = controller.getCurrentPageItem();
            }
        }

        if (pageList != null && pageList.isRendering()) {
            pageList.cancelRendering();
        }
    }

    // The selection is cleared. An open note dialog is recreated for the new configuration, using
    // the annotation stored as the tag of its root layout.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        clearAllHighlightSelection();

        if (addNoteDialog != null && addNoteDialog.isShowing()) {
            addNoteDialog.dismiss();
            DialogState.setState(1);
            // Recreate the note dialog for the new configuration
            addNoteDialog = ReaderHelper.showAddNoteDialog(reader,
                    (Annotation2) addNoteDialog.findViewById(ResourceIds.add_note_root_layout).getTag(),
                    new ReaderHelper.NoteActionListener() {
                        @Override
                        public void onCancel(Annotation2 annotation) {
                            reader.getLookupWordsManager().addAnnotationNote(annotation);
                        }

                        @Override
                        public void onSave(Annotation2 annotation) {
                            if (annotation.getId() < 0L) {
                                addNewNoteWithMandatoryAnnotation(annotation);
                            } else {
                                addNewNoteForExistingAnnotation(annotation);
                            }
                        }

                        @Override
                        public void onDismiss(Annotation2 annotation) {
                            updateNoteIcon(annotation);
                        }

                        @Override
                        public void onDelete(Annotation2 annotation) {
                        }
                    });
        }
    }

    // Returns true for a touch the filter accepts that is not on a note icon. The bookmark message
    // is spoken when content is accessible.
    public boolean handleBookmarkTouch(MotionEvent event, TouchFilter filter) {
        if (ReaderActivity.fromView(this).isFinishing()) {
            return false;
        }

        if (filter.accept(event) && findAnnotationAt(event) == null) {
            ReaderActivity activity = ReaderActivity.fromView(this);
            Log.d(TAG, "handleBookmarkClick: isModePureReading? " + activity.isPureReadingView());
            if (!activity.isPureReadingView()) {
                activity.getAddOnManager().sendEvent(7);
            }

            String message = activity.getString(ReaderActivity.fromView(this).isBookmarkSet()
                    ? StringResources2.cnp_remove_bookmark : StringResources2.cnp_add_bookmark);
            if (activity.isAccessibleContent()) {
                activity.getNavigationHelper().getSpeaker().speak(message);
            }
            return true;
        }

        return false;
    }

    // Every event first records the touch point. Then one branch runs: word moves look the word up
    // again; ACTION_DOWN with a selection picks the handle; moves after the click window send
    // throttled drag updates; ACTION_UP after a word turns it into a selection; ACTION_UP after a
    // drag shows the range menu. Always returns true.
    public boolean processTouchEvent(View v, MotionEvent event, PointF delta) {
        Log.d(TAG, "processOnTouchEvent: event.getAction() = " + event.getAction() + ", mIsHighlight = " + highlightActive
                + ", mIsHighlightWord = " + wordHighlightActive + ", isClickAction() = " + isClickAction());

        int action = event.getAction();

        longPressX = Math.round(event.getX());
        longPressY = Math.round(event.getY());

        Log.e(TAG, "touch type " + event.getToolType(0) + " " + action);

        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchUp = false;
        }

        if (wordHighlightActive && action == MotionEvent.ACTION_MOVE) {
            // Only every second move triggers a new word lookup.
            if (++moveCount > 1) {
                hideMiniLookup(true);
                sendHighlightWordMessage(delta);
                moveCount = 0;
            }
        } else if (highlightActive && action == MotionEvent.ACTION_DOWN) {
            // Decide which handle the touch belongs to
            if (isSplitLayout()) {
                // In two-page mode, a touch on the page without the selection start picks by page:
                // the right page moves the end, the left page moves the start.
                final int middleLineX = ReaderCommonUIUtils.getRealScreenWidth() / 2;
                if (highlightLeft <= middleLineX) {
                    if (longPressX > middleLineX) {
                        isDraggingEndHandle = true;
                        return true;
                    }
                } else if (longPressX <= middleLineX) {
                    isDraggingEndHandle = false;
                    return true;
                }
            }

            // Single line: the nearer edge wins, and touches beside the box pick the near side.
            // Example: box 100..200, touch 160 → 60 > 40 → end handle.
            if (highlightBottom - highlightTop <= Math.max(startHandleHeight, endHandleHeight)) {
                if (longPressY >= highlightTop && longPressY <= highlightBottom) {
                    if (longPressX >= highlightLeft && longPressX < highlightRight) {
                        if (Math.abs(longPressX - highlightLeft) <= Math.abs(highlightRight - longPressX)) {
                            isDraggingEndHandle = false;
                            return true;
                        }
                        isDraggingEndHandle = true;
                        return true;
                    }
                    if (longPressX < highlightLeft) {
                        isDraggingEndHandle = false;
                        return true;
                    }
                    isDraggingEndHandle = true;
                    return true;
                }
            }

            // Multi-line. In the middle band the nearer corner decides by straight-line distance.
            // The first line picks the start handle and the last line picks the end handle.
            if (highlightBottom - highlightTop > Math.max(startHandleHeight, endHandleHeight)) {
                if (longPressY >= highlightTop && longPressY <= highlightBottom) {
                    if (longPressY >= highlightTop + startHandleHeight && longPressY <= highlightBottom - endHandleHeight) {
                        double d0 = Math.hypot(Math.abs(highlightLeft - longPressX), Math.abs(highlightTop - longPressY));
                        double d1 = Math.hypot(Math.abs(highlightRight - longPressX), Math.abs(highlightBottom - longPressY));
                        if (d0 <= d1) {
                            isDraggingEndHandle = false;
                            return true;
                        }
                        isDraggingEndHandle = true;
                        return true;
                    }
                    if (longPressY >= highlightTop && longPressY < highlightTop + startHandleHeight) {
                        isDraggingEndHandle = false;
                        return true;
                    }
                    isDraggingEndHandle = true;
                    return true;
                }
            }

            // Outside the selection: above the top moves the start, anything else moves the end.
            if (longPressY < highlightTop) {
                isDraggingEndHandle = false;
            } else {
                isDraggingEndHandle = true;
            }
        } else if (highlightActive && action == MotionEvent.ACTION_MOVE && !isClickAction()) {
            moveCount++;
            if (highlightMenuPopup != null && highlightMenuPopup.isShowing()) {
                highlightMenuPopup.dismiss();
            }

            hideMiniLookup(true);
            // throttle selection updates while dragging
            if (moveCount > 0 && popupAllowed) {
                popupAllowed = false;
                // Re-allows updates 200 ms later on this thread's looper.
                new Handler().postDelayed(() -> allowPopup(), 200L);
                sendHighlightMove(delta);
                moveCount = 0;
            }
        } else if (wordHighlightActive && action == MotionEvent.ACTION_UP) {
            touchUp = true;
            wordHighlightActive = false;
            highlightActive = true;

            highlightMenu.setLookupEnabled(true);

            // Polls every 200 ms on the timer thread until the word lookup ends, then acts once
            // and cancels itself. UI changes go through runOnUiThread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                private void disableShareButton() {
                    highlightMenu.setShareEnabled(false);
                }

                private void enableShareButton() {
                    highlightMenu.setShareEnabled(true);
                }

                private void hideZoomBubbleView() {
                    zoomBubble.setVisibility(View.GONE);
                }

                @Override
                public void run() {
                    Log.d(TAG, "mIsLookingUpWord = " + isLookingUpWord);
                    if (isLookingUpWord) {
                        return;
                    }
                    Log.d(TAG, "processOnTouchEvent: mLookupWord = " + lookupWord);
                    if (!TextUtils.isEmpty(lookupWord)) {
                        // Sharing is offered only for numeric identifiers that are not socially
                        // restricted and are neither sideloaded nor deferred books.
                        if (ReaderHelper.isNumericString(ReadingProgress.getInstance().getEan())
                                && !CommonLaunchUtils.isSocialRestricted(reader)
                                && ReadingProgress.getInstance().getBookType() != DebugFlags.BookType.SIDELOADED_BOOK
                                && ReadingProgress.getInstance().getBookType() != DebugFlags.BookType.DEFERRED_BOOK) {
                            reader.runOnUiThread(() -> enableShareButton());
                        } else {
                            reader.runOnUiThread(() -> disableShareButton());
                        }

                        // Shows the word menu 50 ms later through the handler.
                        sendHighlightMessage(true);
                        reader.runOnUiThread(() -> hideZoomBubbleView());
                    } else {
                        reader.getAddOnManager().sendEvent(7);
                        highlightActive = false;
                        hideZoomBubbleAndPopup();
                    }
                    timer.cancel();
                }
            }, 0L, 200L);
        } else if (highlightActive && action == MotionEvent.ACTION_UP && !isClickAction()) {
            wordHighlightActive = false;
            highlightActive = true;

            highlightMenu.setLookupEnabled(true);
            updateQuickDictionaryView();
            sendHighlightMessage(false);
            zoomBubble.setVisibility(View.GONE);
        }

        return true;
    }

    // The view is removed and forgotten only when it is attached; refresh also refreshes the
    // system UI.
    public void hideMiniLookup(boolean refresh) {
        if (refresh) {
            reader.refreshSystemUi();
        }

        if (miniLookupView != null && miniLookupView.getParent() != null) {
            removeView(miniLookupView);
            miniLookupView = null;
        }
    }

    /** The highlight region of the annotations the engine found, as left, top, right, bottom quadruples. */
    public void setHighlight(double[] boxes) {
        highlightShapes.clear();
        highlightActive = true;
        // The i + 3 test skips a trailing partial box. Example: 10 values → two boxes.
        for (int i = 0; i + 3 < boxes.length; i += 4) {
            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setColor(0x88FFEB2A);
            shape.setBounds((int) boxes[i], (int) boxes[i + 1], (int) boxes[i + 2], (int) boxes[i + 3]);
            highlightShapes.add(shape);
        }
        invalidateOnUiThread(null);
    }

    /** While a note is edited the page takes no touches. */
    public void setFlag(boolean editMode) {
        setTouchEnabled(!editMode);
    }

    /** Before a quote is shared, the selection menus and the zoom bubble leave the page. */
    public void prepareShare() {
        hideZoomBubbleAndPopup();
    }

    /** The page takes the background colour of the reader's current theme again. */
    public void refreshTheme() {
        setBackgroundThemeColor(ReaderThemeUtils.getThemeColor(reader.getUserPreferences().getThemeId()));
    }

    /** A video on the page started playing: the mini lookup and the selection give way to it. */
    public void onMediaPlaybackStarted() {
        hideMiniLookup(false);
        clearAllHighlightSelection();
    }

    /** Reading aloud stopped: the speech highlight goes from the page. */
    public void stopReading() {
        highlightShapes.clear();
        speechHighlightActive = false;
        invalidateOnUiThread(null);
    }

    /** While accessibility gestures move the read point, the page view itself is what the screen reader reads. */
    public void setAccessibilityNavigation(boolean enabled) {
        setImportantForAccessibility(enabled ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /** Clears what floats over the page (zoom bubble, selection, mini lookup) before the contents navbar covers it. */
    public void prepareForNavbar() {
        hideZoomBubbleAndPopup();
        hideMiniLookup(false);
    }

    // Only annotations with a note have an icon to remove.
    public void removeNoteIcon(Annotation2 an) {
        if (an.hasNote()) {
            View noteIcon = findViewById(an.getNoteIconId());
            if (noteIcon != null) {
                Log.d(TAG, "removeNoteIcon: " + an);
                ReaderHelper.removeViewOnUiThread(reader, noteIcon);
            }
        }
    }

    public void removeViewFromLayout(View v) {
        mainLayout.removeView(v);
    }

    // Posted, so any thread may set the colour.
    public void setBackgroundThemeColor(final int color) {
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderMainView.this.setBackgroundColor(color);
            }
        });
    }

    // Both containers are emptied first, and null boxes leave them empty. In two-page mode, a box
    // whose left edge is past the middle goes to the right page's container.
    public void setTalkBackLines(AdobeNativeInterface.TextBox[] boxes) {
        if (talkBackContainer != null && talkBackContainer2 != null) {
            talkBackContainer.removeAllViews();
            talkBackContainer2.removeAllViews();

            if (boxes == null) {
                return;
            }

            boolean splitMode = isSplitLayout();
            int doubleViewMiddle = getWidth() / 2;

            for (AdobeNativeInterface.TextBox box : boxes) {
                if (box != null) {
                    if (splitMode && box.rect.left > doubleViewMiddle) { // on the right page in double view mode
                        addContentDescriptionView(talkBackContainer2, box.text, box.rect);
                        continue;
                    }
                    addContentDescriptionView(talkBackContainer, box.text, box.rect);
                }
            }
        }
    }

    // The bubble is hidden on the UI thread and the shapes are dropped at once on the caller's
    // thread. The clear message then runs clearAllHighlightSelection, replacing any pending clear.
    public void hideZoomBubbleAndPopup() {
        reader.runOnUiThread(() -> hideZoomBubble());

        if (highlightShapes != null) {
            highlightShapes.clear();
        }

        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = CLEAR_HIGHLIGHT_CMD;
        }

        if (handler != null) {
            handler.removeMessages(CLEAR_HIGHLIGHT_CMD);
            handler.sendMessage(msg);
        }
    }

    // The old shapes are dropped now and the new boxes drawn when the handler runs. Any older
    // pending box message is removed.
    public void sendHighlightXY(double[] xys) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        msg.what = HIGHLIGHT_SECECTION_CMD;
        data.putDoubleArray("xy", xys);
        msg.setData(data);
        highlightShapes.clear();
        handler.removeMessages(HIGHLIGHT_SECECTION_CMD);
        handler.sendMessage(msg);
        moveCount = 0;
    }

    /** Whether touches on the page are taken; the reader turns them off while it lays the book out. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchAllowed() {
        return touchEnabled;
    }

    /** Whether the pages may be scrolled or turned, which waits for a page that is still loading. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** The pages were laid out anew: with needsRefresh the page view is drawn again. */
    public void setNeedsRefresh(boolean needsRefresh) {
        if (needsRefresh) {
            invalidateOnUiThread(null);
        }
    }

    /**
     * While the chapters and highlights of the book still load, the page waits to be placed at its
     * reading point; once it no longer waits, it is drawn again where it now stands.
     */
    public void setPendingReposition(boolean pending) {
        if (!pending) {
            invalidateOnUiThread(null);
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    // Page turns need both touch and scroll to be enabled.
    public boolean isPageTurnAllowed() {
        return touchEnabled && scrollEnabled;
    }

    // true while a word follows the finger or a selection is settled.
    public boolean isHighlightOrWord() {
        return highlightActive || wordHighlightActive;
    }
}
