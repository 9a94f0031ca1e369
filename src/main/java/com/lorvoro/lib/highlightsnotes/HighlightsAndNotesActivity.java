package com.lorvoro.lib.highlightsnotes;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bn.nook.model.product.ProductModel;

import app.highlights.FilteredListFragment;
import app.highlights.HighlightsPerBookFragment;
import app.highlights.HighlightsSummaryFragment;
import app.highlights.LibraryViewModel2;
import app.highlights.SortedLibraryFragment;

/**
 * Hosts the highlights and notes screens: the books that have highlights, the books of one stack,
 * and the highlights of one book, each on top of the one it was opened from.
 */
public class HighlightsAndNotesActivity extends FragmentActivity {
    private static final String SUMMARY_TAG = "summary_stack";
    private static final String BOOK_TAG = "book";
    private static final String CONTAINER_ID_KEY = "container_id";

    private int containerId = View.generateViewId();
    private LibraryViewModel2 viewModel;
    private boolean needsRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(CONTAINER_ID_KEY, containerId);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);
        viewModel = new ViewModelProvider(this).get(LibraryViewModel2.class);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, new FilteredListFragment())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID_KEY, containerId);
    }

    private void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** A stack opens its books; a single book opens its highlights. */
    public void openProductDetails(ProductModel product) {
        if (product == null) {
            return;
        }
        if (product.isStackable()) {
            viewModel.getHighlightedProduct().setValue(product);
            show(new SortedLibraryFragment(), SUMMARY_TAG);
        } else {
            onProductSelected(product);
        }
    }

    /** Opens the highlights of one book. */
    public void onProductSelected(ProductModel product) {
        if (product == null) {
            return;
        }
        viewModel.getSelectedProduct().setValue(product);
        show(new HighlightsPerBookFragment(), BOOK_TAG);
    }

    /** Notes that a book's highlights changed, so the lists reload when the book is left. */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /** A book's highlights are left: the list below reloads if they changed. */
    public void detachFragment() {
        if (!needsRefresh) {
            return;
        }
        needsRefresh = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HighlightsSummaryFragment && fragment.isAdded()) {
                ((HighlightsSummaryFragment) fragment).reloadItems(false);
            }
        }
    }

    /** The user confirmed that the highlights could not be brought over: the screen closes. */
    public void onMigrationErrorConfirmed() {
        finish();
    }
}
