/*
 * Lists page image references as rows of article titles and summaries, and sends the tapped item
 * to a handler. showArticles supplies the rows, and each row's getState() value indexes the
 * article list given to setArticles, so setArticles must run before rows are drawn. Tapping a row
 * posts message 931 with the tapped image reference.
 */
package com.bn.nook.reader.ui;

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
import android.widget.TextView;

import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import reader.content.Article;
import reader.content.Page2;

import java.util.ArrayList;
import java.util.List;

public class SelectArticleView extends FrameLayout {

    private ListView articleList;
    /**
     * Full article list; row positions map into it through each image reference's state value, not
     * by position.
     */
    private ArrayList articles;
    private Handler handler;

    public SelectArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.select_article, this, true);
        this.articleList = (ListView) findViewById(ResourceIds.articles_list);
        this.articleList.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With no handler set, taps are ignored; the message object is the Page2.ImageRef
                // returned by the adapter's getItem.
                if (SelectArticleView.this.handler != null) {
                    SelectArticleView.this.handler.obtainMessage(931, parent.getItemAtPosition(position)).sendToTarget();
                }
            }
        });
    }

    public void showArticles(List<Page2.ImageRef> articles) {
        // Each call installs a new adapter, replacing the rows shown before.
        this.articleList.setAdapter(new ArticleAdapter(articles));
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Items are image references, and row ids are simply their positions.
     */
    private class ArticleAdapter extends BaseAdapter {

        private List articles;

        public ArticleAdapter(List<Page2.ImageRef> articles) {
            this.articles = articles;
        }

        public int getCount() {
            return this.articles.size();
        }

        public Object getItem(int position) {
            return this.articles.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so inflation and view lookups happen
            // only for new rows.
            if (convertView == null) {
                convertView = View.inflate(SelectArticleView.this.getContext(), LayoutRes2.select_article_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(ResourceIds.title);
                holder.summary = (TextView) convertView.findViewById(ResourceIds.summary);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The state value must be a valid index into the article list: for example, the image
            // reference at position 2 with state 5 shows articles.get(5).
            Article article = (Article) SelectArticleView.this.articles.get(((Page2.ImageRef) this.articles.get(position)).getState());
            holder.title.setText(article.getTitle());
            // A null or empty summary hides its view; otherwise it is set visible explicitly
            // because a recycled row may still have it hidden.
            if (article.getSummary() == null || article.getSummary().length() <= 0) {
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setText(article.getSummary());
                holder.summary.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView summary;
        TextView title;
    }
}
