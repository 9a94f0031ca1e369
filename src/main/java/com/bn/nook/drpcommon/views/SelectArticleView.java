/*
 * Shows a list of article links and reports a tapped link to a Handler. showArticles wraps the
 * given PageLinks in an adapter whose rows look up their Article by the link's index in the list
 * given to setArticles, so that list must be set, and cover every index, before rows are drawn. A
 * tap sends a message carrying the tapped PageLink to the handler, and does nothing when no
 * handler is set.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.resources6.LayoutIds;
import app.resources6.ResourceIds;
import reader.model.Article;
import reader.model.Page2;

public class SelectArticleView extends FrameLayout
{
    private ListView articlesList;
    private Handler handler;
    /**
     * Read by link index in getView; each PageLink's getIndex must fall within its size.
     */
    private ArrayList articles;
    
    /**
     * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ArticleViewHolder
    {
        android.widget.TextView title;
        android.widget.TextView summary;
    }
    
    private class ArticleListAdapter extends BaseAdapter
    {
        private List items;
        
        public int getCount()
        {
            return this.items.size();
        }
        
        public Object getItem(final int position)
        {
            return this.items.get(position);
        }
        
        public long getItemId(final int position)
        {
            // The row position doubles as the id, which the ListView passes on to item clicks.
            return position;
        }
        
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            ArticleViewHolder vh;
            // A new row is inflated only when the ListView offers none to recycle.
            if (convertView == null)
            {
                convertView = View.inflate(SelectArticleView.this.getContext(), LayoutIds.select_article_list_item, (ViewGroup)null);
                vh = new ArticleViewHolder();
                vh.title = (android.widget.TextView)convertView.findViewById(ResourceIds.title);
                vh.summary = (android.widget.TextView)convertView.findViewById(ResourceIds.summary);
                convertView.setTag((Object)vh);
            }
            else
            {
                vh = (ArticleViewHolder)convertView.getTag();
            }
            final Page2.PageLink pl = (Page2.PageLink)this.items.get(position);
            // The link's getIndex, not the row position, selects the article.
            final Article article = (Article)SelectArticleView.this.articles.get(pl.getIndex());
            // The article summary is used as the row title.
            vh.title.setText((CharSequence)article.getSummary());
            if (null != article.getDescription() && article.getDescription().length() > 0)
            {
                vh.summary.setText((CharSequence)article.getDescription());
                vh.summary.setVisibility(View.VISIBLE);
            }
            else
            {
                // A recycled row may still show an older description, so the empty or null case
                // must hide the view explicitly.
                vh.summary.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        public ArticleListAdapter(final List<Page2.PageLink> links)
        {
            items = links;
        }
    }

    public SelectArticleView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }
    
    private void initView()
    {
        ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.select_article, this, true);
        this.articlesList = (ListView)this.findViewById(ResourceIds.articles_list);
        this.articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
                if (SelectArticleView.this.handler != null) {
                    // The message object is the tapped PageLink, because getItemAtPosition returns
                    // the adapter's getItem.
                    SelectArticleView.this.handler.obtainMessage(931, adapter.getItemAtPosition(position)).sendToTarget();
                }
            }
        });
    }
    
    public void showArticles(final List<Page2.PageLink> links)
    {
        // Each call swaps in a fresh adapter and replaces the previous rows.
        this.articlesList.setAdapter(new ArticleListAdapter(links));
    }
    
    public void setArticles(final ArrayList<Article> articles)
    {
        this.articles = articles;
    }
    
    public void setHandler(final Handler handler)
    {
        this.handler = handler;
    }
    
}
