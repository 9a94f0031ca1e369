package com.telsator.reader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.digimagsolution.R;
import com.telsator.net.SettingKeys;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.reader.gui.flipviewer.SectionViewer;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.issue.IssuePresenter;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.SdkVersion;
import com.telsator.util.WeakSet;

import java.util.ArrayList;

/**
 * A FlipViewer object is a popup, shown with {@link FlipViewer#show()}, that
* has a {@link android.widget.Gallery} containing thumbnails of the {@link Issue}
* pages. These pages are horizontally scrollable
* via the gallery, or scrubbable via the {@link android.widget.SeekBar}.
* Clicking on a thumbnail passes the corresponding page on to the reader.
*/
public final class FlipViewer
{
	private BaseAdapter labelAdapter;
	SeekBar scrubber;
	boolean scrubberEnabled;
	ArrayList<String> sectionIds;
	FlipViewerAdapter galleryAdapter;
	Gallery gallery;
	/**
	 * Holds the thumbnail view holders weakly. ArticleDownloadListener sets it to null once the
	 * whole issue download completes.
	 */
	WeakSet<PageViewHolder>articleViews;
	private boolean labelGalleryEnabled;
	private SectionViewer labelGallery;
	private int currentPage;
	int spareIndex;
	int spareOffset;
	/**
	 * Scrubber progress captured when a drag starts. ScrubberChangeListener resets it to 0 when
	 * the drag stops.
	 */
	int scrubProgress;
	int selectedSection;
	RepositoryScope repository;
	IssuePresenter issue;
	boolean showThumbnails;
	boolean showPageNumbers;
	private boolean headerEnabled;
	boolean showDownloadProgress;
	boolean reversedOrder;
	boolean autoHideEnabled;
	private View closeButton;
	/**
	 * Null when the issue has no progressive download. show() and ArticleDownloadListener also set
	 * it to null once every article is downloaded.
	 */
	ProgressiveIssueDownloadInterface downloadInterface = null;
	ProgressiveIssueDownloadListener downloadListener = null;
	private ViewGroup rootView;
	int thumbWidth;
	int thumbHeight;
	int paddingLeft;
	int paddingRight;
	public FlipViewer()
	{
	}
	/**
	 * @return The {@link View} that represents the root UI FlipViewer.
	 */
	public final View getRootView()
	{
		return rootView;
	}
	/**
	 * Re-renders the thumbnails and flipview display.
	 */
	public final void refresh()
	{
		galleryAdapter.notifyDataSetChanged();
		syncSelection();
	}
	/**
	 * Reads every setting once before inflating the optional stubs. When a flag is false, its view
	 * field (scrubber, labelGallery) stays null, so later uses must check the same flag.
	 */
	public FlipViewer(RepositoryScope repo, Context ctxt, IssuePresenter i,
			ViewGroup parent)
	{
		articleViews = new WeakSet<PageViewHolder>();
		repository = repo;
		issue = i;
		sectionIds = i.getSectionNames();
		downloadInterface = issue.getDownloadInterface();
		rootView = (ViewGroup) ((LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.flipviewer, parent, false);
		// Consumes every touch on the popup so touches do not fall through to views behind it.
		rootView.setOnTouchListener(new TouchInterceptListener());
		// Starts hidden. isShowing() depends only on this visibility.
		rootView.setVisibility(View.GONE);
		gallery = (Gallery) rootView.findViewById(R.id.flipViewerImgGallery);
		gallery.setUnselectedAlpha(1); // disable blur effect on unfocused views
		showThumbnails = repository.getSettingsHub().getBoolean(
				SettingKeys.SHOW_THUMBNAILS);
		showPageNumbers = repository.getSettingsHub().getBoolean(
				SettingKeys.SHOW_PAGE_NUMBERS);
		scrubberEnabled = repository.getSettingsHub().getBoolean(
				SettingKeys.SCRUBBER_ENABLED);
		headerEnabled = repository.getSettingsHub().getBoolean(
				SettingKeys.HEADER_ENABLED);
		showDownloadProgress = repository.getSettingsHub().getBoolean(
				SettingKeys.SHOW_DOWNLOAD_PROGRESS);
		reversedOrder = repository.getSettingsHub().getBoolean(
				SettingKeys.REVERSED_ORDER);
		labelGalleryEnabled = repository.getSettingsHub().getBoolean(
				SettingKeys.LABEL_GALLERY_ENABLED);
		autoHideEnabled = repository.getSettingsHub().getBoolean(
				SettingKeys.AUTO_HIDE_ENABLED);
		if (scrubberEnabled)
		{
			// Inflate "stub" to change the view inflate state to view.  Then set
			// the view for scrubber controller.
			ViewStub scrubberStub = (ViewStub) rootView.findViewById(R.id.flipViewerScrubberStub);
			View scrubberParent = scrubberStub.inflate();
			scrubber = (SeekBar) scrubberParent.findViewById(R.id.gallerySeekBar);
		}
		if (labelGalleryEnabled)
		{
			// Inflate "stub" to change the view inflate state to view.  Then set
			// the view for label controller.
			ViewStub labelStub = (ViewStub) rootView.findViewById(R.id.labelGalleryStub);
			View labelParent = labelStub.inflate();
			labelGallery = (SectionViewer) labelParent.findViewById(R.id.LabelGallery);
			labelGallery.setUnselectedAlpha(1);
		}
		thumbWidth = repository.getSettingsHub().getInt(SettingKeys.THUMB_WIDTH);
		thumbHeight = repository.getSettingsHub().getInt(SettingKeys.THUMB_HEIGHT);
		paddingLeft = repository.getSettingsHub().getInt(SettingKeys.PADDING_LEFT);
		paddingRight = repository.getSettingsHub().getInt(SettingKeys.PADDING_RIGHT);
		BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.flipviewbullet);
		if (headerEnabled)
		{
			RelativeLayout header = (RelativeLayout) ((ViewStub)rootView.findViewById(
					R.id.flipViewerHeaderStub)).inflate();
			TextView titleTextView = (TextView) header.findViewById(R.id.flipViewerHeaderIssueTitle);
			titleTextView.setText(i.getIssueName());
		}
		// closeButton is looked up only in this case and otherwise stays null.
		if(SdkVersion.isEnabled() || headerEnabled)
		{
			closeButton = rootView.findViewById(R.id.closeButton);
			closeButton.setOnClickListener(new CloseButtonListener(this));
		}
		galleryAdapter = new FlipViewerAdapter(this);
		gallery.setAdapter(galleryAdapter);
		if (labelGalleryEnabled)
		{
			labelAdapter = new LabelAdapter(this);
			labelGallery.setAdapter(labelAdapter);
		}
		// The selection listener dereferences scrubber, so it is attached only when the scrubber
		// stub was inflated.
		if (scrubberEnabled)
		{
			gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
		}
		gallery.setOnItemClickListener(new GalleryItemClickListener(this, repository));
		if (scrubberEnabled)
		{
			scrubber.setOnSeekBarChangeListener(new ScrubberChangeListener(this));
		}
		if (labelGalleryEnabled)
		{
			labelGallery.setOnItemClickListener(new LabelGalleryItemClickListener(this));
		}
	}
	/**
	 * @return whether or not this FlipViewer is visible.
	 */
	public final boolean isShowing()
	{
		return (rootView.getVisibility() == View.VISIBLE);
	}
	/**
	 * If this FlipViewer is not currently showing, then the FlipViewer will
	 * show with a short appear animation.
	 */
	public final void show()
	{
		// Does nothing when the viewer is already visible.
		if (!this.isShowing())
		{
			Animation a;
			if (rootView.getAnimation() != null)
			{ // an animation is still attached: play it back in reverse
				a = rootView.getAnimation();
				a.setRepeatCount(a.getRepeatCount() + 1);
				a.setRepeatMode(Animation.REVERSE);
			}
			else
			{
				a = AnimationUtils.loadAnimation(repository.getActivity(), R.anim.popup_show);
				a.setDuration(DigiMagSettings.flipViewAnimationDuration);
				rootView.startAnimation(a);
			}
			rootView.setVisibility(View.VISIBLE);
			if (downloadInterface != null)
			{
				// One registration covers every article, so the loop stops at the first article
				// not yet downloaded.
				boolean registered = false;
				for (final Issue article : issue.getArticles())
				{
					if (!downloadInterface.isArticleDownloaded(article.getId()))
					{
						// Register our newly created listener
						if (downloadListener == null)
						{
							// The instance is kept across hide/show cycles, so hide() unregisters
							// the same object that was registered.
							downloadListener = new ArticleDownloadListener(this);
						}
						downloadInterface.registerListener(downloadListener);
						logDebug("FlipViewer","ProgressiveIssueDownloadListener registered in Show()");
						registered = true;
						break;
					}
				}
				if (!registered)
				{
					// every article is already downloaded
					downloadInterface = null;
					downloadListener = null;
				}
			}
			galleryAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Moves the gallery, the scrubber and the label gallery to the current
	 * page.
	 */
	public final void syncSelection()
	{
		// With reversedOrder, the index counts pages: the page count of all earlier articles plus
		// the current page index. For example, with articles of 3 and 2 pages, page 1 of the
		// second article gives 3 + 1 = 4. Otherwise the index is the article index.
		int selection;
		if (reversedOrder)
		{
			// item: The current article
			// selection: What will become the current selection index, once
			// calculated
			final ArrayList<Issue> articles = issue.getArticles();
			final Issue item = issue.getCurrentArticle();
			int offset = 0;
			for (Issue article : articles)
			{
				// Compared by identity. If the current article is not in the list, offset becomes
				// the total page count and the clamp below applies.
				if (article != item)
				{
					offset += article.getPageCount();
				}
				else
				{
					break;
				}
			}
			selection = offset + issue.getCurrentPageIndex();
		}
		else
		{
			selection = issue.getCurrentArticleIndex();
		}
		// Clamps to [0, count - 1]. With an empty adapter this yields -1.
		if (selection < 0)
		{
			selection = 0;
		}
		else if (galleryAdapter.getCount() <= selection)
		{
			selection = galleryAdapter.getCount() - 1;
		}
		// All updates are skipped when the index is unchanged. currentPage starts at 0, so a first
		// sync to index 0 moves nothing.
		if (currentPage != selection)
		{
			if (scrubberEnabled)
			{
				scrubber.setProgress(selection);
			}
			if (labelGalleryEnabled)
			{
				// The pair holds (article index, page index). The article title is looked up among
				// the section names, and indexOf gives -1 when it is absent.
				Pair<Integer, Integer> indexPair = galleryAdapter.getIndexPair(selection);
				Issue article = issue.getArticle(indexPair.first);
				highlightSection(sectionIds.indexOf(article.getTitle()), true);
			}
			setGalleryPosition(selection, true);
		}
	}
	/**
	 * Highlights the label gallery
	 * @param section The selected section
	 * @param setSelection Whether or not to set the label gallery's selection
	 * state
	 */
	final void highlightSection(int section, boolean setSelection)
	{
		// Requires labelGallery, so call this only when the label gallery is enabled. Only
		// on-screen children exist, so the child index is position minus the first visible
		// position, and off-screen items are left untouched.
		if (selectedSection >= labelGallery.getFirstVisiblePosition()
				&& selectedSection <= labelGallery.getLastVisiblePosition())
		{
			setItemState((ViewGroup) labelGallery.getChildAt(selectedSection
					- labelGallery.getFirstVisiblePosition()), 1);
		}
		if (section >= labelGallery.getFirstVisiblePosition()
				&& section <= labelGallery.getLastVisiblePosition())
		{
			setItemState((ViewGroup) labelGallery.getChildAt(section
					- labelGallery.getFirstVisiblePosition()), 0);
		}
		selectedSection = section;
		if (setSelection)
		{
			labelGallery.setSelection(section);
		}
	}
	/**
	 * If this FlipViewer is currently showing it will hide, and it will
	 * also unregister the ProgressiveDownloadListener
	 */
	public final void hide()
	{
		Animation a;
		if (this.isShowing())
		{
			if (rootView.getAnimation() != null)
			{ // an animation is still attached: play it back in reverse
				a = rootView.getAnimation();
				a.setRepeatCount(a.getRepeatCount() + 1);
				a.setRepeatMode(Animation.REVERSE);
			}
			else
			{
				a = AnimationUtils.loadAnimation(repository.getActivity(), R.anim.popup_hide);
				a.setDuration(DigiMagSettings.flipViewAnimationDuration);
				rootView.startAnimation(a);
			}
			// The listener is unregistered but kept, so the next show() registers the same
			// instance again.
			rootView.setVisibility(View.GONE);
			// Unregister our ProgressiveDownloadListener
			if (downloadInterface != null && downloadListener != null)
			{
				downloadInterface.unregisterListener(downloadListener);
				logDebug("FlipViewer","ProgressiveIssueDownloadListener "
						+ "unregistered in Hide()");
			}
		}
	}
	/**
	 * Remembers the i'th position in the gallery as the current page.
	 * @param i The index of the page gallery list
	 * @param force Whether to also move the gallery's selection to it
	 */
	void setGalleryPosition(int i, boolean force)
	{
		// Recorded even without force, so a later syncSelection to this index changes nothing.
		currentPage = i;
		if (force)
		{
			gallery.setSelection(i);
		}
	}
	/**
	 * Marks the passed in {@link ViewGroup} as selected or not.
	 * @param layout The section to mark
	 * @param newVal 0 marks it as selected (activated, or disabled before
	 * API level 11), 1 clears that mark
	 */
	protected static void setItemState(ViewGroup layout, int newVal)
	{
		if (newVal == 0)
		{ // selected
			// setActivated needs API 11. Older versions mark the selection by disabling the layout
			// instead.
			if (SdkVersion.getSdkInt() >= 11)
			{
				layout.setActivated(true);
			}
			else
			{
				layout.setEnabled(false);
			}
		}
		else
		{ // not selected
			if (SdkVersion.getSdkInt() >= 11)
			{
				layout.setActivated(false);
			}
			else
			{
				layout.setEnabled(true);
			}
		}
	}
	/**
	 * Logs the debug message if DEBUG = true and the tag is loggable at
	 * ERROR level
	 * @param clazz Class name of log message
	 * @param debugMsg The log message
	 */
	public static void logDebug(String clazz, String debugMsg)
	{
		if (DigiMagSettings.DEBUG)
		{
			if (Log.isLoggable(clazz, Log.ERROR))
			{
				if (DigiMagSettings.DEBUG)
				{
					Log.println(Log.ERROR, clazz, debugMsg);
				}
			}
		}
	}
}
