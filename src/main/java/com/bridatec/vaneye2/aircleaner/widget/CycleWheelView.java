/*
 * Shows a ListView as a wheel of wheelSize rows, each mItemHeight tall, and treats the label in
 * the middle row as the selection. moveTo turns a label index into a first visible row and stores
 * mCurrentPosition. When a scroll stops, the scroll listener snaps the list to whole rows, and
 * selectionChanged reads the label index back from the middle row. The adapter maps each row to a
 * label index through labelIndexOfRow: in cycling mode by repeating the labels, otherwise with
 * wheelSize / 2 blank rows at each end. The background drawable paints the middle band and its
 * lines.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a list of labels of which the middle row of the visible ones is the selection.
 * With cycling on, the labels repeat endlessly; with it off, blank rows pad both ends.
 */
public class CycleWheelView extends ListView {

	/** Rows on the cycling wheel: the labels repeated this many times, starting in the middle. */
	private static final int CYCLE_TIMES = 10000;

	/**
	 * Held exactly as given to setLabels. Row counts and all index maps are recomputed from its
	 * size each time they are needed.
	 */
	private List<String> mLabels = new ArrayList<String>();
	private int mWheelSize = 5;
	private boolean mCycleEnable;
	/**
	 * Index into mLabels of the selection. It is kept between 0 and size - 1, or at 0 when there
	 * are no labels.
	 */
	private int mCurrentPosition;
	/**
	 * With 0.7, rows one and two away from the middle are drawn at 0.7 and 0.49 alpha.
	 */
	private float mAlphaGradual = 0.7f;
	private int mDividerColor = 0xFF000000;
	private int mDividerWidth = 1;
	private int mSolidColor = 0xFFFFFFFF;
	private int mSelectedSolidColor = 0xFFFFFFFF;
	private int mLabelColor = 0xFF888888;
	private int mLabelSelectColor = 0xFF000000;
	/**
	 * The height of every row. The snapping, the measured height and the middle band all assume
	 * rows exactly this tall.
	 */
	private int mItemHeight;
	private WheelItemSelectedListener mItemSelectedListener;
	private final WheelAdapter mAdapter = new WheelAdapter();

	/** Tells the listener the selection, also when the wheel lands on the label it held. */
	private final Runnable mReportSelection = new Runnable() {
		@Override
		public void run() {
			if (mItemSelectedListener != null) {
				// Reads mCurrentPosition when it runs, so a posted report gives the selection at
				// run time, not at the time it was posted.
				mItemSelectedListener.onItemSelected(mCurrentPosition, getSelectLabel());
			}
		}
	};

	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	/**
	 * Thrown only by setWheelSize.
	 */
	public static class CycleWheelViewException extends Exception {
		private static final long serialVersionUID = 1L;

		public CycleWheelViewException(String detailMessage) {
			super(detailMessage);
		}
	}

