/*
 * Shows a themed dialog with a list of menu entries and reports the chosen entry to a callback.
 * The constructor only stores the caller's MenuItem2 list and listener. onCreate wires them into a
 * ListView through MenuItemAdapter, which draws each entry as one TextView. A tap sends the
 * entry's title resource id to the listener unless the entry's type is 1, then closes the dialog.
 * A press outside the content area or a loss of window focus also closes it, and the dialog and
 * adapter share the same list object.
 */
package com.bn.nook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.resources5.ColorRes;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import app.resources5.StyleRes2;
import app.resources5.ViewIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class ContextualMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
    protected MenuItemAdapter adapter;
    protected ViewGroup contentContainer;
    protected Rect drawingRect = new Rect();
    protected List items;
    protected OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(View view, int i);
    }

    /**
     * One menu entry. Its title resource also serves as its item id, and type 1 marks an entry
     * that is drawn in a muted color and never reported. An icon or text size of zero leaves the
     * row's default unchanged.
     */
    public static class MenuItem2 {
        protected int iconRes;
        private boolean selected = false;
        protected int textSize;
        protected int titleRes;
        protected int type;

        public MenuItem2(int i) {
            this.titleRes = i;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getType() {
            return this.type;
        }

        public int getTitleRes() {
            return this.titleRes;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setType(int i) {
            this.type = i;
        }

        public void setTextSize(int i) {
            this.textSize = i;
        }

        /**
         * Marks the entry selected and returns it, so it can be chained as new
         * MenuItem2(res).select(). Nothing here clears the flag again.
         */
        public MenuItem2 select() {
            this.selected = true;
            return this;
        }
    }

    public ContextualMenuDialog(Context context, List<MenuItem2> list, OnMenuItemClickListener onMenuItemClickListener) {
        super(context, StyleRes2.Theme_Nook_Paper_Dialog);
        this.items = list;
        this.listener = onMenuItemClickListener;
    }

    /**
     * Writes the size into every item. The adapter applies only sizes above zero, and rows already
     * drawn keep their old size until the list rebinds them.
     */
    public void setTextSizeForAll(int i) {
        for (MenuItem2 item : (List<MenuItem2>) this.items) {
            item.setTextSize(i);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes2.contextual_menu);
        this.contentContainer = (ViewGroup) findViewById(ViewIds.content);
        // The adapter gets the same list object, so dialog and adapter index the same entries by
        // position.
        this.adapter = new MenuItemAdapter(getContext(), this.items);
        ListView listView = (ListView) findViewById(ViewIds.list);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        // When EpdUtils reports enabled, the list's own dividers are hidden by giving them zero
        // height.
        if (EpdUtils.isEnabled()) {
            listView.setDividerHeight(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes the shared list, while id comes from getItemId and is the title
        // resource, so the listener gets a string id such as the delete title rather than a row
        // index. Type 1 entries are not reported but still close the dialog.
        if (((MenuItem2) this.items.get(position)).getType() != 1) {
            this.listener.onMenuItemClicked(view, (int) id);
        }
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only the initial press is checked. The rect is the content container's own
        // bounds, so a press outside it closes the dialog. Returning false leaves the event
        // unconsumed.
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
        // Any loss of focus, such as another window coming to the front, closes the menu.
        if (!hasFocus) {
            dismiss();
        }
    }

    protected static class MenuItemAdapter extends BaseAdapter {
        protected List items;
        protected LayoutInflater inflater;

        public MenuItemAdapter(Context context, List<MenuItem2> list) {
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public MenuItem2 getItem(int i) {
            return (MenuItem2) this.items.get(i);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int i) {
            // The title resource becomes the id that onItemClick forwards, so two entries with the
            // same title share an id.
            return (long) ((MenuItem2) this.items.get(i)).getTitleRes();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(LayoutRes2.contextual_menu_item, viewGroup, false);
            }
            MenuItem2 item = getItem(i);
            TextView textView = (TextView) view;
            int titleRes = item.getTitleRes();
            textView.setText(this.inflater.getContext().getString(titleRes));
            // Delete entries get red text and all others black. The type 1 check below runs
            // afterwards, so its muted color wins even for a delete entry.
            if (titleRes == StringResources.delete_from_account || titleRes == StringResources.delete) {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.solid_red));
            } else {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.solid_black));
            }
            if (item.getType() == 1) {
                textView.setTextColor(this.inflater.getContext().getColor(ColorRes.nook_v5_copy_color));
            }
            int iconRes = item.getIconRes();
            if (iconRes > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            }
            // Stores the title resource on the row as an Integer, so code that receives the
            // clicked view can identify the entry.
            textView.setTag(Integer.valueOf(titleRes));
            int i2 = item.textSize;
            if (i2 > 0) {
                textView.setTextSize((float) i2);
            }
            return view;
        }
    }
}
