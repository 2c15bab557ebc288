/*
 * Shows a newest-first list of alarm and sleep events for one endpoint and data point, filled from
 * a local cache, a server history query and live pushes. onCreateView wires the views, shows the
 * cached rows at once and then requests one week of history. A successful reply replaces the list
 * and rewrites the cache for this endpoint; an empty reply reloads the cache instead. Pushes for
 * the same endpoint are put at the top. All paths write into listForView, which MyAdapter reads to
 * render rows with day headers.
 */
package com.bridatec.vaneye2.doordetector;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.content.MsgDesc;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.fragment.msg.DBMessage;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment implements VaneDataSdkListener.onDataPushMessageReceivedListener {
	/**
	 * Backs MyAdapter. It is replaced in full by cache loads and history replies, and pushes add
	 * to its front, so it stays newest first.
	 */
	private List<Message> listForView = new ArrayList<Message>();
	private ListView mListView;
	private RightIconTitleBar titleBar;
	private MyAdapter mAdapter;
	private LayoutInflater inflater;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private String epId;
	private String appId;
	private int epType;
	private String alias;
	private List<EPSummaryWithAppId> epList;
	/**
	 * Formats only the time-of-day column. Times in Message are kept as "yyyy-MM-dd HH:mm:ss"
	 * strings and parsed by stringToDate.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private DbUtils db;
	private boolean isFirst = true;
	private int dpId = 1;
	/**
	 * Counts the history windows already requested. getEndTime advances it, so each query reaches
	 * one window further back.
	 */
	private int page = 0;
	/**
	 * A negative hour count, so each window spans 24 * 7 = 168 hours back from the previous one.
	 */
	private final int pageSize = -(24 * 7);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registered here and removed in onDestroy, so pushes arrive only while the fragment
		// exists.
		VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
		View view = inflater.inflate(R.layout.message_list, container, false);
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// init must run before the cache load and the query, because it creates mAdapter and reads
		// epId and appId from the arguments.
		init(view);
		db = DbUtils.create(getActivity());
		// Cached rows appear at once; getHistory replaces them when the server answers.
		getCacheMessage();
		getHistory();
		return view;
	}

	private void getCacheMessage() {
		listForView.clear();
		List<DBMessage> cacheMessageList = null;
		try {
			// Only rows saved for this endpoint are read. A DbException is printed and handled
			// like an empty cache.
			cacheMessageList = db.findAll(Selector.from(DBMessage.class).where("epId", "=", epId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (cacheMessageList == null || cacheMessageList.size() == 0)
			return;
		for (DBMessage dbMessage : cacheMessageList) {
			Message message = new Message();
			message.setAlias(dbMessage.getAlias());
			message.setDate(dbMessage.getDate());
			message.setDpDesc(dbMessage.getDpDesc());
			message.setDpId(dbMessage.getDpId());
			message.setDuration(dbMessage.getDuration());
			message.setFirstDataOfDay(dbMessage.isFirstDataOfDay());
			message.setState(dbMessage.isState());
			message.setTime(dbMessage.getTime());
			listForView.add(message);
		}
		if (isFirst && listForView.size() == 0) {
			isFirst = false;
			showLoadingDialog();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void init(View view) {
		mListView = (ListView) view.findViewById(R.id.messageListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		titleBar = (RightIconTitleBar) view.findViewById(R.id.messageBar);
		titleBar.setVersion2Title();
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setActionViewInvisible();
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				getActivity().finish();
			}
		});
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		Bundle bundle = getArguments();
		// epId falls back to an empty string when the argument is absent.
		epId = bundle.getString("ep_id", "");
		appId = bundle.getString("app_id");
	}

	private void getHistory() {
		String epid = getArguments().getString("ep_id", "");
		epList = EPointFunction.getInstance(getActivity()).getEPointList();
		for (EPSummaryWithAppId epSummaryWithAppId : epList) {
			// Compared without regard to case. If several summaries match, the alias and type of
			// the last one are kept.
			if (epSummaryWithAppId.mSummary.getEpId().equalsIgnoreCase(epid)) {
				alias = epSummaryWithAppId.mSummary.getEpStatus().getAlias();
				epType = epSummaryWithAppId.mSummary.getEpType();
				titleBar.setTitleMessage(alias);
			}
		}
		getHistoryWithDpId();
	}

	private void getHistoryWithDpId() {
		// Java evaluates arguments left to right, so getStartTime reads page before getEndTime
		// increments it. With page 0 the window runs from now minus 168 hours to now, and page
		// becomes 1.
		client.queryDPDataInPeriodTime(appId, epId, dpId, getStartTime(), getEndTime(), new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String status, String msg) {
				dismissLoadingDialog();
			}

			@Override
			public void onDPDataInPeriodTimeRequestSuccess(DPDataInPeriodTimeResponse resp) {
				dismissLoadingDialog();
				// The list is rebuilt under its own monitor while the adapter is pointed at it.
				synchronized (listForView) {
					listForView.clear();
					Log.d("resp.getDPHistroyDataList().size(): ", "resp.getDPHistroyDataList().size(): " + resp.getDPHistroyDataList().size());
					for (DPHistroyData histroyData : resp.getDPHistroyDataList()) {
						Message message = new Message();
						// put a space after the date part so the time parses as "yyyy-MM-dd HH:mm:ss"
						String time = histroyData.getDataTime().replaceAll("\\d{4}-\\d{2}-\\d{2}", "$0 ");
						message.setTime(time);
						message.setDpId(MessageFragment.this.dpId);
						// Entries without an "alarm" key keep the default state of false.
						if (histroyData.getDataMap().containsKey("alarm")) {
							message.setState((Boolean) histroyData.getDataMap().get("alarm"));
						}
						listForView.add(message);
					}
					// Newest first, by parsed millisecond value. showDayView relies on this order
					// to group rows of the same day.
					Collections.sort(listForView, new Comparator<Message>() {
						public int compare(Message arg0, Message arg1) {
							return stringToDate(arg0.getTime()).getTime() > stringToDate(arg1.getTime()).getTime() ? -1 : stringToDate(arg0.getTime()).getTime() < stringToDate(arg1.getTime()).getTime() ? 1 : 0;
						}
					});
					// An empty reply reloads the cache, so earlier rows stay visible. A reply with
					// rows replaces the cache with them.
					if (listForView.size() == 0) {
						getCacheMessage();
					} else {
						cacheMessage();
					}

					mAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Stores the current list as this endpoint's cache. Nothing is written when the list is empty.
	 */
	private void cacheMessage() {
		if (listForView == null || listForView.size() == 0)
			return;
		List<DBMessage> insertDatas = new ArrayList<DBMessage>();
		DBMessage dbMesssage;
		for (Message message : listForView) {
			dbMesssage = new DBMessage(
					message.getDate(),
					message.getTime(),
					message.getDuration(),
					message.isState(),
					message.getAlias(),
					message.getDpDesc(),
					message.isFirstDataOfDay(),
					message.getDpId(),
					epId);
			insertDatas.add(dbMesssage);
			System.out.println("---> 5, " + listForView.size());
		}
		try {
			// The old rows for this endpoint are deleted first, so the table keeps only the latest
			// list. If the delete throws, the save is skipped.
			db.delete(DBMessage.class, WhereBuilder.b("epId", "=", epId));
			db.saveAll(insertDatas);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listForView.size();
		}

		@Override
		public Object getItem(int position) {
			return listForView.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the holder kept in the tag. Because of that, every shown
			// field is set again on each call, and both helpers set each branch.
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.message_item, null);
				holder.hotsaleDay = (TextView) convertView.findViewById(R.id.date);
				holder.hotsaleTime = (TextView) convertView.findViewById(R.id.time);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.state = (ImageView) convertView.findViewById(R.id.state);
				holder.hotsaleDesc = (TextView) convertView.findViewById(R.id.desc);
				holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.dateLayout);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.dotFlag = (ImageView) convertView.findViewById(R.id.dotFlag);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			showDayView(position, holder);
			showDpState(position, holder);
			// The description is chosen from the endpoint type and the item's data point.
			holder.hotsaleDesc.setText(MsgDesc.getMsgDpDesc(epType, listForView.get(position).getDpId()));
			holder.name.setText(alias);
			holder.icon.setImageResource(R.drawable.vane_device_door);
			return convertView;
		}

		private void showDpState(int position, ViewHolder holder) {
			// Shows only the HH:mm:ss part of the stored time.
			holder.hotsaleTime.setText(sdf.format(stringToDate(listForView.get(position).getTime())));
			if (listForView.get(position).isState()) {
				// An alarm state gets the alarm icons; any other state gets the sleep and common
				// icons.
				holder.state.setImageResource(R.drawable.message_flag_alarm2);
				holder.dotFlag.setImageResource(R.drawable.message_flag_alarm);
			} else {
				holder.state.setImageResource(R.drawable.message_flag_sleep);
				holder.dotFlag.setImageResource(R.drawable.message_flag_common);
			}
		}

		private void showDayView(int position, ViewHolder holder) {
			// The header key is month and day only.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
			holder.hotsaleDay.setText(simpleDateFormat.format(stringToDate(listForView.get(position).getTime())));
			// A header shows at position 0 and wherever the day differs from the row above. For
			// example, three events where the first two share a day show headers on rows 0 and 2
			// only.
			if (position != 0) {
				if (simpleDateFormat.format(stringToDate(listForView.get(position).getTime())).equals(simpleDateFormat.format(stringToDate(listForView.get(position - 1).getTime())))) {
					holder.hotsaleDay.setText("");
					holder.dateLayout.setVisibility(View.GONE);
				} else {
					holder.dateLayout.setVisibility(View.VISIBLE);
				}
			} else {
				holder.dateLayout.setVisibility(View.VISIBLE);
			}
		}

		class ViewHolder {
			public TextView hotsaleDay;
			public TextView hotsaleTime;
			public TextView hotsaleDesc;
			public TextView hotsaleSwitch;
			public ImageView state;
			public TextView name;
			public LinearLayout dateLayout;
			public ImageView icon;
			public ImageView dotFlag;
		}
	}

	/**
	 * Uses the parse form that takes a ParsePosition, which returns null instead of throwing when
	 * the text doesn't match the pattern.
	 */
	private Date stringToDate(String strTime)
	{
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.parse(strTime, pos);
	}

	/**
	 * Start = now + pageSize * (page + 1) hours. For example, page 1 gives now minus 336 hours.
	 */
	private Date getStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, pageSize * (page + 1));
		return calendar.getTime();
	}

	/**
	 * Increments page as a side effect, so for each window it must be called after getStartTime.
	 */
	private Date getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, pageSize * page);
		page++;
		return calendar.getTime();
	}

	/**
	 * History and pushes fill only time, dpId and state. The other fields are only copied from
	 * cached rows.
	 */
	class Message {
		private String date;
		private String time;
		private String duration;
		private boolean state;
		private String alias;
		private String dpDesc;
		private boolean isFirstDataOfDay;
		private int dpId;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public boolean isState() {
			return state;
		}

		public void setState(boolean state) {
			this.state = state;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getDpDesc() {
			return dpDesc;
		}

		public void setDpDesc(String dpDesc) {
			this.dpDesc = dpDesc;
		}

		public boolean isFirstDataOfDay() {
			return isFirstDataOfDay;
		}

		public void setFirstDataOfDay(boolean isFirstDataOfDay) {
			this.isFirstDataOfDay = isFirstDataOfDay;
		}

		public int getDpId() {
			return dpId;
		}

		public void setDpId(int dpId) {
			this.dpId = dpId;
		}
	}

	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint) {
		Log.d("", "menci " + epId + "," + message);
		// Drops pushes for other endpoints (matched without regard to case) and pushes with no
		// message text.
		if (epId.equalsIgnoreCase(this.epId) && message != null) {
			Message msg = new Message();
			// Any text containing "false" is taken as no alarm; all other text counts as an alarm.
			if (message.contains("false")) {
				msg.setState(false);
			} else {
				msg.setState(true);
			}
			Calendar c = Calendar.getInstance();
			// Uses the same pattern that stringToDate parses, so pushed entries show times and day
			// headers like history entries.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			msg.setTime(sdf.format(c.getTime()));
			msg.setDpId(dpId);
			// Put at position 0 to keep the list newest first. The entry is not written to the
			// cache.
			listForView.add(0, msg);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
	}
}
