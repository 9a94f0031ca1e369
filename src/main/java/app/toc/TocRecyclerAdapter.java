/*
 * Binds page items to thumbnail views with captions, using a center, left or right layout
 * depending on whether spreads are enabled. Each bind posts a background task that fetches the
 * caption through the listener and applies it on the UI thread. Each bind also starts a Glide load
 * of the page image, guarded by a lock file. The first bitmap Glide delivers fixes thumbWidth,
 * which is reported to the listener once. Later binds size views to that width and to the
 * dimension-based height read in onCreateViewHolder.
 */
package app.toc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import app.resources2.DimenIds;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.reader.PageItem;

import java.io.FileOutputStream;
import java.util.List;

import app.support.FileUtils2;

import com.bumptech.glide.request.target.Target;

import reader.theme.BackgroundHandler;

public class TocRecyclerAdapter extends RecyclerView.Adapter<TocRecyclerAdapter.ThumbnailViewHolder> {

    private Context context;
    private List pages;
    private TocListener listener;
    private BackgroundHandler logger;
    /**
     * Reused across getImageUri calls and cleared at the start of each one; toString hands out a
     * separate string.
     */
    private StringBuilder pathBuilder = new StringBuilder();
    /**
     * Stays zero until the first thumbnail bitmap arrives, and switches onBindViewHolder between
     * measuring loads and fixed-size loads.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;

    public interface TocListener {
        void onPageClick(int position);

        String getPageTitle(int position);

        boolean isRtl();

        boolean isSpreadEnabled();

        void setThumbWidth(int width);
    }

    public TocRecyclerAdapter(Context context, List<PageItem> pages, TocListener listener) {
        this.context = context;
        this.pages = pages;
        this.listener = listener;
        this.logger = new BackgroundHandler("TocRecyclerAdapter");
    }

    private String getImageUri(int position) {
        if (this.pages == null || position < 0 || position >= this.pages.size()) {
            return null;
        }
        this.pathBuilder.setLength(0);
        this.pathBuilder.append("file://");
        if (((PageItem) this.pages.get(position)).getImagePath() == null) {
            this.pathBuilder.append(((PageItem) this.pages.get(position)).getDefaultImagePath());
        } else {
            this.pathBuilder.append(((PageItem) this.pages.get(position)).getImagePath());
        }
        return pathBuilder.toString();
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

        // The caption is resolved off the UI thread: the task goes to the background handler and
        // later posts its labels back through the Activity.
        Message message = logger.obtainMessage2();
        message.obj = new PageTitleTask(position, holder.caption, holder.thumbnail);
        logger.post(message);

        // Clearing the tag and any pending Glide request on this reused view comes before starting
        // the new page's load.
        holder.thumbnail.setTag(null);
        NookApplication.getGlideRequestManager().clear(holder.thumbnail);
        String uri = getImageUri(position);
        String lockPath = uri.replace("file://", "") + ".lock";
        // The lock file sits next to the image with a .lock suffix. If it cannot be locked or the
        // image file is missing, Glide is given a null model instead of the path.
        FileOutputStream handle = FileUtils2.tryLockFile(lockPath);
        String imgUri = uri;
        if (handle == null || !FileUtils2.fileExists(uri.replace("file://", ""))) {
            Log.i("TocRecyclerAdapter", uri + " lock failed or file not exist, use null image");
            imgUri = null;
        }
        // Measuring path, taken while no thumbnail width is known yet.
        if (thumbWidth == 0) {
            RequestBuilder<Bitmap> requestManager = NookApplication.getGlideRequestManager().asBitmap().load(imgUri)
                    .placeholder(DrawableIds.loading_icon);
            requestManager.listener(new RequestListener<Bitmap>() {

                // Returning true tells Glide the result is handled here, so the bitmap is set on
                // the view by hand. Only the first non-zero width is stored and passed to
                // setThumbWidth; for example, a 180-pixel-wide bitmap sets thumbWidth to 180 once,
                // and later callbacks return early.
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    holder.thumbnail.setImageBitmap(resource);
                    if (thumbWidth != 0) {
                        return true;
                    }
                    thumbWidth = resource.getWidth();
                    if (thumbWidth == 0) {
                        return true;
                    }
                    listener.setThumbWidth(thumbWidth);
                    return true;
                }

                // Returning false leaves failure handling to Glide's normal path for the target.
                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

            })
            .into(holder.thumbnail);
        } else {
            // Once the width is known, every thumbnail gets that width and the dimension-based
            // height before its load starts.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            lp.width = thumbWidth;
            lp.height = thumbHeight;
            holder.thumbnail.setLayoutParams(lp);
            NookApplication.getGlideRequestManager().asBitmap().load(imgUri).placeholder(DrawableIds.loading_icon).into(holder.thumbnail);
        }
        // The lock handle is closed right after the request has been started.
        if (handle != null) {
            FileUtils2.closeStream(handle);
        }
        // The click handler captures the position as it was at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageClick(position);
            }
        });
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 picks the left layout and 1 the right; any other value, including 3 when
        // spreads are off, picks the center layout.
        int layout = LayoutRes2.toc_page_center;
        if (viewType == 2) {
            layout = LayoutRes2.toc_page_left;
        } else if (viewType == 1) {
            layout = LayoutRes2.toc_page_right;
        }
        View root = LayoutInflater.from(this.context).inflate(layout, parent, false);
        // Read at each creation, so thumbHeight is set before any bind takes the fixed-size path.
        this.thumbHeight = this.context.getResources().getDimensionPixelSize(DimenIds.thumbnail_height);
        return new ThumbnailViewHolder(root);
    }

    @Override
    public void onViewRecycled(ThumbnailViewHolder holder) {
        // Releasing on recycle clears the Glide request and removes the old image from the view.
        holder.releaseImage();
        super.onViewRecycled(holder);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.pages == null) {
            return 0;
        }
        return this.pages.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        if (!this.listener.isSpreadEnabled()) {
            return 3;
        }
        // The layout is chosen by parity. Left to right, position 0 gives false ^ true = true and
        // so the right layout (1), and position 1 the left layout (2). Right to left inverts this,
        // so position 0 gets the left layout.
        boolean even = position % 2 == 0;
        if (this.listener.isRtl() ^ even) {
            return 1;
        }
        return 2;
    }

    private class PageTitleTask implements BackgroundHandler.Task {

        int position;
        TextView title;
        ImageView thumbnail;

        PageTitleTask(int position, TextView title, ImageView thumbnail) {
            this.position = position;
            this.title = title;
            this.thumbnail = thumbnail;
        }

        private void setLabels(String caption, String contentDescription) {
            title.setText(caption);
            title.setContentDescription(contentDescription);
            thumbnail.setContentDescription(contentDescription);
        }

        @Override
        public void run() {
            String caption;
            // Position 0 is always captioned with the cover string rather than a title from the
            // listener.
            if (position > 0) {
                caption = listener.getPageTitle(position);
            } else {
                caption = context.getResources().getString(StringIds.cover);
            }
            // Pages after the cover get the page-number prefix in their accessibility description,
            // for example the prefix followed by the title. The cover uses the caption alone.
            final String contentDescription = position > 0 ? context.getResources().getString(StringIds.page_num_prefix) + caption : caption;
            // The context must be an Activity here, because the labels are applied through
            // runOnUiThread so the views are touched only on the UI thread.
            final String finalCaption = caption;
            ((Activity) context).runOnUiThread(() -> setLabels(finalCaption, contentDescription));
        }
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView caption;
        public View rootView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(ViewIds.spread_page_1);
            caption = itemView.findViewById(ViewIds.spread_page1_txt);
        }

        /**
         * Clears the Glide request and then the drawable, so the view holds no image afterwards.
         */
        public void releaseImage() {
            NookApplication.getGlideRequestManager().clear(this.thumbnail);
            this.thumbnail.setImageDrawable(null);
        }
    }
}
