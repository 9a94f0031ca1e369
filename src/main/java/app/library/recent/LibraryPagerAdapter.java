/*
 * Supplies the library's ViewPager2 pages and their tab titles. createFragment and getPageTitle
 * both map a position to a view type through LibraryUtils.toShelfFilter, so a page and its title
 * agree. RECENT, ALL and SHELVES get their own fragments and titles; any other type gets an empty
 * Fragment and an empty title. getFragmentAt finds a page that already exists by the tag "f" plus
 * position, which matches what FragmentStateAdapter assigns while item ids equal positions, as
 * they do by default.
 */
package app.library.recent;

import com.bn.nook.widget.NookTabLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.library.LibraryViewModel2;
import app.library.ui.LibraryUtils;
import app.resources4.StringResources;

import com.bn.nook.app.NookApplication;
import com.lorvoro.lib.library.stack.LibraryAllTitlesFragment;

public class LibraryPagerAdapter extends FragmentStateAdapter implements NookTabLayout.PageTitles {

    FragmentManager fragmentManager;

    public LibraryPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.fragmentManager = fragmentManager;
    }

    @Nullable
    public Fragment getFragmentAt(int position) {
        // Returns null if the page at that position has not been created yet or has been removed.
        return this.fragmentManager.findFragmentByTag("f" + position);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        LibraryViewModel2.ViewType viewType = LibraryUtils.toShelfFilter(position);

        if (viewType == LibraryViewModel2.ViewType.RECENT) {
            return new RecentTitlesFragment();
        } else if (viewType == LibraryViewModel2.ViewType.ALL) {
            return new LibraryAllTitlesFragment();
        } else if (viewType == LibraryViewModel2.ViewType.SHELVES) {
            return new ShelvesFragment();
        }
        // An unmapped position still needs a fragment, because createFragment must return a
        // non-null Fragment.
        return new Fragment();
    }

    @Override
    public int getItemCount() {
        // The page count comes from LibraryUtils.defaultColumns; positions from 0 up to that count
        // minus one are passed to toShelfFilter.
        return LibraryUtils.defaultColumns();
    }

    /**
     * The tab titles, which NookTabLayout reads through PageTitles.
     */
    public CharSequence getPageTitle(int position) {
        LibraryViewModel2.ViewType viewType = LibraryUtils.toShelfFilter(position);

        if (viewType == LibraryViewModel2.ViewType.RECENT) {
            return NookApplication.getContext().getString(StringResources.library_tab_recent);
        } else if (viewType == LibraryViewModel2.ViewType.ALL) {
            return NookApplication.getContext().getString(StringResources.library_tab_all_titles);
        } else if (viewType == LibraryViewModel2.ViewType.SHELVES) {
            return NookApplication.getContext().getString(StringResources.library_tab_shelves);
        }
        return "";
    }
}
