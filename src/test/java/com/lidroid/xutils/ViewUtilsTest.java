package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilsTest {

	/** Shaped like the app's screens: a base class with its own field, injected by the subclass. */
	public static class BaseScreen extends Activity {
		@ViewInject(R.id.etPhone)
		EditText etPhone;
	}

	/** Shaped like UpdateMobileActivity: fields and a private @OnClick method for two buttons. */
	public static class Screen extends BaseScreen {
		@ViewInject(R.id.btnSMS)
		Button btnSMS;

		@ViewInject(R.id.btnConfirm)
		Button btnConfirm;

		@ViewInject(R.id.rbSystemMessage)
		TextView notInLayout;

		final List<Integer> clicked = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.addView(view(new EditText(this), R.id.etPhone));
			root.addView(view(new Button(this), R.id.btnSMS));
			root.addView(view(new Button(this), R.id.btnConfirm));
			setContentView(root);
			ViewUtils.inject(this);
		}

		@OnClick({ R.id.btnConfirm, R.id.btnSMS })
		private void onClick(View v) {
			clicked.add(v.getId());
		}
	}

	/** Shaped like the adapters' view holders. */
	static class Holder {
		@ViewInject(R.id.btnSMS)
		Button button;
	}

	private static View view(View v, int id) {
		v.setId(id);
		return v;
	}

	@Test
	public void activityGetsItsViewsAndClickHandler() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		assertSame(screen.findViewById(R.id.btnSMS), screen.btnSMS);
		assertSame(screen.findViewById(R.id.btnConfirm), screen.btnConfirm);
		assertSame(screen.findViewById(R.id.etPhone), screen.etPhone);
		assertNull(screen.notInLayout);

		screen.btnConfirm.performClick();
		screen.btnSMS.performClick();
		assertEquals(2, screen.clicked.size());
		assertEquals(R.id.btnConfirm, (int) screen.clicked.get(0));
		assertEquals(R.id.btnSMS, (int) screen.clicked.get(1));
	}

	@Test
	public void holderTakesTheViewsOfEachRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Holder holder = new Holder();
		LinearLayout row = new LinearLayout(activity);
		row.addView(view(new Button(activity), R.id.btnSMS));

		ViewUtils.inject(holder, row);

		assertSame(row.findViewById(R.id.btnSMS), holder.button);
	}
}
