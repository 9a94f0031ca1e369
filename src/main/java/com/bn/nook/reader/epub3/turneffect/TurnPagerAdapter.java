/*
 * Base PagerAdapter for the turn-effect pager. notifyDataChanged reports a change three ways: to
 * the single observer from setObserver, to observers on its own DataSetObservable, and through
 * PagerAdapter's notifyDataSetChanged. The ViewGroup versions of startUpdate, setPrimaryItem and
 * finishUpdate forward to the View versions, which do nothing here.
 */
package com.bn.nook.reader.epub3.turneffect;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter for the turn-effect pager (a ViewPager's adapter). It keeps one directly set observer as
 * well as the registered observable, and both, with the pager, are told about data changes.
 */
public abstract class TurnPagerAdapter extends PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver observer;

    public abstract void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object);

    public abstract int getCount();

    public abstract int getItemPosition(@NonNull Object object);

    /**
     * Each page takes one full pager width.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    @NonNull
    public abstract Object instantiateItem(@NonNull ViewGroup container, int position);

    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    public void notifyDataChanged() {
        // The lock keeps setObserver from swapping the observer during this call. The other two
        // notifications run outside the lock.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
        notifyDataSetChanged();
    }

    /**
     * Saved pager state is ignored, so pages are always rebuilt from current data.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void startUpdate(@NonNull ViewGroup container) {
        startUpdate((View) container);
    }

    @Deprecated
    public void startUpdate(@NonNull View container) {
    }

    @Deprecated
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
    }

    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        setPrimaryItem((View) container, position, object);
    }

    /**
     * Package-private; replaces any earlier observer, and null stops the direct notification.
     */
    void setObserver(DataSetObserver o) {
        synchronized (this) {
            observer = o;
        }
    }

    public void finishUpdate(@NonNull ViewGroup container) {
        finishUpdate((View) container);
    }

    @Deprecated
    public void finishUpdate(@NonNull View container) {
    }
}
