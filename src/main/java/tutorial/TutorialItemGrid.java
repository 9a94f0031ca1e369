/*
 * Fills a ConstraintLayout with a grid of inflated tutorial item views, rows times columns of
 * them, laid out in row order. Each item gets a generated id and an aspect ratio set by the item
 * type. Each row is pinned below the row before it, and spread across the width with a chain. All
 * constraints are built in a single ConstraintSet and applied once at the end.
 */
package tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bn.nook.util.DeviceUtils;

import java.util.ArrayList;

import app.resources4.LayoutRes2;

public class TutorialItemGrid extends ConstraintLayout
{

	private LayoutInflater inflater;
	private ItemType itemType;
	private int columns = 0, rows = 0;
	private ArrayList<Integer> itemIds = new ArrayList<Integer>();
	private int margin;

	public enum ItemType
	{
		RECENT, ALL_TITLES, SHELVES, LIST
	}

	public TutorialItemGrid(Context context, ItemType type, int columns, int rows, int margin)
	{
		super(context);
		itemType = type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.columns = columns;
		this.rows = rows;
		this.margin = margin;

		buildItems();
	}

	private void buildItems()
	{
		ConstraintSet set = new ConstraintSet();
		// Kept across loop passes: RECENT and ALL_TITLES use 0.65f, while SHELVES and LIST
		// overwrite it before each of their items.
		String ratio = "0.65f";
		for (int r = 0; r < rows; ++r)
		{
			boolean isFirstRow = (r == 0);
			int[] row = new int[columns];
			float[] weights = new float[columns];
			for (int c = 0; c < columns; ++c)
			{
				boolean lastColumn = c == (columns - 1);
				View v = null;
				switch (itemType)
				{
					case RECENT:
						v = inflater.inflate(LayoutRes2.tutorial_recent_item, null);
						break;
					case ALL_TITLES:
						v = inflater.inflate(LayoutRes2.tutorial_all_titles_item, null);
						break;
					case SHELVES:
						ratio = DeviceUtils.isTablet() ? "1.2f" : "2f";
						v = inflater.inflate(LayoutRes2.tutorial_all_titles_item, null);
						break;
					case LIST:
						v = inflater.inflate(LayoutRes2.tutorial_list_item, null);
						ratio = "1.5f";
						break;
				}
				int id = View.generateViewId();
				v.setId(id);
				addView(v);
				// itemIds is filled in row-major order, which the index lookup of the item above
				// depends on.
				itemIds.add(id);
				row[c] = id;
				weights[c] = 1.0f;

				set.setDimensionRatio(id, ratio);
				set.setMargin(id, ConstraintSet.START, margin);
				// Each item gets a start margin, and only the last column gets an end margin, so
				// the gaps between items are not doubled.
				if (lastColumn) set.setMargin(id, ConstraintSet.END, margin);
				// The item directly above: with 3 columns, row 1 column 2 reads index (0 * 3) + 2
				// = 2, the last item of row 0.
				int firstRowTop = (isFirstRow) ? ConstraintSet.PARENT_ID : itemIds.get(((r - 1) * columns) + c);
				int firstRowTopSide = (isFirstRow) ? ConstraintSet.TOP : ConstraintSet.BOTTOM;
				set.connect(id, ConstraintSet.TOP, firstRowTop, firstRowTopSide, margin);
			}
			if (columns == 1)
			{
				// A single item cannot form a chain, so it is tied to both parent sides instead,
				// which centres it.
				set.connect(row[0], ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
				set.connect(row[0], ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
			}
			else
			{
				// Equal weights of 1 and the spread style give each column the same share of the
				// width.
				set.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, row,
						weights, ConstraintSet.CHAIN_SPREAD);
			}

		}
		set.applyTo(this);
	}
}
