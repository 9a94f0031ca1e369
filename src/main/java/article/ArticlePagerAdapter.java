/*
 * Adapts ArticleAdapter to a ViewPager: each page is a view built by the wrapped adapter's
 * getView, and it stays registered for that adapter's data-set changes while it is attached. No
 * pager state is saved or restored.
 */
package article;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.reader.ui.ArticleView;

public class ArticlePagerAdapter extends PagerAdapter {

	private ArticleAdapter adapter;
	
	public ArticlePagerAdapter(ArticleAdapter adptr){	
		adapter = adptr;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Unregisters the view's observer before removing the view, pairing with the registration
		// in instantiateItem.
		adapter.unregisterDataSetObserver(((ArticleView)object).getDataObserver());
		((ViewPager)container).removeView((View) object);
	}
	
	@Override
	public void finishUpdate(View container) {
	}
	
	@Override
	public int getCount() {
		return adapter.getCount();
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		// A null convertView makes getView build a new ArticleView and start its render task.
		final View view = adapter.getView(position, null, (ViewPager)container);
		adapter.registerDataSetObserver(((ArticleView) view).getDataObserver());
        view.setTag(position);
		((ViewPager)container).addView(view,0);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
	
	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
	}
}
