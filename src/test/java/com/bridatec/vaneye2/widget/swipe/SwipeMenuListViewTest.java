package com.bridatec.vaneye2.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

	/** As the timing and linkage lists delete a row: swipe it open, click its delete button. */
	@Test
	public void swipedRowOpensAndItsButtonReportsTheRow() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem modify = new SwipeMenuItem(activity);
				modify.setBackground(new ColorDrawable(Color.GRAY));
				modify.setWidth(150);
				modify.setTitle("modify");
				menu.addMenuItem(modify);
				SwipeMenuItem delete = new SwipeMenuItem(activity);
				delete.setBackground(new ColorDrawable(Color.RED));
				delete.setWidth(150);
				delete.setTitle("delete");
				menu.addMenuItem(delete);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				events.add("click " + position + " " + index + " of " + menu.getMenuItems().size());
				return false;
			}
		});
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				events.add("start " + position);
			}

			@Override
			public void onSwipeEnd(int position) {
				events.add("end " + position);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);

		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 850, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 600, y, 0));

		assertEquals(Arrays.asList("start 1", "end 1"), events);
		assertTrue(row.isOpen());
		assertEquals(-300f, row.getContentView().getTranslationX(), 0f);

		View menuView = row.getChildAt(0);
		((ViewGroup) menuView).getChildAt(1).performClick();
		assertEquals("click 1 1 of 2", events.get(2));
		assertFalse(row.isOpen());
	}
}
