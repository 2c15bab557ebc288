/*
 * A vertical title bar that inflates its layout into itself and offers a back button, a right-hand
 * action icon, an edit text and a title. Click callbacks are kept as view tags: each setOn...
 * method stores its listener on the matching view, and onClick reads the tag back by view id,
 * casts it and calls it, doing nothing while the tag is null. The other methods change the bar's
 * look: title text and colour, background, icons and the visibility of the action row and edit
 * text.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class RightIconTitleBar extends LinearLayout implements View.OnClickListener {

	private ImageButton mBackView;
	private ImageView mActionView;
	private TextView mTitleView;
	private RelativeLayout mTitleLayout;
	private TextView edit;
	
	/**
	 * For creation from code; attrs is passed as null.
	 */
	public RightIconTitleBar(Context context) {
		this(context, null);
	}
	
	public RightIconTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Passing this as root attaches the inflated layout to the bar itself, so view is the bar
		// and the lookups search its children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.right_icon_title_bar, this);
		mBackView = (ImageButton) view.findViewById(R.id.back);
		mBackView.setOnClickListener(this);
		mActionView = (ImageView) view.findViewById(R.id.action_more);
		mActionView.setOnClickListener(this);
		mTitleView = (TextView) view.findViewById(R.id.title);
		edit = (TextView) view.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The tag holds the listener, so any other object stored as this view's tag would fail
			// this cast.
			RightIconTitleBarBackListener backLinistener = (RightIconTitleBarBackListener) mBackView.getTag();
			if (backLinistener != null) {
				backLinistener.onBack();
			}
			break;
		case R.id.action_more:
			RightIconTitleBarActionListener actionListener = (RightIconTitleBarActionListener) mActionView.getTag();
			if (actionListener != null) {
				actionListener.onAction();
			}
			break;
		case R.id.edit:
			RightIconTitleBarEditListener editListener = (RightIconTitleBarEditListener) edit.getTag();
			if (editListener != null) {
				editListener.onEdit();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * White back icon and white title text on the blue strategy background.
	 */
	public void setSelectMode() {
		mBackView.setImageResource(R.drawable.ep_detail_white_back);
		mTitleView.setTextColor(Color.rgb(255, 255, 255));
		mTitleLayout.setBackgroundResource(R.drawable.strategy_title_blue_bg);
	}
	
	/**
	 * Swaps background, back icon and action icon for the v2 drawables; the title colour is left
	 * as it was.
	 */
	public void setVersion2Title() {
		mTitleLayout.setBackgroundResource(R.drawable.title_bg_v2);
		mBackView.setImageResource(R.drawable.title_back_v2);
		mActionView.setImageResource(R.drawable.title_menu_v2);
	}

	public void setTitleBackgroundColor(int colorVal) {
		mTitleLayout.setBackgroundColor(colorVal);
	}

	public void setTitleColor(int colorVal) {
		mTitleView.setTextColor(colorVal);
	}

	public void setBackImageRes(int resid) {
		mBackView.setImageResource(resid);
	}

	/**
	 * INVISIBLE keeps the icon's space in the layout. setActionViewGone removes it from the
	 * layout. Both hide the icon's row, which holds its word.
	 */
	public void setActionViewInvisible() {
		((View) mActionView.getParent()).setVisibility(View.INVISIBLE);
	}
	/**
	 * Same as setRightIcon with a fixed drawable.
	 */
	public void setAcitonView() {
		mActionView.setImageResource(R.drawable.device_window_time);
	}

	public void setActionViewGone() {
		((View) mActionView.getParent()).setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE keeps the edit text's space in the layout; setEditViewVisible undoes it.
	 */
	public void setEditViewInvisible() {
		edit.setVisibility(View.INVISIBLE);
	}

	public void setEditViewVisible() {
		edit.setVisibility(View.VISIBLE);
	}
    
	public void setTitleMessage(String title) {
		mTitleView.setText(title);
	}

	/**
	 * Changes only the picture; clicks still go to the listener stored in the action view's tag.
	 */
	public void setRightIcon(int resIconId) {
		mActionView.setImageResource(resIconId);
	}
	
	/**
	 * A later call replaces the earlier listener, and null turns the callback off.
	 */
	public void setOnActionLinistener(RightIconTitleBarActionListener linistener) {
		mActionView.setTag(linistener);
	}
	
	public void setOnBackLinistener(RightIconTitleBarBackListener linistener) {
		mBackView.setTag(linistener);
	}
	
	public void setOnEditListener(RightIconTitleBarEditListener editListener) {
		edit.setTag(editListener);
	}

	/**
	 * Each callback interface has one method, matched to one view id in onClick.
	 */
	public interface RightIconTitleBarActionListener {
		void onAction();
	}
	
	public interface RightIconTitleBarBackListener {
		void onBack();
	}
	
	public interface RightIconTitleBarEditListener {
		void onEdit();
	}

}
