/*
 * Runs on the Looper given at construction and turns numbered messages from the reader activity
 * into navigation, layout-setting, panel and bookkeeping actions. The actions work on the document
 * engine returned by ReaderActivity.getSettings() or, for DRP books, on the shared reader. Most
 * navigation paths follow the same order: beginPageTransition first, then move the engine, then
 * ask the presenter to refresh the book view. Layout changes capture the current location, apply
 * the setting, update the dialog manager and then return to the captured location through
 * goToPageFromLocation with arg 3, which also saves the user preferences. Message 15 handles a
 * book open, and during a first open parseReaderError turns the engine's error text into a
 * StatusException.
 */
package com.bn.nook.reader.util;

import nook.data.DocumentEngine;
import nook.data.FontContract;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import app.reader.Chapter2;
import app.reader.ReadingProgress;
import app.resources2.StringIds;
import app.status.StatusException;
import library.BookLibrary;
import drm.SideLoadingUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.addons.scrub.ScrubController;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.draverel.util.AdobeNativeInterface;
import com.draverel.util.AdobeReaderEngine;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.MediaDrmIdDescription;

import reader.annotation.LrpSyncController;
import reader.content.LayoutSettings;
import reader.content.UserPreferences;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

/**
 * Holds no book state of its own apart from pageLoadPending; everything else is read from or
 * written to the owning activity and the ReadingProgress singleton.
 */
public class BookHandler extends Handler {
	/**
	 * Set to true by beginPageTransition before each navigation, and cleared only by message 33
	 * when arg1 is 1.
	 */
	private boolean pageLoadPending;
	/**
	 * Every method except the static getAccessibilityTextBoxes dereferences this, so it must be
	 * non-null for the handler's whole life.
	 */
	private ReaderActivity readerActivity;

	/**
	 * The looper decides which thread handleMessage runs on, which is why UI work below is posted
	 * through runOnUiThread.
	 */
	protected BookHandler(ReaderActivity readerActivity, Looper looper) {
		super(looper);
		this.readerActivity = readerActivity;
	}

	/**
	 * Does nothing outside DRP mode. It removes pending 907, 943 and 211 messages from the
	 * activity's handler, which is not necessarily this handler, so that delayed hotspot work does
	 * not fire after the panels change.
	 */
	private void cancelHotspotMessages() {
		if(!ReadingProgress.getInstance().isDrp()) {
			return;
		}

		readerActivity.getHandler().removeMessages(907);
		readerActivity.getHandler().removeMessages(943);
		readerActivity.getHandler().removeMessages(211);
	}

	/**
	 * DRP only. It queues on the activity's handler: 212 after 300 ms, then 211 and 943 after 600
	 * ms. goToPageFromPageNumber calls it after each page jump.
	 */
	private void sendHotspotMessages() {
		if(!ReadingProgress.getInstance().isDrp()) {
			return;
		}

		readerActivity.getHandler().sendMessageDelayed(obtainMessage(212), 300L);
		readerActivity.getHandler().sendMessageDelayed(obtainMessage(211), 600L);
		readerActivity.getHandler().sendMessageDelayed(readerActivity.getHandler().obtainMessage(943), 600L);
		Log.d("BookHandler", "DRP sendHotspotMessage");
	}

