/*
 * Drives the reader's bottom bar: a page scrubber, a page strip for reflowable books, a page label
 * and a back button. setUp must run first because it wires the views, listeners and animations
 * that most other methods use. A strip click, a scrubber release or a back press updates
 * currentPage, the scrubber and the label, then calls pagerHost.goToPage with a one-based page.
 * setSelection syncs the bar to a page reached elsewhere without navigating. Positions are
 * zero-based, and pageHistory stacks the positions left behind for the back button to pop.
 */
package com.bn.nook.reader.epub3.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.reader.lib.ui.scrubber.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.reader.PageItem;
import app.reader.listener.PageEventListener;
import app.reader.listener.ReaderHost;
import app.reader2.ReaderIds;
import app.resources4.AnimationRes;
import app.reader2.StringResourceIds;
import app.toc.SpreadItemDecoration;
import app.toc.TocRecyclerAdapter;
import epub.ReaderController;

import org.readium.sdk.android.SpineItem;

public class FooterView extends LinearLayout implements PageEventListener,
		TocRecyclerAdapter.TocListener {
	private SeekBar scrubber;
	private RecyclerView recyclerView;
	private ReaderController readerController;
	private ReaderHost pagerHost;
	private TextView pageCount;
	private TextView pageNumber;
	private TextView pageInfo;
	private TextView backButton;
	private CenterLinearLayoutManager layoutManager;
	private SpreadItemDecoration itemDecoration;
	/**
	 * Pages given to setUp; its size is the total shown by showPageOfTotal.
	 */
	private List pages2;
	/**
	 * Stack for the back button. onClick and the scrubber push zero-based page indices,
	 * onPageEvent pushes the first page index of the matched spine item, and back pops the last entry.
	 */
	private ArrayList pageHistory = new ArrayList();
	Animation slideUpExit;
	Animation slideUpEnter;
	/**
	 * Zero-based index of the page the bar shows; it matches the scrubber progress.
	 */
	private int currentPage;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int getCurrentItem() {
		LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		return mLayoutManager.findFirstVisibleItemPosition() + 1;
	}

	/**
	 * Converts a zero-based position to its one-based label, so position 4 gives the prefix
	 * followed by 5.
	 */
	private String getPageLabel(int position) {
		return getContext().getString(StringResourceIds.page_num_prefix)
				+ (position + 1);
	}

	private void updatePageInfo() {
		// With currentPage 4 and 120 pages in total, the text reads 5/120. The back button is
		// refreshed as well.
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(this.currentPage + 1));
		sb.append("/");
		sb.append(Integer.toString(this.pagerHost.getTotalPageCount()));
		this.pageInfo.setText(sb.toString());
		updateBackButton();
	}

	private void updateBackButton() {
		// The button is hidden on an empty stack. Otherwise it names the top entry as a one-based
		// page, with a null entry read as 0, so a top of 9 shows page 10.
		if (this.pageHistory.isEmpty()) {
			this.backButton.setVisibility(View.INVISIBLE);
			return;
		}
		Integer num = (Integer) this.pageHistory.get(this.pageHistory.size()
				- 1);
		Integer lastPage = num == null ? Integer.valueOf(0) : num;
		String backLabel = String.format(
				getContext().getString(
						StringResourceIds.go_back_to_page_lable),
				Integer.valueOf(lastPage + 1));
		this.backButton.setText(backLabel);
		TextView textView = this.backButton;
		int visibility;
		if (this.pageHistory.size() != 0) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
		}
		textView.setVisibility(visibility);
	}

	@Override
	public boolean isRtl() {
		// Reports hasNextPage, the same flag setUp uses for the strip layout, the decoration and
		// the mirrored scrubber.
		return readerController.hasNextPage();
	}

	@Override
	public String getPageTitle(int position) {
		return String.valueOf(position + 1);
	}

	@Override
	public void onPageClick(final int position) {

		// A click on the page already shown does nothing. For example, with current page 2 and a
		// click on 7, the method pushes 2, sets the scrubber to 7, shows 8/N and calls goToPage(8,
		// null).
		if (this.currentPage != position) {
			this.pageHistory.add(Integer.valueOf(this.currentPage));
			this.currentPage = position;
			if (this.recyclerView.getVisibility() == View.VISIBLE) {
				this.recyclerView.smoothScrollToPosition(position);
			}
			this.scrubber.setProgress(position);
			this.scrubber.setContentDescription(getPageLabel(position));
			updatePageInfo();
			this.pagerHost.goToPage(position + 1, null);
		}
	}

	@Override
	public boolean isSpreadEnabled() {
		return this.pagerHost.isTwoPageMode();
	}

	@Override
	public void onPageEvent(String contentId, int scrollPosition) {
		List<SpineItem> spineList = this.readerController.getSpineItems2();
		int index = -1;
		// Finds the spine item whose idref equals contentId; items with an empty idref never
		// match.
		for (int i = 0; i < spineList.size(); i++) {
			SpineItem si = (SpineItem) spineList.get(i);
			if (!TextUtils.isEmpty(si.getIdRef())
					&& ((SpineItem) spineList.get(i)).getIdRef()
							.equals(contentId)) {
				index = i;
				break;
			}
		}
		// Pushes the first page index whose spine index matches. Nothing is pushed when no spine
		// item or no page matches, and the scan is linear in the total page count.
		if (index >= 0) {
			for (int p = 0; p < this.pagerHost.getTotalPageCount(); p++) {
				if (this.readerController.getSpineIndex(p) == index) {
					this.pageHistory.add(Integer.valueOf(p));
					break;
				}
			}
		}
	}

	public void clearAdapter() {
		if (this.recyclerView != null
				&& this.recyclerView.getVisibility() == View.VISIBLE) {
			this.recyclerView.setAdapter(null);
		}
	}

	public void setUp(Context context, List<PageItem> pages,
			ReaderHost readerHost, ReaderController readerController) {
		this.readerController = readerController;
		this.pagerHost = readerHost;
		this.pages2 = pages;
		this.layoutManager = new CenterLinearLayoutManager(context, 0,
				readerController.hasNextPage());
		this.itemDecoration = new SpreadItemDecoration(
				this.readerController.hasNextPage());
		this.recyclerView = (RecyclerView) findViewById(ReaderIds.recycler_view);
		this.pageCount = (TextView) findViewById(ReaderIds.bottom_scrubber_page_count);
		this.pageNumber = (TextView) findViewById(ReaderIds.page_number);
		// Reflowable books show the strip and drop the page bubble. Fixed layouts hide the strip
		// and keep the bubble INVISIBLE, so the scrubber callbacks can show it while dragging.
		if (this.readerController.isReflowable()) {
			this.recyclerView.setLayoutManager(this.layoutManager);
			this.recyclerView.addItemDecoration(this.itemDecoration);
			this.pageNumber.setVisibility(View.GONE);
			this.recyclerView.setAdapter(new TocRecyclerAdapter(
					context, pages, this));
		} else {
			this.recyclerView.setVisibility(View.GONE);
			this.pageNumber.setVisibility(View.INVISIBLE);
		}
		this.scrubber = (SeekBar) findViewById(ReaderIds.scrubber_progress);
		// The maximum is the total minus one, so progress equals the zero-based page: 120 pages
		// give 0 to 119.
		this.scrubber.setMax(readerHost.getTotalPageCount() - 1);
		this.scrubber
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// The bubble is GONE in reflowable mode, so it appears only for fixed
						// layouts.
						if (FooterView.this.pageNumber.getVisibility() != View.GONE) {
							FooterView.this.pageNumber.setText(FooterView.this
									.getPageTitle(seekBar.getProgress()));
							FooterView.this.pageNumber
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int progress = seekBar.getProgress();
						if (FooterView.this.recyclerView.getVisibility() == View.VISIBLE) {
							FooterView.this.recyclerView
									.smoothScrollToPosition(progress);
						} else if (FooterView.this.pageNumber.getVisibility() != View.GONE) {
							FooterView.this.pageNumber
									.setVisibility(View.INVISIBLE);
						}
						// Releasing on the same page leaves history and navigation untouched;
						// otherwise the old page is pushed before moving.
						if (FooterView.this.currentPage != progress) {
							FooterView.this.pageHistory
									.add(Integer
											.valueOf(FooterView.this.currentPage));
							FooterView.this.currentPage = progress;
							FooterView.this.updatePageInfo();
							FooterView.this.pagerHost.goToPage(progress + 1,
									FooterView.this.scrubber);
						}
						FooterView.this.scrubber
								.setContentDescription(FooterView.this
										.getContext()
										.getString(
												StringResourceIds.page_num_prefix)
										+ FooterView.this
												.getPageTitle(FooterView.this.scrubber
														.getProgress()));
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only user drags move the strip or the bubble. Programmatic setProgress
						// calls update just the content description. The page-of-total label gets
						// the one-based page.
						if (fromUser) {
							if (FooterView.this.recyclerView.getVisibility() == View.VISIBLE) {
								FooterView.this.recyclerView
										.smoothScrollToPosition(progress);
								FooterView.this.showPageOfTotal(progress + 1);
							} else if (FooterView.this.pageNumber
									.getVisibility() != View.GONE) {
								FooterView.this.pageNumber
										.setText(FooterView.this
												.getPageTitle(progress));
							}
						}
						FooterView.this.scrubber
								.setContentDescription(FooterView.this
										.getContext()
										.getString(
												StringResourceIds.page_num_prefix)
										+ FooterView.this
												.getPageTitle(FooterView.this.scrubber
														.getProgress()));
					}
				});
		if (this.readerController.hasNextPage()) {
			// Mirrors the scrubber horizontally when hasNextPage is true, so progress grows right
			// to left.
			this.scrubber.setRotationY(180.0f);
		}
		this.backButton = (TextView) findViewById(ReaderIds.back_button);
		this.backButton.setVisibility(View.INVISIBLE);
		this.backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FooterView.this.pageHistory.size() > 0) {
					// Pops the top entry without pushing the current page, so repeated presses
					// walk back down the stack. Popping the page already shown only refreshes the
					// label.
					int destinationPage = ((Integer) FooterView.this.pageHistory
							.remove(FooterView.this.pageHistory.size() - 1))
							.intValue();
					if (FooterView.this.currentPage != destinationPage) {
						FooterView.this.currentPage = destinationPage;
						if (FooterView.this.recyclerView.getVisibility() == View.VISIBLE) {
							// Jumps without smooth scrolling, unlike forward navigation.
							FooterView.this.recyclerView
									.scrollToPosition(destinationPage);
						}
						FooterView.this.scrubber.setProgress(destinationPage);
						FooterView.this.scrubber
								.setContentDescription(FooterView.this
										.getPageLabel(destinationPage));
						FooterView.this.pagerHost.goToPage(destinationPage + 1,
								FooterView.this.scrubber);
					}
					FooterView.this.updatePageInfo();
				}
			}
		});
		this.pageInfo = (TextView) findViewById(ReaderIds.page_info);
		this.slideUpExit = AnimationUtils.loadAnimation(context,
				AnimationRes.slide_up_exit);
		// While exiting, the footer stays visible, then it becomes INVISIBLE; setFooterVisible
		// relies on this state to choose the next animation.
		this.slideUpExit.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				FooterView.this.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FooterView.this.setVisibility(View.INVISIBLE);
			}
		});
		this.slideUpEnter = AnimationUtils.loadAnimation(context,
				AnimationRes.slide_up_enter);
		this.slideUpEnter.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				FooterView.this.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FooterView.this.setVisibility(View.VISIBLE);
			}
		});
		this.recyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(@NonNull RecyclerView recyclerView,
							int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});
	}

	public void notifyPageChanged(final int position) {

		// Posting lets the change apply after any pending layout. Any exception from the adapter
		// is ignored.
		if (this.recyclerView.getVisibility() == View.VISIBLE) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (FooterView.this.recyclerView.getAdapter() != null) {
							FooterView.this.recyclerView.getAdapter()
									.notifyItemChanged(position);
						}
					} catch (Exception exp) {

					}
				}
			});
		}
	}

	public void refreshAdapter() {
		if (this.recyclerView.getVisibility() == View.VISIBLE
				&& (this.recyclerView.getAdapter() instanceof TocRecyclerAdapter)) {
			((TocRecyclerAdapter) this.recyclerView.getAdapter()).refresh();
		}
	}

	public void setSelection(int pageIndex) {
		// Moves only when the target page differs from the current one.
		if (pageIndex != this.currentPage) {
			this.currentPage = pageIndex;
			if (this.recyclerView.getVisibility() == View.VISIBLE) {
				this.recyclerView.scrollToPosition(pageIndex);
			}
			this.scrubber.setProgress(pageIndex);
			this.scrubber.setContentDescription(getPageLabel(pageIndex));
			updatePageInfo();
		}
	}

	@Override
	public void setThumbWidth(int thumbWidth) {
		// The centre width and the decoration width change first, and the posted
		// notifyDataSetChanged then lays the items out again at the new width.
		if (this.recyclerView != null
				&& this.recyclerView.getVisibility() == View.VISIBLE) {
			if (this.layoutManager != null) {
				this.layoutManager.setCenterWidth(thumbWidth);
			}
			if (this.itemDecoration != null) {
				this.itemDecoration.setItemWidth(thumbWidth);
			}
			this.recyclerView.post(new Runnable() {
				@Override
				public void run() {
					RecyclerView.Adapter adapter = FooterView.this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public void setFooterVisible(boolean isVisible) {
		if (this.slideUpEnter != null && this.slideUpExit != null) {
			// An animation starts only when the visibility differs from the request, so repeated
			// calls do not restart it; a GONE footer starts neither. Hiding also removes the
			// page-of-total label.
			if (isVisible && getVisibility() == View.INVISIBLE) {
				startAnimation(this.slideUpEnter);
			} else if (!isVisible && getVisibility() == View.VISIBLE) {
				startAnimation(this.slideUpExit);
				this.pageCount.setVisibility(View.GONE);
			}
		}
	}

	public void showPageOfTotal(int progress) {
		// The total comes from pages2, so progress 5 with 120 pages formats page_of with 5 and
		// 120.
		this.pageCount.setText(String.format(getContext().getString(
				StringResourceIds.page_of), new Object[] { progress,
				Integer.valueOf(this.pages2.size()) }));
		this.pageCount.setVisibility(View.VISIBLE);
	}
}
