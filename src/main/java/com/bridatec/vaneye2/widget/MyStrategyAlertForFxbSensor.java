/*
 * Shows a full-screen, dimmed popup where the user picks one entry from a caller-supplied list and
 * one comparison sign (<, = or >), and reports both choices to the caller. The list is kept by
 * reference. A row tap rewrites the SELECTED flags of every entry in place, hands the same list to
 * onDataChanged, and resets the sign to "=". The three sign buttons share one handler that reports
 * whichever sign is checked. On creation, the sign stored in the selected entry is pre-checked,
 * and the popup shows itself at once.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.util.List;
import java.util.Map;

/**
 * 策略条件选择弹窗：选择列表项及比较方式（<、=、>）
 */
public class MyStrategyAlertForFxbSensor extends PopupWindow {

	private ListView mListView;
	private ImageButton close;
	/**
	 * Map keys read from each list entry: NAME is the fallback label, SELECTED marks the chosen
	 * entry, DESC is the preferred label and METHOD holds the stored comparison sign.
	 */
	private final String NAME = "name";
			private final String SELECTED = "selected";
	private final String DESC = "desc";
	private onPopChangedListener listener;
	private final String METHOD="method";
	/**
	 * onDataChanged receives the popup's own list after its selection flags change; onRadioChecked
	 * receives "<", "=" or ">".
	 */
	public interface onPopChangedListener {
		public void onDataChanged(List<Map<String, Object>> lists);
		public void onRadioChecked(String method);//被选中的为那一项到<,=,>
	}

	private LayoutInflater inflater;
	private MyAdapter mMyadapter;
	private List<Map<String, Object>> list;

	/**
	 * The popup builds its views and displays itself centred over parent, so callers never call
	 * show themselves; listener must be set because every selection calls it without a null check.
	 */
	public MyStrategyAlertForFxbSensor(Context context,
			List<Map<String, Object>> list, View parent,
			onPopChangedListener listener) {
		super();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.list = list;
		View view = inflater.inflate(R.layout.strategy_common_popupwindow, null);
		initView(view);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// ARGB colour: black with partial alpha, so the screen behind stays visible but dimmed
		// under the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.pop_listView);
		close = (ImageButton) view.findViewById(R.id.pop_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		mMyadapter = new MyAdapter();
		mListView.setAdapter(mMyadapter);

		final RadioButton rSmall=(RadioButton) view.findViewById(R.id.strategy_xiaoyu);
		final	RadioButton rMid=(RadioButton) view.findViewById(R.id.strategy_dengyu);
		final	RadioButton rBig=(RadioButton) view.findViewById(R.id.strategy_dayu);
		// All three buttons run the same check order, so whichever one fires, the reported sign is
		// the first checked button in the order <, =, >; if none is checked nothing is reported.
		rSmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rSmall.isChecked()){
					listener.onRadioChecked("<");
				}else if(rMid.isChecked()){
					listener.onRadioChecked("=");
				}else if(rBig.isChecked()){
					listener.onRadioChecked(">");
				}
			}
		});
		
		rMid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rSmall.isChecked()){
					listener.onRadioChecked("<");
				}else if(rMid.isChecked()){
					listener.onRadioChecked("=");
				}else if(rBig.isChecked()){
					listener.onRadioChecked(">");
				}
			}
		});
		
		rBig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rSmall.isChecked()){
					listener.onRadioChecked("<");
				}else if(rMid.isChecked()){
					listener.onRadioChecked("=");
				}else if(rBig.isChecked()){
					listener.onRadioChecked(">");
				}
			}
		});
		
		
		// Tapping the root layout closes the popup, just like the close button.
		view.findViewById(R.id.strategy_pop_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		// This runs after the listeners are attached, so pre-checking a button also calls
		// onRadioChecked with the restored sign. For example, an entry {selected: true, method:
		// ">"} checks the ">" button. An unknown sign, or no selected entry, leaves every button
		// unchecked.
		for (Map<String, Object> m : list) {
			if (Boolean.parseBoolean(""+m.get("selected"))) {
				String method=""+m.get(METHOD);
				if(method.equals("<")){
					rSmall.setChecked(true);
				}else if(method.equals("=")){
					rMid.setChecked(true);
				}else if(method.equals(">")){
					rBig.setChecked(true);
				}
			}
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * The adapter reads the outer list directly by position; getItem and getItemId are not used by
	 * anything shown here.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			// Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			final ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = inflater.inflate(R.layout.strategy_pop_item, null);
				holder.name = (TextView) contentView.findViewById(R.id.pop_name);
				holder.selected = (ImageView) contentView
						.findViewById(R.id.pop_selected);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			String name = ""+list.get(position).get(NAME);
			
			// DESC wins only when present, non-null and non-empty: {name: "t1", desc: "Temp"}
			// shows "Temp", while desc "" shows "t1". A missing name shows the text "null" through
			// string concatenation.
			if(list.get(position).containsKey(DESC)&&list.get(position).get(DESC)!=null&&(""+list.get(position).get(DESC)).length()!=0)
			{
				name=""+list.get(position).get(DESC);
			}
			
			holder.name.setText(name);
			// Any value whose text is "true" counts as selected; a missing key gives "null", which
			// parses as false.
			if (Boolean.parseBoolean(""+list.get(position).get(SELECTED))) {
				holder.selected.setBackgroundResource(R.drawable.dialog_checked);
			} else {
				holder.selected.setBackgroundResource(R.drawable.dialog_unchecked);
			}
			// Tapping a row makes it the only selected entry: every flag is cleared first, then
			// the tapped position is set.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).put(SELECTED, false);
					}
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list.get(position).put(SELECTED, true);
						}
					}
					// After the list is reported, the "=" button is checked and "=" is also
					// reported explicitly, because setChecked on an already checked button fires
					// no change callback.
					listener.onDataChanged(list);
					((RadioButton) getContentView().findViewById(R.id.strategy_dengyu)).setChecked(true);
					listener.onRadioChecked("=");
					// Redraws every row so the checkmarks match the rewritten flags.
					notifyDataSetChanged();
				}
			});
			return contentView;
		}

		class ViewHolder {
			private TextView name;

			public ImageView selected;
		}

	}
}