	/**
	 * The color argument is a theme index. ReaderThemeUtils derives the page, text and background
	 * colors from it, and they are stored on the engine. The index is saved as a preference, the
	 * pager and presenter are updated, and the view returns to the location read before the
	 * change.
	 */
	private void setBackgroundColor(int color) {
		if(DebugFlags.DEBUG) {
			Log.d("BookHandler", new StringBuilder().append("setBackgroundColor: ").append(color).toString());
		}

		if(!readerActivity.isFinishing2()) {
			// Read before any setter runs, so the re-layout lands on the same spot in the book.
			String previousLocation = ReaderActivity.getSettings().getPath();
			ReaderActivity.getSettings().setPage(ReaderThemeUtils.getThemeColor(color));
			ReaderActivity.getSettings().setQuality(ReaderThemeUtils.getThemeTextColor(color));
			ReaderActivity.getSettings().setAlpha(ReaderThemeUtils.getBackgroundColor(color));
			readerActivity.getDialogManager().invalidate();
			readerActivity.getUserPreferences().setThemeColor(color);

			readerActivity.getPagerView().setBackgroundThemeColor(ReaderThemeUtils.getThemeColor(color));

			if(readerActivity.getReaderPresenter() != null) {
				readerActivity.getReaderPresenter().onThemeChanged();
			}

			// Passing arg 3 makes goToPageFromLocation save the user preferences after navigating.
			goToPageFromLocation(previousLocation, 3, false,
					true, true);

			// Menu and dialog recoloring only happens when navigation is off, and it is posted to
			// the UI thread because this handler may run elsewhere.
			if(!readerActivity.isNavigationEnabled()) {
				readerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						readerActivity.invalidateOptionsMenu();
						readerActivity.getDialogManager().applyColorAsync(color);
					}
				});
			}
		}
	}

	/**
	 * Accepts only "Thinner", "Regular" or "Thicker".
	 */
	private void setFontWeight(String fontWeight) {
		Log.d("BookHandler", new StringBuilder().append("setFontWeight: ").append(fontWeight).toString());

		// The && operators bind tighter than ||, so this returns when the activity is finishing,
		// when the value is empty, or when it matches none of the three names. For example, "Bold"
		// returns here.
		if(readerActivity.isFinishing2()
				|| TextUtils.isEmpty(fontWeight) || !"Thinner".equals(fontWeight)
				&& !"Regular".equals(fontWeight)
				&& !"Thicker".equals(fontWeight)) {
			return;
		}

		String previousLocation = ReaderActivity.getSettings().getPath();
		ReaderHelper.setFontWeight(readerActivity.getResources(), fontWeight);
		readerActivity.getDialogManager().invalidate();

		readerActivity.getUserPreferences().setFontWeight(fontWeight);
		goToPageFromLocation(previousLocation,
				3,
				false, true, true);
	}

	/**
	 * Maps the menu id to a text-alignment string through getTextAlignment, not to a font family.
	 * It applies that string to the engine with setPassword and stores it as the text-alignment
	 * preference.
	 */
	private void setFontFamily(int menuId) {
		if(!readerActivity.isFinishing2()) {
			String previousLocation = ReaderActivity.getSettings().getPath();
			String textAlignment = ReaderCommonUIUtils.getTextAlignment(menuId);
			ReaderActivity.getSettings().setPassword(textAlignment);
			readerActivity.getDialogManager().invalidate();

			readerActivity.getUserPreferences().setTextAlignment(textAlignment);
			goToPageFromLocation(previousLocation,
					3,
					false, true, true);
		}
	}

	/**
	 * Unlike the color path, the location to return to comes from getLastError. wasBookReopened is
	 * false here. The preference is saved only by the arg 3 branch of goToPageFromLocation.
	 */
	private void setMarginStyle(int menuId) {
		if(!readerActivity.isFinishing2()) {
			String lastError = ReaderActivity.getSettings().getLastError();
			int marginIndex = ReaderCommonUIUtils.getMarginIndex(menuId);
			ReaderHelper.setNativeMargins(readerActivity, marginIndex);
			// Updates add-on 11 with 4, as case 33 and case 36 also do after page data changes.
			readerActivity.getAddOnManager().updateAddon(11, 4);
			goToPageFromLocation(lastError,
					3,
					false, false, true);
		}
	}

	/**
	 * The menu id becomes a margin size, which is applied through setRotation and stored as the
	 * margin-size preference.
	 */
	private void setLineSpacing(int menuId) {
		if(!readerActivity.isFinishing2()) {
			int rot = ReaderCommonUIUtils.getMarginSize(menuId);
			String lastError = ReaderActivity.getSettings().getLastError();
			ReaderActivity.getSettings().setRotation(rot);
			readerActivity.getDialogManager().invalidate();

			readerActivity.getUserPreferences().setMarginSize(rot);
			goToPageFromLocation(lastError,
					3,
					false, true, true);
		}
	}

	/**
	 * msg.obj must be a LayoutSettings, otherwise the cast throws. The dialog manager is reloaded
	 * rather than invalidated, because many settings can change at once.
	 */
	private void applyBookSettings(Message msg) {
		LayoutSettings bookLayoutSettings = (LayoutSettings) msg.obj;
		readerActivity.getUserPreferences().applyLayoutSettings(ReadingProgress.getInstance(), bookLayoutSettings);

		String currPageLocation = ReaderActivity.getSettings().getPath();
		readerActivity.getDialogManager().reload();
		goToPageFromLocation(currPageLocation,
				3,
				false, true, true);
	}

	/**
	 * reset(true) replaces every user preference. The view then reloads the dialog manager and
	 * returns to the current location, as applyBookSettings does.
	 */
	private void applyDefaultPreferences() {
		readerActivity.getUserPreferences().reset(true);

		String currPageLocation = ReaderActivity.getSettings().getPath();
		readerActivity.getDialogManager().reload();
		goToPageFromLocation(currPageLocation,
				3,
				false, true, true);
	}

	/**
	 * Falls back when the preference still says "Original Fonts" but restore-pending is unset,
	 * that is, when detectAndSetCustomFonts found no original fonts for this book. The font family
	 * for index 3 is loaded and "Gelasio" is stored as the style.
	 */
	private void fixOriginalFontStyle() {
		UserPreferences userPreferences = readerActivity.getUserPreferences();
		Log.d("BookHandler", new StringBuilder().append("userPreferences.getFontStyle() = ").append(userPreferences.getFontStyle()).toString());

		if("Original Fonts".equals(userPreferences.getFontStyle()) && !readerActivity.isRestorePendingSet()) {
			String font = ReaderCommonUIUtils.getFontFamilyName(3);

			ReaderActivity.getSettings().loadDocument(font);
			userPreferences.setFontStyle("Gelasio");
		}
	}

	/**
	 * No-op while finishing. Otherwise it flags a pending load and re-enables pager touch on the
	 * UI thread.
	 */
	private void beginPageTransition() {
		if(!readerActivity.isFinishing2()) {
			pageLoadPending = true;
			readerActivity.runOnUiThread(() -> enableReaderTouch());
		}
	}

	/**
	 * DRP only. It asks the activity's handler to handle message 954, and it is skipped when that
	 * handler is null.
	 */
	private void postStatusUpdate() {
		if(ReadingProgress.getInstance().isDrp() && readerActivity.getHandler() != null) {
			readerActivity.getHandler().sendEmptyMessage(954);
		}
	}

	/**
	 * Returns null unless a context is given and touch exploration is on. In that case it returns
	 * the engine's text boxes between the start and end of the given screen location, which must
	 * then be non-null.
	 */
	public static AdobeNativeInterface.TextBox[] getAccessibilityTextBoxes(Context context, AdobeReaderEngine.ScreenLocation screenLocation) {
		AdobeNativeInterface.TextBox[] textBoxs = null;

		if(context != null) {
			AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if(accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
				textBoxs = ReaderActivity.getSettings().getTextBoxes(screenLocation.getStartLocation(),
						screenLocation.getEndLocation());
			}
		}

		return textBoxs;
	}

	/**
	 * Decides whether the book uses its own fonts, caches that answer per key, and updates the
	 * font style, the restore-pending flag and listeners. PDFs and a null product are skipped. The
	 * key is the linked EAN when one exists, otherwise the product's EAN.
	 */
	private void detectAndSetCustomFonts() {
		if(ReadingProgress.getInstance().isPdf()) {
			Log.d("BookHandler", "detectAndSetCustomFonts: PDF document. Skip!");
		} else {

			if(readerActivity.getParcelableProduct() == null) {
				Log.w("BookHandler", "detectAndSetCustomFonts: null Product...");
			} else {
				String ean;
				if(readerActivity.getParcelableProduct().hasLinkedEan()) {
					ean = readerActivity.getParcelableProduct().getLinkedEan();
				} else {
					ean = readerActivity.getParcelableProduct().getEan();
				}

				boolean recordFound = false;
				boolean hasCustomFont = false;
				boolean originalFontAvailable = false;
				Cursor cursor = readerActivity.getContentResolver().query(
						FontContract.CONTENT_URI, null, "ean=?",
						new String[] { ean }, null);
				Log.i("BookHandler", new StringBuilder().append("detectAndSetCustomFonts: key = ").append(ean).toString());

				// Only the first row is read. An orflag of 1 means custom fonts; any value except
				// 2 means original fonts are available. For example, 0 gives hasCustomFont false
				// and originalFontAvailable true.
				if(cursor != null && cursor.getCount() > 0) {
					recordFound = true;
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex("orflag");
					int originalFontValue = cursor.getInt(columnIndex);
					hasCustomFont = originalFontValue == 1;
					originalFontAvailable = originalFontValue != 2;

					Log.i("BookHandler", new StringBuilder().append("detectAndSetCustomFonts: Record found: originalFontValue = ").append(originalFontValue).toString());
				} else {
					Log.i("BookHandler", "detectAndSetCustomFonts: Record not found");
				}

				// The cursor is closed whether or not a row was found.
				if(cursor != null) {
					cursor.close();
				}

				// With no cached row, the book file is checked first. If that finds nothing, the
				// engine is moved with setOpacity (half of getCurrentPage, using integer division,
				// so 7 gives 3), then to 0.0, and isOpen gives the answer.
				if(!recordFound) {
					// check if the book includes custom fonts...
					hasCustomFont = SideLoadingUtils.isIBooksSpecifiedFonts(ReadingProgress.getInstance().getFullPath());
					if(!hasCustomFont) {
						ReaderActivity.getSettings().setOpacity(
								ReaderActivity.getSettings().getCurrentPage()/2);
						ReaderActivity.getSettings().setOpacity(0.0);
						hasCustomFont = ReaderActivity.getSettings().isOpen();
					}

					Log.d("BookHandler", new StringBuilder().append("detectAndSetCustomFonts: hasCustomFont = ").append(hasCustomFont).toString());
					// Caches 1 or 2, matching the orflag reading above, so the next open of this
					// key takes the cursor path.
					ReaderCommonUIUtils.saveOrientationFlag(readerActivity, ean, hasCustomFont ? 1 : 2);
					// Without a cached row, "available" simply follows "has custom font".
					originalFontAvailable = hasCustomFont;
				}

				// The family name for index 10 is loaded as the book's original font and marked as
				// the current style.
				if(hasCustomFont) {
					String font = ReaderCommonUIUtils.getFontFamilyName(10);
					ReaderActivity.getSettings().loadDocument(font);
					readerActivity.getUserPreferences().setFontStyle("Original Fonts");
				}

				// fixOriginalFontStyle reads this flag right after this method returns, and the
				// broadcast lets listeners refresh their original-font option.
				readerActivity.setRestorePending(originalFontAvailable);
				IntentUtils.sendLocalBroadcast(readerActivity, new Intent("com.bn.nook.reader.lib.ui.original_font"));
			}
		}
	}

	/**
	 * The menu id maps to a family name, which is both loaded into the engine and stored as the
	 * style. Book info is refreshed only after navigation is done.
	 */
	private void setFontFace(int menuId) {
		if(!readerActivity.isFinishing2()) {
			String font = ReaderCommonUIUtils.getFontFamilyName(menuId);
			String previousLocation = ReaderActivity.getSettings().getLastError();

			ReaderActivity.getSettings().loadDocument(font);
			readerActivity.getDialogManager().invalidate();

			readerActivity.getUserPreferences().setFontStyle(font);
			goToPageFromLocation(previousLocation,
					3,
					false, true, true);

			readerActivity.setBookInfo(false);
		}
	}

	/**
	 * The index maps to a point size. Antialiasing is switched off when the size is above the
	 * activity's threshold.
	 */
	private void onFontSizeChanged(int index) {
		if(!readerActivity.isFinishing2()) {
			double fontSize = ReaderCommonUIUtils.getFontSize(index);
			String previousLocation = ReaderActivity.getSettings().getLastError();

			if(DebugFlags.DEBUG) {
				Log.d("BookHandler", new StringBuilder().append("fontSizeChanged: index = ").append(index).append(", size = ").append(fontSize).
						append(", Current product type = ").append(ReadingProgress.getInstance().getProductType()).toString());
			}

			ReaderActivity.getSettings().setAntialias(!readerActivity.isAboveThreshold(fontSize));
			// Weight and family are applied again before setDpi applies the new size, so the next
			// layout uses all three together.
			ReaderHelper.applyFontWeightSetting(readerActivity.getResources(), readerActivity.getUserPreferences());
			ReaderHelper.setFontFamily(readerActivity.getUserPreferences().getFontFamily());
			ReaderActivity.getSettings().setDpi(fontSize);
			// Newspaper mode is on only for product type 3 and is reset for every other type.
			if(ReadingProgress.getInstance().getProductType() == 3) {
				readerActivity.setNewspaperMode(true);
			} else {
				readerActivity.setNewspaperMode(false);
			}

			readerActivity.getUserPreferences().setFontSize(fontSize);
			// Page info is refreshed before navigation. wasBookReopened is false here, unlike the
			// other layout paths.
			readerActivity.refreshPageInfo();
			goToPageFromLocation(previousLocation,
					3,
					false, false, true);
		}
	}

	/**
	 * Needs a non-null parcelable product, since its title, format code and DRM description are
	 * read. The current EAN is passed in both EAN positions.
	 */
	private AnalyticsManager.ErrorOccurredInfo createErrorInfo(String uuid, String errorType, String errorMessage) {
		return new AnalyticsManager.ErrorOccurredInfo(uuid, errorType, errorMessage,
				ReadingProgress.getInstance().getEan(),
				ReadingProgress.getInstance().getEan(), readerActivity.getParcelableProduct().getTitle(),
				readerActivity.getParcelableProduct().getFormatCode(), MediaDrmIdDescription.from(readerActivity.getParcelableProduct()));
	}

	/**
	 * true reads the last reading point from the local database, and false reads it from the sync
	 * database.
	 */
	private String getLastReadingPoint(boolean readLocal) {
		LrpSyncController lrpManager = readerActivity.getLrpManager();
		return !readLocal ? lrpManager.getLrpFromSyncDb() : lrpManager.getLrpFromLocalDb();
	}

	/**
	 * DRP books move the shared reader, and other books move the settings engine. Before the jump,
	 * the scrubber is handed the engine's current location.
	 */
	private void goToChapter(int index) {
		DocumentEngine engine;
		if(ReadingProgress.getInstance().isDrp()) {
			engine = ReaderActivity.getSharedReader();
		} else {
			engine = ReaderActivity.getSettings();
		}

		((ScrubController) readerActivity.getAddOnManager().getScrubber()).jumpToPosition(engine.getLastError());

		// Before chapters are loaded, the index is applied directly with setLayer. Afterwards, the
		// jump uses the chapter's bookmark. A missing chapter or empty bookmark returns without a
		// refresh or a page transition.
		if(!ReadingProgress.getInstance().isChaptersLoaded()) {
			beginPageTransition();
			engine.setLayer(index);
		} else {
			Chapter2 chapter = ReadingProgress.getInstance().getChapterAt(index);
			if(chapter != null && !TextUtils.isEmpty(chapter.getBookmark())) {
				beginPageTransition();
				Log.d("BookHandler", new StringBuilder().append("goToChapterFromIndex: index = ").
						append(index).append(", bookmark = ").append(chapter.getBookmark()).toString());
				engine.isEmpty(chapter.getBookmark());
			} else {
				Log.w("BookHandler", new StringBuilder().append("goToChapterFromIndex: Invalid chapter! index = ").append(index).toString());
				return;
			}
		}

		if(readerActivity.getReaderPresenter() != null) {
			readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
		}
	}

	/**
	 * Despite the name, this navigates to the location kept in ReadingProgress through
	 * setLanguage. goToPosition stores the pre-jump location there, and clearing it to null
	 * afterwards means it is used only once.
	 */
	private void goToBookBeginning() {
		beginPageTransition();
		ReaderActivity.getSettings().isEmpty(ReadingProgress.getInstance().getLanguage());
		ReadingProgress.getInstance().setLanguage(null);

		if(readerActivity.getReaderPresenter() != null) {
			readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
		}
	}

	/**
	 * The current location is saved for goToBookBeginning before getTextAt(pos) moves the engine.
	 * Add-on 8 is notified after the refresh.
	 */
	private void goToPosition(int pos) {
		beginPageTransition();
		ReadingProgress.getInstance().setLanguage(ReaderActivity.getSettings().getLastError());
		ReaderActivity.getSettings().getTextAt(pos);

		if(readerActivity.getReaderPresenter() != null) {
			readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
		}

		readerActivity.getAddOnManager().notifyAddon(8);
	}

	/**
	 * Does nothing when the current chapter index is unknown or is the last one. For example, with
	 * 10 chapters and index 9 nothing moves.
	 */
	private void goToNextChapter() {
		Chapter2 chapter;
		Integer currentChapterIndex = ReadingProgress.getInstance().getChapterIndexForCurrentPage();
		if(currentChapterIndex != null && currentChapterIndex != ReadingProgress.getInstance().getChapterCount()-1) {
			// Without loaded chapters, the next index is derived from the last chapter index for
			// the current chapter's page and applied with setLayer. With loaded chapters, the
			// bookmark of chapter index + 1 is used.
			if(!ReadingProgress.getInstance().isChaptersLoaded()) {
				chapter = ReadingProgress.getInstance().getCurrentChapter();
				if(chapter == null) {
					return;
				}

				beginPageTransition();
				int chapterIndex = ReadingProgress.getInstance().findLastChapterIndexForPage(chapter);
				int layerIndex = ReadingProgress.getInstance().getNextChapterIndex(chapterIndex);
				ReaderActivity.getSettings().setLayer(layerIndex);
			} else {
				int index = currentChapterIndex + 1;
				chapter = ReadingProgress.getInstance().getChapterAt(index);
				if(chapter != null && !TextUtils.isEmpty(chapter.getBookmark())) {
					beginPageTransition();
					Log.d("BookHandler", new StringBuilder().append("goToNextChapter: index = ").
							append(index).append(", bookmark = ").append(chapter.getBookmark()).toString());
					ReaderActivity.getSettings().isEmpty(chapter.getBookmark());
				} else {
					Log.w("BookHandler", new StringBuilder().append("goToNextChapter: Invalid chapter! index = ").append(index).toString());
					return;
				}
			}

			if(readerActivity.getReaderPresenter() != null) {
				readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
			}
		}
	}

	/**
	 * Needs a presenter. true makes the panels visible, and false leaves full screen. Hotspot
	 * messages are cancelled first and a status update is posted afterwards.
	 */
	private void showPanel(boolean showRed) {
		if(readerActivity.getReaderPresenter() != null) {
			cancelHotspotMessages();
			if(showRed) {
				readerActivity.getReaderPresenter().setPanelsVisible(true);
			} else {
				readerActivity.getReaderPresenter().setFullScreen(false);
			}

			postStatusUpdate();
		}
	}

	/**
	 * Ignored unless the book is open.
	 */
	private void handleBookOpen(Bundle bundle) {
		if(readerActivity.isBookOpen()) {
			// For non-DRP books the order matters: detectAndSetCustomFonts sets the
			// restore-pending flag that fixOriginalFontStyle reads.
			if(!ReadingProgress.getInstance().isDrp()) {
				detectAndSetCustomFonts();
				fixOriginalFontStyle();
			}

			String pageNumber = null;
			// A "goto_location" in the bundle overrides any last reading point. The highlight
			// range is handed to the lookup manager to apply later.
			if(bundle != null) {
				pageNumber = bundle.getString("goto_location");
				String locStart = bundle.getString("highlight_loc_start");
				String locEnd = bundle.getString("highlight_loc_end");
				readerActivity.getLookupWordsManager().setPendingLocation(locStart, locEnd);
			}

			DebugFlags.BookType bookType = ReadingProgress.getInstance().getBookType();
			// In-store and deferred books use only the local last reading point.
			if(bookType == DebugFlags.BookType.INSTORE_BOOK
					|| bookType == DebugFlags.BookType.DEFERRED_BOOK) {
				String localLrp = getLastReadingPoint(true);
				goToPageFromLocation(pageNumber != null ? pageNumber : localLrp, 0, true, false, true);
			} else {
				String localLrp = getLastReadingPoint(true);
				Log.d("BookHandler", new StringBuilder().append("User Stats: LastReadingPoint: local lrp = ").append(localLrp).toString());
				// Other books fall back to the sync database. When neither source has a point, the
				// open counts as a first read and the format count is incremented.
				if(TextUtils.isEmpty(localLrp)) {
					localLrp = getLastReadingPoint(false);
					Log.d("BookHandler", new StringBuilder().append("User Stats: LastReadingPoint: sync lrp = ").append(localLrp).toString());

					if(TextUtils.isEmpty(localLrp)) {
						UsageStatisticsUtil.incrementFormatCount(readerActivity,
								readerActivity.getParcelableProduct());
					}
				}

				// openForFirstTime is true on both paths, so goToPageFromLocation also checks the
				// engine for open errors.
				goToPageFromLocation(pageNumber != null ? pageNumber : localLrp, 0, true, false, true);
			}

			postStatusUpdate();
		} else {
			if(DebugFlags.DEBUG) {
				Log.v("BookHandler", "READER book is not open return");
			}
		}
	}

	/**
	 * The central jump. It moves the engine to a location, decides whether the views need
	 * refreshing, runs the first-open error check, and then performs the arg-specific tail. Here
	 * arg 3 saves preferences, and 10 or 11 report a failed jump through message 40.
	 */
	private void goToPageFromLocation(String pageLocation, int arg,
	                                  boolean openForFirstTime,
	                                  boolean wasBookReopened,
	                                  boolean forceRefresh) {
		if(DebugFlags.DEBUG) {
			Log.d("BookHandler",
					new StringBuilder()
							.append("goToPageFromLocation: pageLocation = ")
							.append(pageLocation)
							.append(", arg = ")
							.append(arg)
							.append(", goToPageOnOpenForFirstTime = ")
							.append(openForFirstTime)
							.append(", wasBookReopened = ")
							.append(wasBookReopened)
							.toString());
		}

		beginPageTransition();

		DrpReaderEngine drpReaderEngine = ReaderActivity.getSharedReader();
		boolean callResetCache = true;
		boolean success;

		// An empty location or a single space means there is no target. The engine then goes to
		// the location from its own getAuthorName, either on the shared reader in DRP or on the
		// settings engine.
		if(!TextUtils.isEmpty(pageLocation) && !TextUtils.equals(pageLocation, " ")) {
			// In DRP mode with the overlay hidden, the location must be a page index in decimal. A
			// parse failure is only logged, and success stays false on this branch either way.
			if(ReadingProgress.getInstance().isDrp()
					&& drpReaderEngine != null
					&& !drpReaderEngine.isOverlayVisible()) {
				try {
					int pageIndex = Integer.parseInt(pageLocation);
					drpReaderEngine.goToPageIndex(pageIndex);
				} catch(Exception e) {
					Log.e("BookHandler", new StringBuilder().append("BookHandler goToPageFromLocation error: ").append(e.getMessage()).toString());
				}
				success = false;
			} else {
				String currLoc = ReaderActivity.getSettings().getLastError();
				if(DebugFlags.DEBUG) {
					Log.d("BookHandler",
							new StringBuilder()
									.append("goToPageFromLocation: currLoc = ")
									.append(TextUtils.isEmpty(currLoc) ? "empty" :
											new StringBuilder().append(currLoc).append(", currLoc.equals(pageLocation) = ").
													append(currLoc.equals(pageLocation)).toString())
									.toString());
				}

				// success is the engine's answer for this location. The later arg 10 and 11 branch
				// depends on it.
				success = ReaderActivity.getSettings().isEmpty(pageLocation);
				Log.d("BookHandler", new StringBuilder().append("LastReadingPoint: success = ").append(success).toString());

				// Jumping to the current location skips the refresh. For example, with currLoc "X"
				// and pageLocation "X", nothing is redrawn unless openForFirstTime or forceRefresh
				// is set.
				if(!TextUtils.isEmpty(currLoc) && currLoc.equals(pageLocation)) {
					callResetCache = false;
				}
			}
		} else if(ReadingProgress.getInstance().isDrp()
				&& drpReaderEngine != null
				&& !drpReaderEngine.isOverlayVisible()) {
			success = drpReaderEngine.isEmpty(drpReaderEngine.getAuthorName());
		} else {
			success = ReaderActivity.getSettings()
					.isEmpty(ReaderActivity.getSettings().getAuthorName());
		}

		Log.d("BookHandler",
				new StringBuilder()
						.append("LastReadingPoint: goToPageOnOpenForFirstTime = ")
						.append(openForFirstTime)
						.append(", callResetCache = ")
						.append(callResetCache)
						.append(", forceRefresh = ")
						.append(forceRefresh)
						.toString());

		if(openForFirstTime || callResetCache || forceRefresh) {
			if(openForFirstTime) {
				readerActivity.refreshPageInfo();
				// On a first open, a parsed engine error is handed to ReaderHelper. The method
				// then returns before the presenter is told the book opened and before any
				// preferences are saved.
				StatusException ex = parseReaderError();
				if(ex != null) {
					ReaderHelper.handleBookOpenException(readerActivity,
							ReadingProgress.getInstance(), ex);
					return;
				}
			}

			if(readerActivity.getReaderPresenter() != null) {
				readerActivity.getReaderPresenter().onBookOpened(openForFirstTime, wasBookReopened,
						ReadingProgress.getInstance().isPdf(), false);
				readerActivity.getReaderPresenter().refreshBookView(openForFirstTime,
						wasBookReopened,
						ReadingProgress.getInstance().isPdf(), false);
			}
		}

		if(arg == 3) {
			readerActivity.getUserPreferences().save();
		} else if(arg == 11 || arg == 10) {
			if(success) {
				return;
			}

			// From this class arg is 10 or 11 here, so case 40 reports it with the bookmark
			// strings and code 1043.
			readerActivity.sendHandlerMessage(40, arg, 0, pageLocation);
		}
	}

	/**
	 * pageNumber is zero-based. Spoken feedback adds one, so index 4 is announced as "Go to page
	 * 5".
	 */
	private void goToPageFromPageNumber(int pageNumber, int arg) {
		if(DebugFlags.DEBUG) {
			Log.v("BookHandler", " [READER]        [goToPageFromPageNumber] " + pageNumber);
		}

		if(readerActivity.isBookmarkAvailable()) {
			readerActivity.getNavigationHelper().getSpeaker().speak("Go to page " + (pageNumber + 1));
		}

		beginPageTransition();
		// && binds tighter than ||, so DRP books use the shared reader when it exists with its
		// overlay hidden, or whenever EpdUtils is disabled. Every other case moves the settings
		// engine with setOpacity.
		if(ReadingProgress.getInstance().isDrp()
				&& (ReaderActivity.getSharedReader() != null && !ReaderActivity.getSharedReader().isOverlayVisible()
				|| !EpdUtils.isEnabled())) {
			ReaderActivity.getSharedReader().goToPageIndex(pageNumber);
		} else {
			ReaderActivity.getSettings().setOpacity(pageNumber);
		}

		readerActivity.refreshPageInfo();
		if(readerActivity.getReaderPresenter() != null) {
			// Only arg 3 sets the last refresh flag and saves preferences. Case 14 passes 14.
			readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), arg == 3);
		}

		if(arg == 3) {
			readerActivity.getUserPreferences().save();
		}

		sendHotspotMessages();

		readerActivity.getAddOnManager().notifyAddon(31);
	}

	/**
	 * Mirror of showPanel. true hides the panels, and false enters full screen.
	 */
	private void hidePanel(boolean showRed) {
		if(readerActivity.getReaderPresenter() != null) {
			cancelHotspotMessages();
			if(showRed) {
				readerActivity.getReaderPresenter().setPanelsVisible(false);
			} else {
				readerActivity.getReaderPresenter().setFullScreen(true);
			}

			postStatusUpdate();
		}
	}

	/**
	 * Moves when the current index is known and non-zero, or when ReadingProgress says this is not
	 * the first chapter.
	 */
	private void goToPreviousChapter() {
		Chapter2 chapter;
		Integer currentChapterIndex = ReadingProgress.getInstance().getChapterIndexForCurrentPage();
		if(currentChapterIndex != null && currentChapterIndex != 0
				|| !ReadingProgress.getInstance().isOnFirstChapter()) {
			// Without loaded chapters, the previous chapter is found from the current chapter's
			// index and applied as a page-based index with setLayer. With loaded chapters, the
			// bookmark of index − 1 is used.
			if(!ReadingProgress.getInstance().isChaptersLoaded()) {
				chapter = ReadingProgress.getInstance().getCurrentChapter();
				if(chapter != null) {
					beginPageTransition();
					chapter = ReadingProgress.getInstance().findPreviousChapter(chapter.getIndex());
					int chapterIndex = ReadingProgress.getInstance().findChapterIndexByPage(chapter);
					ReaderActivity.getSettings().setLayer(chapterIndex);
				} else {
					return;
				}
			} else {
				int index = currentChapterIndex.intValue()-1;
				chapter = ReadingProgress.getInstance().getChapterAt(index);
				if(chapter != null && !TextUtils.isEmpty(chapter.getBookmark())) {
					beginPageTransition();
					Log.d("BookHandler", new StringBuilder().append("goToPreviousChapter: index = ").
							append(index).append(", bookmark = ").append(chapter.getBookmark()).toString());
					ReaderActivity.getSettings().isEmpty(chapter.getBookmark());
				} else {
					Log.w("BookHandler", new StringBuilder().append("goToPreviousChapter: Invalid chapter! index = ").append(index).toString());
					return;
				}
			}

			if(readerActivity.getReaderPresenter() != null) {
				readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
			}
		}
	}

	private void shareText(Message msg) {
		// msg.obj must be the text to share.
		CommonLaunchUtils.shareText((String)msg.obj);
	}

	private void registerHandler() {
		// Makes the notes manager post to this handler. Case 9 runs it on the UI thread.
		readerActivity.getNotesManager().setHandler(this);
	}

	private void enableReaderTouch() {
		readerActivity.getPagerView().setTouchEnabled(true);
	}

	private void updateReaderViews() {
		if(readerActivity.getReaderPresenter() != null) {
			readerActivity.getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
		}
	}

	/**
	 * Any non-zero reason requests a stronger presenter refresh. The activity's UI timer is
	 * restarted even when there is no presenter.
	 */
	private void refreshPage(int reason) {
		if(DebugFlags.DEBUG) {
			Log.d("BookHandler", new StringBuilder().append("refreshPage: ").append(reason).toString());
		}

		if(readerActivity.getReaderPresenter() != null) {
			readerActivity.getReaderPresenter().refresh(reason != 0);
		}

		readerActivity.startUiTimer();
	}

	/**
	 * Reads the engine's diagnostic text from getDocumentId and returns the first fatal code found
	 * as a StatusException carrying the full text. It returns null when the text is empty or has
	 * no fatal code.
	 */
	public StatusException parseReaderError() {
		String xmlString = ReaderActivity.getSettings().getDocumentId();
		if(TextUtils.isEmpty(xmlString)) {
			return null;
		}

		// Splits on both \n and \r\n, so each line is checked on its own.
		String[] tags = xmlString.split("\\r?\\n");
		if(tags == null) {
			return null;
		}

		StatusException statusException;
		int i = 0;
		while(i < tags.length) {
			// Five codes are fatal and stop the scan. A corrupt-font line is only reported to
			// analytics, and scanning continues.
			if(tags[i].contains("E_")) {
				statusException = null;
				if(tags[i].contains("E_IO_ZIP_INFLATE_ERRNO")) {
					statusException = new StatusException(2079, xmlString);
				} else if(tags[i].contains("E_IO_ZIP_INFLATE_STREAM_ERROR")) {
					statusException = new StatusException(2080, xmlString);
				} else if(tags[i].contains("E_IO_ZIP_INFLATE_DATA_ERROR")) {
					statusException = new StatusException(2081, xmlString);
				} else if(tags[i].contains("E_IO_ZIP_INFLATE_BUF_ERROR")) {
					statusException = new StatusException(2082, xmlString);
				} else if(tags[i].contains("E_PKG_BAD_REF")) {
					statusException = new StatusException(8000, xmlString);
				} else if(tags[i].contains("E_DOCUMENT_CORRUPT_FONT")) {
					AnalyticsManager.reportErrorOccurredEvent(createErrorInfo("com.bn.ContentFormat.ErrorDomain #8001",
							readerActivity.getString(StringIds.error_corrupt_font), xmlString));
				}

				if(statusException != null) {
					return statusException;
				}
			}

			// Warning lines are only reported and never stop the scan. For example,
			// "W_PKG_BAD_REF_MEDIA a\nE_PKG_BAD_REF b" reports the warning, then returns code
			// 8000.
			if(tags[i].contains("W_")) {
				if(tags[i].contains("W_PKG_BAD_REF_MEDIA")) {
					AnalyticsManager.reportErrorOccurredEvent(createErrorInfo("com.bn.ContentFormat.ErrorDomain #8002",
							readerActivity.getString(StringIds.error_bad_reference_media), xmlString));
				}
			}

			++i;
		}

		return null;
	}

	/**
	 * Navigation hints are refreshed for every message, even ones dropped below.
	 */
	@Override
	public void handleMessage(Message msg) {
		readerActivity.refreshNavigationHints();
		// If another message with the same what is still queued, this one is dropped. For example,
		// with two 33s queued, the first returns here and only the second runs.
		if(hasMessages(msg.what)) {
			Log.d("BookHandler", "handleMessage: ALREADY HAS MESSAGES - return!");
		} else if(readerActivity.isDataReady()) {
			Log.d("BookHandler", "handleMessage: Open book error - return!");
		} else {
			Log.d("BookHandler", new StringBuilder().append("handleMessage: ").append(msg.what).
					toString());

			int what = msg.what;
			// what 0 is a download notice. If msg.obj, which must be a non-null String, matches
			// the current EAN ignoring case and the book is in-store, the library is told and the
			// activity finishes. Unknown what values do nothing.
			if(what != 0) {
				ScrubController scrubController;

				switch(what) {
					case 3:
						// arg1 carries the chapter index.
						goToChapter(msg.arg1);
						break;
					case 4:
						goToBookBeginning();
						break;
					case 5:
						goToPosition(msg.arg1);
						break;
					case 6:
						goToNextChapter();
						break;
					case 7:
						showPanel(true);
						break;
					case 8:
						showPanel(false);
						break;
					case 9:
						// msg.obj carries the location, and arg1 == 1 forces a refresh even when
						// the location is unchanged.
						goToPageFromLocation((String)msg.obj,
								0, false, false, msg.arg1 == 1);

						if(NookApplication.hasFeature(50) && readerActivity.getNotesManager() != null) {
							readerActivity.runOnUiThread(() -> registerHandler());
						}

						break;
					case 10:
						// Cases 10, 11 and 12 give the scrubber the current location before
						// jumping. Cases 10 and 11 also report a failed jump through message 40.
						scrubController = (ScrubController)readerActivity.getAddOnManager().getScrubber();
						scrubController.jumpToPosition(ReaderActivity.getSettings().getLastError());
						goToPageFromLocation((String)msg.obj,
								10, false,
								false, true);
						break;
					case 11:
						scrubController = (ScrubController)readerActivity.getAddOnManager().getScrubber();
						scrubController.jumpToPosition(ReaderActivity.getSettings().getLastError());
						goToPageFromLocation((String)msg.obj,
								11, false,
								false, true);
						break;
					case 12:
						scrubController = (ScrubController)readerActivity.getAddOnManager().getScrubber();
						scrubController.jumpToPosition(ReaderActivity.getSettings().getLastError());
						goToPageFromLocation((String)msg.obj,
								0, false,
								false, true);
						break;
					case 13:
						goToPageFromLocation((String)msg.obj,
								0, false,
								false, true);
						break;
					case 14:
						// arg1 is the zero-based page number.
						goToPageFromPageNumber(msg.arg1,
								14);
						postStatusUpdate();
						break;
					case 15:
						// msg.obj is the open Bundle and may be null.
						handleBookOpen((Bundle)msg.obj);
						break;
					case 16:
						goToPreviousChapter();
						break;
					case 17:
						hidePanel(true);
						break;
					case 18:
						hidePanel(false);
						break;
					case 19:
						shareText(msg);
						break;
					case 20:
						readerActivity.updateBookMetadata();
						break;
					case 21:
						readerActivity.openBookForFirstTime((Bundle)msg.obj);
						postStatusUpdate();
						break;
					case 22:
						// msg.obj is the string handed to the last-reading-point check.
						readerActivity.getLrpManager().scheduleLrpCheck((String)msg.obj);
						return;
					case 23:
						// Uses arg2, not arg1, as the refresh reason.
						refreshPage(msg.arg2);
						readerActivity.updateActionBar();
						return;
					case 24:
						updateReaderViews();
						readerActivity.updateActionBar();
						return;
					case 25:
						// Uses the layout path's arg 3, so preferences are saved after the jump.
						goToPageFromLocation((String)msg.obj,
								3, false, true, true);
						return;
					case 26:
						setBackgroundColor(msg.arg1);
						return;
					case 27:
						setFontFace(msg.arg1);
						return;
					case 28:
						onFontSizeChanged(msg.arg1);
						return;
					case 29:
						setFontWeight((String) msg.obj);
						return;
					case 30:
						setFontFamily(msg.arg1);
						return;
					case 31:
						setMarginStyle(msg.arg1);
						return;
					case 32:
						setLineSpacing(msg.arg1);
						return;
					case 33:
						// Publishes page data after a page change, but only while the book is
						// open.
						if(readerActivity.isBookOpen()) {
							int pageNumber;
							if(ReadingProgress.getInstance().isDrp()
									&& (ReaderActivity.getSharedReader() != null
									&& !ReaderActivity.getSharedReader().isOverlayVisible()
									|| !EpdUtils.isEnabled())) {
								// DRP subtracts one here and onPageChanged adds it back. For
								// example, getCurrentIndex 12 gives pageNumber 11, and
								// onPageChanged receives 12.
								pageNumber = ReaderActivity.getSharedReader().getCurrentIndex()-1;
								ReadingProgress.getInstance().setTotalPageCount(ReaderActivity.getSharedReader().getCurrentPage());
							} else {
								if(readerActivity.isAudioBookMode()) {
									// In audiobook mode the page comes from the presenter, so a
									// presenter must exist. Otherwise the current location is
									// converted to a page with getDoubleSetting and truncated to
									// int.
									pageNumber = readerActivity.getReaderPresenter().getPageIndex();
								} else {
									pageNumber = (int)ReaderActivity.getSettings().getDoubleSetting(ReaderActivity.getSettings().getLastError());
								}

								ReadingProgress.getInstance().setTotalPageCount(
										ReaderActivity.getSettings().getCurrentPage());
								Log.d("BookHandler", new StringBuilder().append("SET_PAGE_DATA_CMD getTotalPageCount() = ").append(ReadingProgress.getInstance().getTotalPageCount()).toString());
							}

							readerActivity.getAddOnManager().updateAddon(11, 4);
							// arg1 == 0 is passed as the flag to onPageChanged, and arg1 == 1 also
							// ends the pending page load below.
							readerActivity.onPageChanged(pageNumber + 1, msg.arg1 == 0);
							postStatusUpdate();

							if(msg.arg1 == 1) {
								pageLoadPending = false;
							}

							readerActivity.onPageDataSet();
						} else {
							Log.i("BookHandler", "handleMessage: SET_PAGE_DATA_CMD: Book is closed.");
						}
						return;
					case 34:
						// Cases 34 and 35 apply only to reflowed books.
						if(readerActivity.isReflowed()) {
							applyBookSettings(msg);
						}
						return;
					case 35:
						if(readerActivity.isReflowed()) {
							applyDefaultPreferences();
						}
						return;
					case 36:
						if(readerActivity.isBookOpen()) {
							// The total page count is refreshed only while the book is open, but
							// add-on 11 is updated either way.
							ReadingProgress.getInstance().setTotalPageCount(ReaderActivity.getSettings().getCurrentPage());
							Log.d("BookHandler", new StringBuilder().append("SET_TOTAL_PAGE_COUNT getTotalPageCount() = ").append(ReadingProgress.getInstance().getTotalPageCount()).toString());
						}

						readerActivity.getAddOnManager().updateAddon(11, 4);
						return;
					case 37:
						readerActivity.refreshUi();
						return;
					case 38:
						readerActivity.refreshPageInfo();
						return;
					case 39:
						// Uses the same bundle keys as handleBookOpen, but hands them to
						// onOldBookRequest. A null bundle is ignored.
						Bundle bundle = (Bundle)msg.obj;
						if(bundle != null) {
							String goToLocation = bundle.getString("goto_location");
							String highlightLocStart = bundle.getString("highlight_loc_start");
							String highlightLocEnd = bundle.getString("highlight_loc_end");

							readerActivity.onOldBookRequest(goToLocation, highlightLocStart,
									highlightLocEnd);
						}
						return;
					case 40:
						String errorDesc;
						// arg1 22 selects the last-read strings and code 1042. Any other value
						// selects the bookmark strings and code 1043.
						if(msg.arg1 == 22) {
							errorDesc = readerActivity.getString(StringIds.error_last_read_parse_title);
						} else {
							errorDesc = readerActivity.getString(StringIds.error_bookmark_parse_title);
						}

						String errorDetails;
						if(msg.arg1 == 22) {
							errorDetails = readerActivity.getString(StringIds.error_last_read_parse_error);
						} else {
							errorDetails = readerActivity.getString(StringIds.error_bookmark_parse_error);
						}

						String code = "com.bn.CommonReader.ErrorDomain #";
						if(msg.arg1 == 22) {
							code = code + 1042;
						} else {
							code = code + 1043;
						}

						AnalyticsManager.reportErrorOccurredEvent(createErrorInfo(
								code,
								errorDetails,
								new StringBuilder()
										.append(errorDesc)
										.append(" ")
										.append(msg.arg1)
										.append(", ")
										.append(msg.obj)
										.toString()));
						return;
					case 41:
						// Text boxes are only offered for books that are neither DRP nor PDF, and
						// only when a current screen location exists.
						if(!ReadingProgress.getInstance().isDrp()
								&& !ReadingProgress.getInstance().isPdf()) {
							AdobeReaderEngine.ScreenLocation screenLocation = AdobeReaderEngine.getInstance().getCurrentScreenLocation();
							if(screenLocation != null) {
								readerActivity.showTextBoxes(getAccessibilityTextBoxes(readerActivity, screenLocation));
							}
						}
						return;
					case 42:
						// Forwards arg1 and arg2 as add-on event 32.
						if(readerActivity != null && readerActivity.getAddOnManager() != null) {
							readerActivity.getAddOnManager().sendAddonEvent(32, msg.arg1, msg.arg2);
						}
						return;
					default:
				}
			} else if(((String)msg.obj).equalsIgnoreCase(ReadingProgress.getInstance().getEan())
					&& ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.INSTORE_BOOK) {
				BookLibrary.getInstance().onBookDownloaded((String)msg.obj);
				readerActivity.finish();
			}
		}
	}
}
