/*
 * Supplies up to four ManageContentFragment pages to a pager, each set up by a Bundle that
 * ManageInterfaceFactory builds from the launch intent and the page position. Bundles are built
 * lazily and kept for the adapter's life, while fragments are kept only until the pager destroys
 * them. The page count starts at 1 and changes through setCount. Visibility flags are a separate
 * per-page record that getItem and getCount do not read.
 */
package com.lorvoro.lib.library.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bn.nook.app.NookApplication;

public class ManagePagerAdapter extends FragmentStatePagerAdapter {

  private Intent intent;
  /**
   * Four slots for positions 0 to 3; getPageArguments and isPageVisible index these arrays without
   * a bounds check, so count must not go above 4.
   */
  private Fragment[] fragments = new Fragment[4];
  private Bundle[] pageArguments = new Bundle[4];
  private boolean[] pageVisible = new boolean[4];
  private int count = 1;

  public ManagePagerAdapter(FragmentManager fragmentManager, Intent intent) {
    super(fragmentManager);
    this.intent = intent;
  }

  private Bundle getPageArguments(int position) {
    if (pageArguments[position] == null) {
      pageArguments[position] = ManageInterfaceFactory.createBundle(NookApplication.getContext(), intent, position);
    }
    return pageArguments[position];
  }

  public boolean isPageVisible(int index) {
    return pageVisible[index];
  }

  public void showAllPages() {
    // Only the first count pages are marked; flags past count keep their old values.
    for (int i = 0; i < count; i++) {
      setPageVisible(i, true);
    }
  }

  public void setPageVisible(int index, boolean isVisible) {
    // Indexes at or past count are ignored, e.g. with count 2, setPageVisible(3, true) changes
    // nothing.
    if (index >= count) {
      return;
    }
    pageVisible[index] = isVisible;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    super.destroyItem(container, position, object);
    switch (position) {
      case 0:
      case 1:
      case 2:
      case 3:
        // Clearing the slot makes the next getItem for this position build a new fragment instead
        // of returning the one the base adapter has just removed.
        fragments[position] = null;
        break;
      default:
        break;
    }
  }

  public void setCount(int count) {
    this.count = count;
    // notifyDataSetChanged makes the pager read getCount again and rebuild its pages.
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
      case 1:
      case 2:
      case 3:
        if (fragments[position] == null) {
          fragments[position] = new ManageContentFragment();
          fragments[position].setArguments(getPageArguments(position));
        }
        return fragments[position];
      default:
        return new Fragment();
    }
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    Bundle arguments = getPageArguments(position);
    // The title comes from the cached bundle and is null when the factory put no
    // "manage_content_title" string in it.
    return arguments.getString("manage_content_title");
  }
}
