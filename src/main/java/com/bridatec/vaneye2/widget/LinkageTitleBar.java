/*
 * Provides a custom title bar, built from XML, that inflates its own layout with back, add and
 * confirm buttons, a title text and a linkage-name field. Each button click is forwarded to its
 * own listener interface set through a setter. onClick calls that listener without a null check,
 * so each listener must be set before its button can be clicked. The two mode methods switch
 * between a list mode showing the title and add button and a create mode showing the name field
 * and confirm button.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class LinkageTitleBar extends LinearLayout implements View.OnClickListener {

	private ImageButton back;
	private ImageButton add;
	private Button confirm;
	
	private TextView title;
	private EditText linkageName;

	/**
	 * This two-argument constructor is the one used when the bar is inflated from an XML layout.
	 */
	public LinkageTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {

		// Passing this as root attaches the layout's children directly to the bar, and inflate
		// then returns the bar itself.
		View view = LayoutInflater.from(context).inflate(R.layout.linkage_title_bar, this);

		back = (ImageButton) view.findViewById(R.id.back);
		add = (ImageButton) view.findViewById(R.id.add);
		confirm = (Button) view.findViewById(R.id.confirm);
		title = (TextView) view.findViewById(R.id.title);
		linkageName = (EditText) view.findViewById(R.id.linkageName);

		back.setOnClickListener(this);
		add.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the button's id to the matching listener.
		switch (v.getId()) {
		case R.id.add:
			onAddClickListener.add();
			break;
		case R.id.confirm:
			onConfirmClickListener.confirm();
			break;
		case R.id.back:
			onBackClickListener.back();
			break;
		}
	}

	public void setTitle(String t) {
		title.setText(t);
	}
	
	public void setConfirmMessage(String c) {
		confirm.setText(c);
	}

	/**
	 * List mode shows the title and add button and hides the name field and confirm button.
	 */
	public void setLinkageListTitle() {
		title.setVisibility(View.VISIBLE);
		linkageName.setVisibility(View.GONE);
		add.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.GONE);
	}

	/**
	 * Create mode is the reverse of list mode: the name field and confirm button are shown, the
	 * title and add button are hidden.
	 */
	public void setLinkageCreateTitle() {
		title.setVisibility(View.GONE);
		linkageName.setVisibility(View.VISIBLE);
		add.setVisibility(View.GONE);
		confirm.setVisibility(View.VISIBLE);
	}

	private OnBackClickListener onBackClickListener;
	private OnAddClickListener onAddClickListener;
	private OnConfirmClickListener onConfirmClickListener;

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}

	public interface OnBackClickListener {
		public void back();
	}

	public interface OnAddClickListener {
		public void add();
	}

	public interface OnConfirmClickListener {
		public void confirm();
	}

}