	public CycleWheelView(Context context) {
		super(context);
		init();
	}

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 40 dp in pixels, for example 120 px at a density of 3.
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		setVerticalScrollBarEnabled(false);
		// No dividers and no selector mean rows sit exactly mItemHeight apart and a tap leaves no
		// highlight. The snap arithmetic below depends on that spacing.
		setDivider(null);
		setDividerHeight(0);
		setSelector(new android.graphics.drawable.ColorDrawable(0));
		setBackgroundDrawable(new WheelBackground());
		setAdapter(mAdapter);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a stop matters here. The smooth scroll started below ends in another idle
				// state, which lands in the aligned branch and reports the selection.
				if (scrollState == SCROLL_STATE_IDLE) {
					View first = getChildAt(0);
					if (first == null) {
						return;
					}
					// The first row's top, which is zero or negative.
					int deltaY = first.getTop();
					// a row snapped just off the top stays the first child until the next layout
					if (deltaY == 0 || deltaY == -mItemHeight) {
						// When the top is at -mItemHeight, the row below the first child is the
						// one now at the top.
						selectionChanged(getFirstVisiblePosition() + (deltaY == 0 ? 0 : 1));
						return;
					}
					// snaps to the nearer row
					if (Math.abs(deltaY) < mItemHeight / 2) {
						// With 120 px rows and a deltaY of -40, the list moves back 40 px to show
						// the first row whole.
						smoothScrollBy(deltaY, 50);
					} else {
						// With a deltaY of -70, the list moves forward 50 px, so the first row
						// ends at -120 and the second row starts at the top.
						smoothScrollBy(mItemHeight + deltaY, 50);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** The first visible row was snapped into place: its middle row is now the selection. */
	private void selectionChanged(int firstVisible) {
		// The middle row is wheelSize / 2 below the first one: on a five-row wheel, first row
		// 60001 gives middle row 60003.
		int position = labelIndexOfRow(firstVisible + mWheelSize / 2);
		if (position < 0) {
			// A blank padding row in the middle changes nothing and reports nothing.
			return;
		}
		mCurrentPosition = position;
		// Rebuilds the rows so colours and alpha follow the new selection.
		mAdapter.notifyDataSetChanged();
		// Runs at once rather than being posted, so a turn of the wheel is reported as soon as it
		// snaps.
		mReportSelection.run();
	}

	/** The label index shown in a row, or -1 for a blank padding row. */
	private int labelIndexOfRow(int row) {
		if (mLabels.isEmpty()) {
			return -1;
		}
		if (mCycleEnable) {
			// Rows repeat the labels in order: with 12 labels, rows 0, 12 and 60003 show labels 0,
			// 0 and 3.
			return row % mLabels.size();
		}
		// Without cycling, the first wheelSize / 2 rows are blank. On a five-row wheel, rows 0 and
		// 1 are blank and row 2 shows label 0.
		int index = row - mWheelSize / 2;
		return index >= 0 && index < mLabels.size() ? index : -1;
	}

	public void setLabels(List<String> labels) {
		// null becomes an empty list, which empties the wheel. The list is kept, not copied.
		mLabels = labels == null ? new ArrayList<String>() : labels;
		mAdapter.notifyDataSetChanged();
		// Resets the selection to the first label without telling the listener.
		moveTo(0);
	}

	/** Rows shown at once; an odd number, at least 3, so that one row stands in the middle. */
	public void setWheelSize(int wheelSize) throws CycleWheelViewException {
		// Values such as 4 or 1 throw, and the current size stays unchanged.
		if (wheelSize < 3 || wheelSize % 2 != 1) {
			throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
		}
		mWheelSize = wheelSize;
		mAdapter.notifyDataSetChanged();
		// The height is wheelSize rows, so the view must be measured again.
		requestLayout();
	}

	public void setCycleEnable(boolean enable) {
		if (mCycleEnable != enable) {
			mCycleEnable = enable;
			mAdapter.notifyDataSetChanged();
			// Row numbering differs between the two modes, so the same label is scrolled to again.
			moveTo(mCurrentPosition);
		}
	}

	/**
	 * Selects the label at position (taken modulo the label count). The listener hears of it
	 * later (posted), once the screen that set it is built, as it hears of a turn of the wheel.
	 */
	@Override
	public void setSelection(int position) {
		moveTo(position);
		// Removing a pending report first means that several calls in a row produce one report,
		// carrying the last selection.
		removeCallbacks(mReportSelection);
		post(mReportSelection);
	}

	/**
	 * A selection set before the wheel is shown is set again once attached: before that the list
	 * may take the phone to be in another touch mode, and its first layout would start at row 0.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		moveTo(mCurrentPosition);
	}

	private void moveTo(int position) {
		if (mLabels.isEmpty()) {
			mCurrentPosition = 0;
			return;
		}
		// Wraps any int into range: with 12 labels, -1 becomes 11 and 13 becomes 1.
		position = ((position % mLabels.size()) + mLabels.size()) % mLabels.size();
		mCurrentPosition = position;
		mAdapter.notifyDataSetChanged();
		if (mCycleEnable) {
			// The first row is chosen so the middle row falls halfway through the repeats. With 12
			// labels, five rows and label 3, the first row is 60001 and the middle row is 60003,
			// and 60003 % 12 = 3.
			super.setSelection(mLabels.size() * (CYCLE_TIMES / 2) + position - mWheelSize / 2);
		} else {
			// Because of the blank rows, first row p puts label p in the middle. With three
			// labels, five rows and p = 2, the middle row is 4, which shows label 2.
			super.setSelection(position);
		}
	}

	/**
	 * Returns the label index, not the list row that ListView itself would report.
	 */
	public int getSelection() {
		return mCurrentPosition;
	}

	public String getSelectLabel() {
		// Returns an empty string when there are no labels.
		if (mCurrentPosition < 0 || mCurrentPosition >= mLabels.size()) {
			return "";
		}
		return mLabels.get(mCurrentPosition);
	}

	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	/** Each row further from the middle is shown with its alpha multiplied by this once more. */
	public void setAlphaGradual(float alphaGradual) {
		mAlphaGradual = alphaGradual;
		mAdapter.notifyDataSetChanged();
	}

	public void setDivider(int dividerColor, int dividerWidth) {
		mDividerColor = dividerColor;
		mDividerWidth = dividerWidth;
		// Only the background uses these values, so a redraw is enough. Label colours, by
		// contrast, are set in getView and need the rows rebuilt.
		invalidate();
	}

	public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
		mSolidColor = unselectedSolidColor;
		mSelectedSolidColor = selectedSolidColor;
		invalidate();
	}

	public void setLabelColor(int labelColor) {
		mLabelColor = labelColor;
		mAdapter.notifyDataSetChanged();
	}

	public void setLabelSelectColor(int labelSelectColor) {
		mLabelSelectColor = labelSelectColor;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height is ignored; the wheel is always wheelSize rows tall, for example 5 ×
		// 120 = 600 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
	}

	private class WheelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mLabels.isEmpty()) {
				return 0;
			}
			// Cycling gives size × CYCLE_TIMES rows. Otherwise the count is the labels plus
			// wheelSize - 1 blank rows: 3 labels on five rows give 7.
			return mCycleEnable ? mLabels.size() * CYCLE_TIMES : mLabels.size() + mWheelSize - 1;
		}

		@Override
		public Object getItem(int row) {
			int index = labelIndexOfRow(row);
			return index < 0 ? "" : mLabels.get(index);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			TextView text = (TextView) convertView;
			// Rows are reused, and a new TextView is built only when none is passed in. Each new
			// one gets the row height, so the list spacing matches mItemHeight.
			if (text == null) {
				text = new TextView(getContext());
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			int index = labelIndexOfRow(row);
			text.setText(index < 0 ? "" : mLabels.get(index));
			// This compares label indexes, so in cycling mode every repeat of the selected label
			// is coloured as selected.
			if (index == mCurrentPosition) {
				text.setTextColor(mLabelSelectColor);
				text.setAlpha(1f);
			} else {
				text.setTextColor(mLabelColor);
				// The distance is measured in label indexes and capped at wheelSize / 2. With 0.7
				// on a five-row wheel, rows are drawn at alpha 0.7 or 0.49. Blank rows have index
				// -1, so their distance counts from -1.
				int distance = Math.min(Math.abs(index - mCurrentPosition), mWheelSize / 2);
				text.setAlpha((float) Math.pow(mAlphaGradual, distance));
			}
			return text;
		}
	}

	/** Paints the solid colours and the two divider lines around the middle row. */
	private class WheelBackground extends Drawable {
		private final Paint paint = new Paint();

		@Override
		public void draw(Canvas canvas) {
			int width = getWidth();
			// The middle band starts wheelSize / 2 rows down: five rows of 120 px give a band from
			// 240 to 360.
			int top = mItemHeight * (mWheelSize / 2);
			int bottom = top + mItemHeight;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mSolidColor);
			// Fills the whole view first, so the selected band paints over it.
			canvas.drawRect(0, 0, width, getHeight(), paint);
			paint.setColor(mSelectedSolidColor);
			canvas.drawRect(0, top, width, bottom, paint);
			paint.setColor(mDividerColor);
			paint.setStrokeWidth(mDividerWidth);
			canvas.drawLine(0, top, width, top, paint);
			canvas.drawLine(0, bottom, width, bottom, paint);
		}

		/**
		 * Alpha and colour filters are ignored; the colours come only from the view's setters.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the colours given may carry alpha.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
