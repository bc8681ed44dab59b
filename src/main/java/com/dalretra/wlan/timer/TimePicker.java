/*
 * Draws five rows of the adapter's items centred on currentItem. A vertical drag becomes whole-row
 * steps passed to setCurrentItem, which wraps or clamps the index and then tells every listener
 * the old and new index. dragStartY lives across touch events, so the part of a move smaller than
 * a row carries over. Only setAdapter and setLabel redraw at once; the other setters wait for the
 * next draw.
 */
package com.dalretra.wlan.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items: the current one in the middle at the selected size, its
 * neighbours above and below. A vertical drag turns it one item per row height; every change of
 * the current item is reported to the changing listeners.
 */
public class TimePicker extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnTimeChangedListener> changingListeners = new ArrayList<OnTimeChangedListener>();
	private DateAdapter adapter;
	private String label;
	private boolean cyclic;
	private int textSize = 24;
	private int selectedTextSize = 30;
	private int currentItem;
	private float dragStartY;

	public TimePicker(Context context) {
		super(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(DateAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setSelectedTextSize(int selectedTextSize) {
		this.selectedTextSize = selectedTextSize;
	}

	public void addChangingListener(OnTimeChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (wrapped when cyclic, else kept in range) and reports a change. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// The double modulo keeps negatives in range. With 60 items, -1 gives ((-1 % 60) + 60) %
		// 60 = 59. Without cyclic, -1 becomes 0 and 75 becomes 59.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners hear nothing when the index stays the same, such as a clamp at either end.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnTimeChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int rowHeight() {
		// At least 1, so onTouchEvent never divides by zero before layout gives the view a height.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragStartY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging upward gives positive rows, meaning later items, and the cast truncates
			// toward zero. With a height of 150 each row is 30, so a move from y 100 to y 40 gives
			// 60 / 30 = 2 rows.
			int rows = (int) ((dragStartY - event.getY()) / rowHeight());
			if (rows != 0) {
				// Only the rows actually used are taken off the start point, so a leftover under
				// one row counts toward the next move.
				dragStartY -= rows * rowHeight();
				setCurrentItem(currentItem + rows);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextAlign(Paint.Align.CENTER);
		for (int row = -VISIBLE_ITEMS / 2; row <= VISIBLE_ITEMS / 2; row++) {
			// Rows run from -2 to 2 around the current item. Off a non-cyclic wheel's ends the
			// adapter returns null and the row is skipped.
			int index = currentItem + row;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String item = adapter.getItem(index);
			if (item == null) {
				continue;
			}
			if (row == 0 && label != null) {
				item += label;
			}
			paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
			paint.setTextSize(row == 0 ? selectedTextSize : textSize);
			// Row i sits i row heights from the vertical centre. Adding a third of the text size
			// lowers the baseline so the glyphs sit near the row's centre line.
			canvas.drawText(item, getWidth() / 2f, getHeight() / 2f + row * rowHeight() + paint.getTextSize() / 3, paint);
		}
	}
}
