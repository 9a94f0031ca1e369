/*
 * Specializes the contextual menu for library entries. Its rows come from a richer layout with a
 * text view, a submenu arrow and a separate divider image. The adapter chooses icons and divider
 * styles by comparing each entry's resolved title text with known download and archive strings.
 * The dialog keeps the parent's rules for taps, outside presses and focus loss, but builds its own
 * layout and adapter in onCreate. refreshAdapter redraws the rows after callers change items,
 * selection or text sizes while the dialog is open.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import app.input.ViewUtils;
import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.DrawableRes2;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import app.resources5.ViewIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class LibraryContextualMenuDialog extends ContextualMenuDialog implements AdapterView.OnItemClickListener {

    private static class LibraryMenuItemAdapter extends MenuItemAdapter {
        public LibraryMenuItemAdapter(Context context, List<MenuItem2> list) {
            super(context, list);
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Compares resolved strings rather than resource ids, so any entry whose title text equals
         * the remove-download text counts. An empty list returns false.
         */
        private boolean hasRemoveDownloadItem() {
            boolean found = false;
            for (MenuItem2 item : (List<MenuItem2>) this.items) {
                if (this.inflater.getContext().getString(item.getTitleRes()).equals(this.inflater.getContext().getString(StringResources.remove_download))) {
                    found = true;
                }
            }
            return found;
        }

        /**
         * Download, download-part, remove-download and unarchive rows get the first-divider style.
         * Download and download-part instead get the ordinary item divider when the list also
         * holds a remove-download entry, and every other title goes to showItemDivider. For items
         * [download, remove download, delete], position 0 gets the item divider, position 1 the
         * first divider, and position 2 none because it is last.
         */
        private void updateDividerForItem(ImageView imageView, String title, int position) {
            if (title.equals(this.inflater.getContext().getString(StringResources.remove_download)) || title.equals(this.inflater.getContext().getString(StringResources.btn_download)) || title.equals(this.inflater.getContext().getString(StringResources.download_part)) || title.equals(this.inflater.getContext().getString(StringResources.unarchive_book))) {
                if (title.equals(this.inflater.getContext().getString(StringResources.btn_download)) || title.equals(this.inflater.getContext().getString(StringResources.download_part))) {
                    if (hasRemoveDownloadItem()) {
                        showItemDivider(imageView, position);
                        return;
                    }
                }
                showFirstDivider(imageView);
                return;
            }
            showItemDivider(imageView, position);
        }

        /**
         * Always makes the divider visible, using the _for_epd height and color when EpdUtils
         * reports enabled. The height is read in pixels and written into the view's existing
         * layout params.
         */
        private void showFirstDivider(ImageView imageView) {
            int colorRes;
            int dimens;
            if (EpdUtils.isEnabled()) {
                dimens = Dimens.library_menu_item_first_divider_height_for_epd;
                colorRes = ColorRes.menu_item_divider_for_epd;
            } else {
                dimens = Dimens.library_menu_item_first_divider_height;
                colorRes = ColorRes.menu_item_divider;
            }
            int dimensionPixelSize = this.inflater.getContext().getResources().getDimensionPixelSize(dimens);
            int color = ContextCompat.getColor(this.inflater.getContext(), colorRes);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = dimensionPixelSize;
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(color);
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the divider when EpdUtils reports enabled or under the last row, so no line trails
         * the list. Otherwise it sets the regular height and color.
         */
        private void showItemDivider(ImageView imageView, int position) {
            if (EpdUtils.isEnabled() || position == this.items.size() - 1) {
                imageView.setVisibility(View.GONE);
                return;
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = this.inflater.getContext().getResources().getDimensionPixelSize(Dimens.library_menu_item_divider_height);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(ContextCompat.getColor(this.inflater.getContext(), ColorRes.menu_item_divider));
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * Sets a left icon chosen by title text. The remove-download drawable is mutated before
         * tinting, so the black tint stays on this copy and not on the shared drawable state. The
         * unarchive icon is forced to a 20 dp square, for example 40 px at density 2.0, and
         * setCompoundDrawables keeps those bounds; if that drawable can't be loaded, the row keeps
         * its previous drawables. Titles that match nothing clear all four drawables, which resets
         * a recycled row.
         */
        private void applyItemIcon(Context context, TextView textView, String title) {
            if (title.equals(context.getString(StringResources.remove_download))) {
                int color = ContextCompat.getColor(context, ColorRes.solid_black);
                Drawable wrap = DrawableCompat.wrap(ContextCompat.getDrawable(context, DrawableRes2.ic_remove_download));
                DrawableCompat.setTint(wrap.mutate(), color);
                wrap.setBounds(0, 0, wrap.getIntrinsicWidth(), wrap.getIntrinsicHeight());
                textView.setCompoundDrawablesWithIntrinsicBounds(wrap, (Drawable) null, (Drawable) null, (Drawable) null);
            } else if (title.equals(context.getString(StringResources.btn_download)) || title.equals(context.getString(StringResources.download_book)) || title.equals(context.getString(StringResources.download_part))) {
                textView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, DrawableRes2.ic_product_download_icon), (Drawable) null, (Drawable) null, (Drawable) null);
            } else if (title.equals(context.getString(StringResources.unarchive_book))) {
                Drawable drawable = ContextCompat.getDrawable(textView.getContext(), DrawableRes2.ic_archived);
                if (drawable != null) {
                    int dpToPx = ViewUtils.dpToPx(textView.getContext(), 20);
                    drawable.setBounds(0, 0, dpToPx, dpToPx);
                    textView.setCompoundDrawables(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
                }
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(LayoutRes2.library_contextual_menu_item, viewGroup, false);
            }
            MenuItem2 item = getItem(position);
            TextView textView = (TextView) view.findViewById(ViewIds.menu_item_text);
            ImageView arrowView = (ImageView) view.findViewById(ViewIds.submenuarrow);
            ImageView dividerView = (ImageView) view.findViewById(ViewIds.menu_item_divider);
            int titleRes = item.getTitleRes();
            String title = this.inflater.getContext().getString(titleRes);
            textView.setText(title);
            // Runs before the iconRes check below, so an item with a positive iconRes replaces the
            // icon chosen by title.
            applyItemIcon(this.inflater.getContext(), textView, title);
            if (titleRes == StringResources.delete_from_account || titleRes == StringResources.delete) {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.solid_red));
            } else {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.solid_black));
            }
            // Shows the arrow only for the selected item and removes it otherwise.
            arrowView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            // Needs the position and the whole list for the last-row rule and the remove-download
            // lookup.
            updateDividerForItem(dividerView, title, position);
            // Checked after the red or black choice, so type 1 entries always get the muted color.
            if (item.getType() == 1) {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.nook_v5_copy_color));
            }
            int iconRes = item.getIconRes();
            if (iconRes > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            }
            textView.setTag(Integer.valueOf(titleRes));
            int textSize = item.textSize;
            if (textSize > 0) {
                textView.setTextSize((float) textSize);
            }
            return view;
        }
    }

    public LibraryContextualMenuDialog(Context context, List<MenuItem2> list, OnMenuItemClickListener onMenuItemClickListener) {
        super(context, list, onMenuItemClickListener);
        this.items = list;
        this.listener = onMenuItemClickListener;
    }

    @Override
    public void setTextSizeForAll(int i) {
        for (MenuItem2 item : (List<MenuItem2>) this.items) {
            item.setTextSize(i);
        }
    }

    /**
     * The adapter is null until onCreate runs, so a call before the dialog is shown does nothing.
     * After that, notifyDataSetChanged makes the list rebind every row from the shared items.
     */
    public void refreshAdapter() {
        MenuItemAdapter menuItemAdapter = this.adapter;
        if (menuItemAdapter != null) {
            menuItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the library layout and adapter itself. The list's built-in dividers get zero height
     * because each row draws its own divider image.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(LayoutRes2.library_contextual_menu);
        this.contentContainer = (ViewGroup) findViewById(ViewIds.content);
        this.adapter = new LibraryMenuItemAdapter(getContext(), this.items);
        ListView listView = (ListView) findViewById(ViewIds.list);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    /**
     * Follows the parent's rule: id is the title resource, type 1 entries are not reported, and
     * any tap closes the dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (((MenuItem2) this.items.get(position)).getType() != 1) {
            this.listener.onMenuItemClicked(view, (int) id);
        }
        dismiss();
    }

    /**
     * A press outside the content container's own bounds closes the dialog, and the event is never
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.contentContainer.getDrawingRect(this.drawingRect);
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (!this.drawingRect.contains(x, y)) {
                dismiss();
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
