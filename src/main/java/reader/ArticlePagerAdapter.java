/*
 * Wraps an ArticlesAdapter so a ViewPager can show its articles as pages. Each page view comes
 * from the list adapter's getView and is tagged with its position. Each page stays registered as a
 * data set observer of that adapter until the pager destroys it. Because getItemPosition answers
 * POSITION_NONE for every object, any change notification makes the pager drop and rebuild all its
 * pages. No pager state is saved or restored, so pages are always recreated from the adapter.
 */
package reader;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.drpcommon.views.ArticleView;

public class ArticlePagerAdapter extends PagerAdapter {

    private ArticlesAdapter adapter;

    public ArticlePagerAdapter(ArticlesAdapter adapter) {
        this.adapter = adapter;
    }

    public ArticlesAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Unregisters the observer added in instantiateItem before removing the view, so a
        // destroyed page no longer reacts to data changes.
        this.adapter.unregisterDataSetObserver(((ArticleView) view).getDataObserver());
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public void finishUpdate(ViewGroup arg0) {

    }

    @Override
    public int getCount() {
        return this.adapter.getCount();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null convert view makes ArticlesAdapter build a fresh ArticleView for every page.
        View newView = this.adapter.getView(position, null, (ViewPager) container);
        this.adapter.registerDataSetObserver(((ArticleView) newView).getDataObserver());
        newView.setTag(Integer.valueOf(position));
        ((ViewPager) container).addView(newView, 0);

        return newView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object, so identity comparison is
        // enough.
        return view == ((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup arg0) {
    }

}
