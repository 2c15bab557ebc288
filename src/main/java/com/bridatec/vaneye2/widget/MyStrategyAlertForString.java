/*
 * Shows a full-screen, dimmed popup that opens from its constructor and reuses the strategy list
 * layout, with the list replaced by a text field. Closing it with the close button or a background
 * tap first passes the field's current text to onDataChanged, then dismisses. The listener is
 * called without a null check, so it must be non-null.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

public class MyStrategyAlertForString extends PopupWindow {

	private LayoutInflater inflater;
	private ListView mListView;
	private ImageButton close;
	private EditText editText;
	private onPopChangedListener listener;

	public MyStrategyAlertForString(Context context, View parent,
			onPopChangedListener listener) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		View view = inflater.inflate(R.layout.strategy_common_popupwindow,
				null);
		initView(view);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(final View parent) {
		mListView = (ListView) parent.findViewById(R.id.pop_listView);
		editText = (EditText) parent.findViewById(R.id.cmd);
		// The shared layout's list is hidden and its text field shown, so only free text is
		// collected.
		editText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		close = (ImageButton) parent.findViewById(R.id.pop_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is reported before dismiss, as an empty string when nothing was typed.
				listener.onDataChanged(editText.getText().toString());
				dismiss();
			}
		});
		parent.findViewById(R.id.strategy_pop_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDataChanged(editText.getText().toString());
						dismiss();
					}
				});
	}

	public interface onPopChangedListener {
		public void onDataChanged(String data);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

}
