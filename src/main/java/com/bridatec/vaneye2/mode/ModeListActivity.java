/*
 * Shows the user's modes as a swipeable list and lets the user switch, edit, add or delete them.
 * onCreate registers with the UserFunction singleton and asks it for all mode summaries. Its
 * onModesChange callback rebuilds mList, and each change to mList or to deleteMode is followed by
 * message 0 on mHandler, which redraws the list. Tapping a row sends a ModeCallRequest and stores
 * the chosen id in DefaultSP, which getGroupView reads to mark the current row. The delete button
 * toggles deleteMode, which reveals a right-hand delete panel on non-default rows. Leaving the
 * screen returns the modeChange flag as the result.
 */
package com.bridatec.vaneye2.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.ModeCallRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;
import com.bridatec.vaneye2.widget.GuidePopupwindow;
import com.bridatec.vaneye2.widget.MySwipeExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the listener callbacks, only onModesChange has code; the others have empty bodies.
 */
public class ModeListActivity extends BaseActivity implements
		UserFunction.OnUserFunctionListener {
	private static final String TAG = "ModeListActivity";
	private MySwipeExpandableListView mExpandableListView;
	private MyAdapter adapter;
	/**
	 * Each map holds an Integer under "modeId" and a String under "name", and its index is the
	 * group position the adapter draws. getDefaultSelectedMode replaces the whole list on each
	 * load.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Request codes for the two child screens; onActivityResult ignores them and reloads the list
	 * for either one.
	 */
	private int TO_MODE_CREATE = 1;// 添加模式
	private int TO_MODE_MODIFY = 2;// 编辑模式
	private ImageView delBtn;// 删除按钮
	/**
	 * Read by getGroupView on every redraw, so flipping it has no visible effect until message 0
	 * is handled.
	 */
	private boolean deleteMode = false;// 标记开关不显示删除按钮
	/**
	 * Id of the row named HOME_MODE in the most recent load; if no load has found one it keeps its
	 * previous value, which is 0 at start.
	 */
	private int home_mode_id;
	/**
	 * Set after a successful mode switch and sent back as the "modeChange" extra when the screen
	 * closes.
	 */
	private boolean modeChange = false;

	/**
	 * Names of the built-in modes are this prefix plus two characters, e.g. "default_回家" has
	 * length 10, so substring(8, 10) gives the shown name "回家".
	 */
	private final String DEFAULT = "default_";
	private final String AFK_MODE = "default_离开";
	private final String HOME_MODE = "default_回家";
	private final String TOUR_MODE = "default_旅游";
	private final String SLEEP_MODE = "default_睡眠";
	private final String GETUP_MODE = "default_起床";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_mode_fragment);
		// Registration comes before initModeList so the onModesChange reply reaches this activity;
		// onDestroy undoes it.
		UserFunction.getInstance(this).registOnUserFunctionListener(this);
		initView();
		onClick();
		// The adapter must be set before the first load posts message 0, since the handler calls
		// adapter.notifyDataSetChanged().
		adapter = new MyAdapter();
		mExpandableListView.setAdapter(adapter);
		// This 70dp width is what getGroupView gives each row's edit panel.
		mExpandableListView.setRightViewWidth(CUtil.dp2px(this, 70));
		this.showLoadingDialog();
		this.initModeList();
		// Message 1 shows the guide popup, anchored on the back button, half a second after
		// creation.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	protected void onDestroy() {
		UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to this screen turns delete mode off; rows pick this up the next time they are
		// drawn.
		deleteMode = false;
	}

	/**
	 * Each mode is a group with no children, so the expandable list behaves as a flat list.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = (LayoutInflater) ModeListActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int position) {
			return mList.get(position);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, which matches hasStableIds returning false, because rows
			// shift when mList is reloaded or a row is removed.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Reuses a tagged ViewHolder, then rebinds all state on every call, because a recycled
		 * view may have shown another mode or been swiped.
		 */
		@Override
		public View getGroupView(final int position, boolean isExpanded,
				View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.scene_mode_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.mode_icon);
				holder.name = (TextView) view.findViewById(R.id.mode_name);
				holder.selected = (ImageView) view
						.findViewById(R.id.mode_selected);
				holder.current_mode = (TextView) view
						.findViewById(R.id.current_mode);
				holder.setting = (ImageView) view.findViewById(R.id.mode_set);
				holder.scene_delete = (TextView) view
						.findViewById(R.id.scene_delete);
				holder.scene_main_Layout = (RelativeLayout) view
						.findViewById(R.id.scene_main_Layout);
				holder.scene_edit_layout = (RelativeLayout) view
						.findViewById(R.id.scene_edit_layout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The main area fills the row and the edit panel takes the list's right-view width, so
			// a swipe reveals exactly that panel.
			LinearLayout.LayoutParams lp_scene_main = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			holder.scene_main_Layout.setLayoutParams(lp_scene_main);
			LinearLayout.LayoutParams lp_scene_edit = new LinearLayout.LayoutParams(
					mExpandableListView.getRightViewWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT);
			holder.scene_edit_layout.setLayoutParams(lp_scene_edit);

			// Refreshed on every bind so a reused view's settings listener sends the id of its
			// current row, not of the row it first showed.
			holder.modeId = (Integer) mList.get(position).get("modeId");
			String name = (String) mList.get(position).get("name");
			// Built-in modes show only their last two characters and swap the normal edit panel
			// for the default one.
			if (name.equals(AFK_MODE) || name.equals(HOME_MODE)
					|| name.equals(TOUR_MODE) || name.equals(SLEEP_MODE)
					|| name.equals(GETUP_MODE)) {
				holder.name.setText(name.substring(name.length() - 2,
						name.length()));
				view.findViewById(R.id.scene_edit_layout).setVisibility(
						View.GONE);
				view.findViewById(R.id.scene_default_edit_layout)
						.setVisibility(View.VISIBLE);
			} else {
				holder.name.setText(name);
				view.findViewById(R.id.scene_edit_layout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.scene_default_edit_layout)
						.setVisibility(View.GONE);
			}
			// This must run before setItemStyle, which chooses colours by reading the selected
			// marker's visibility.
			if (DefaultSP.getInstance(ModeListActivity.this).getModeId() == holder.modeId) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}

			int modeNight = DefaultSP.getInstance(ModeListActivity.this)
					.getModeNightId();
			int modeAFK = DefaultSP.getInstance(ModeListActivity.this)
					.getModeAFKId();
			int modeHome = DefaultSP.getInstance(ModeListActivity.this)
					.getModeHomeId();
			int modeTour = DefaultSP.getInstance(ModeListActivity.this)
					.getModeTourId();
			int modeGetUp = DefaultSP.getInstance(ModeListActivity.this)
					.getModeGetUpId();

			// The first matching stored id decides the icon, so if two stored ids are equal the
			// earlier branch wins; unknown ids get the "other" style.
			if (holder.modeId == modeNight) {
				int iconResource = R.drawable.vane_main_interface_sleep_small1;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_model_sleep;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			} else if (holder.modeId == modeAFK) {
				int iconResource = R.drawable.vane_main_interface_leave_small1;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_model_leave;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			} else if (holder.modeId == modeHome) {
				int iconResource = R.drawable.vane_main_interface_home_small1;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_home;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			} else if (holder.modeId == modeTour) {
				int iconResource = R.drawable.vane_main_interface_travel_small1;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_model_travel;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			} else if (holder.modeId == modeGetUp) {
				int iconResource = R.drawable.vane_main_interface_getup_small1;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_getup;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			} else {
				int iconResource = R.drawable.vane_main_interface_other_small2;
				int sceneLayoutResource = R.drawable.vane_bg_contextual_other;
				setItemStyle(holder, iconResource, sceneLayoutResource);
			}

			// Opens ModeSelectEpActivity with the row's id and name; any result triggers a reload
			// in onActivityResult.
			holder.setting.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent it = new Intent();
					int modeId = holder.modeId;
					it.putExtra("mode_id", modeId);
					it.putExtra("mode_name",
							(String) mList.get(position).get("name"));
					it.setClass(ModeListActivity.this, ModeSelectEpActivity.class);
					startActivityForResult(it, TO_MODE_MODIFY);
				}
			});

			// In delete mode only custom rows slide open; built-in rows, and every row when delete
			// mode is off, are closed on each redraw.
			if (deleteMode && !name.equals(AFK_MODE) && !name.equals(HOME_MODE)
					&& !name.equals(TOUR_MODE) && !name.equals(SLEEP_MODE)
					&& !name.equals(GETUP_MODE)) {
				mExpandableListView.autoShowViewRight(view);
			} else {
				mExpandableListView.autoHiddenViewRight(view);
			}
			// The position is kept on the button and read only when the dialog is confirmed.
			holder.scene_delete.setTag(position);
			holder.scene_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					new AlertDeletelDialog(ModeListActivity.this)
							.setGwTitle("是否删除当前模式").show(
									new AlertDeletelDialog.onOkClickLinerser() {
										@Override
										public void onOkClick() {
											int p = (Integer) v.getTag();
											deleteScence(p);
										}

										@Override
										public void onCancelClick() {

										}
									});
				}
			});
			holder.scene_main_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the mode that is already current does nothing.
					if (DefaultSP.getInstance(ModeListActivity.this).getModeId() != (Integer) mList
							.get(position).get("modeId")) {
						new ModeCallRequest(
								ModeListActivity.this.getToken(),
								(Integer) mList.get(position).get("modeId"),
								new ModeCallRequest.onModeCallRequestListener() {
									@Override
									public void onRequestStart() {

									}

									@Override
									public void onRequestException(
											ApiException e) {
										ModeListActivity.this
												.toastShow(ModeListActivity.this
														.getResources()
														.getString(
																R.string.mode_call_error));
										Logger.info(TAG,
												e.getMsg() + "("
														+ e.getErrorCode()
														+ ")");
									}

									@Override
									public void onRequestFailed(String code,
											String msg) {
										if (!TokenExpired.isUserTokenExpired(
												ModeListActivity.this, code)) {
											ModeListActivity.this
													.toastShow(ModeListActivity.this
															.getResources()
															.getString(
																	R.string.mode_call_error));
											Logger.info(TAG, msg + "(" + code
													+ ")");
										}
									}

									@Override
									public void onModeCallSuccess() {
										// Only j == position matches, so the loop stores that
										// row's id as current and posts a redraw.
										for (int j = 0; j < mList.size(); j++) {
											if (j == position) {
												DefaultSP
														.getInstance(
																ModeListActivity.this)
														.putModeId(
																(Integer) mList
																		.get(j)
																		.get("modeId"));
												Logger.info(
														TAG,
														"call success "
																+ (Integer) mList
																		.get(j)
																		.get(
																				"modeId"));
												mHandler.sendEmptyMessage(0);
												break;
											}
										}
										// The stored name is stripped the same way as the row
										// label, e.g. "default_睡眠" becomes "睡眠".
										String name = (String) mList.get(
												position).get("name");
										if (name.equals(AFK_MODE)
												|| name.equals(HOME_MODE)
												|| name.equals(TOUR_MODE)
												|| name.equals(SLEEP_MODE)
												|| name.equals(GETUP_MODE)) {
											name = name.substring(name
													.length() - 2,
													name.length());
										}
										DefaultSP.getInstance(
												getApplicationContext())
												.putCurrentModeName(name);
										ModeListActivity.this.toastShow("您已切换到"
												+ name + "模式");
										modeChange = true;
									}

								}).build();
						// This redraw runs straight after the request is sent, before the server
						// replies.
						mHandler.sendEmptyMessage(0);
					}
				}
			});
			return view;
		}

		/**
		 * Selected rows get the mode's own background, white text and the plain settings icon;
		 * other rows share a grey style.
		 */
		private void setItemStyle(final ViewHolder holder, int iconResource,
				int sceneLayoutResource) {
			holder.icon.setImageResource(iconResource);
			if (holder.selected.getVisibility() == View.VISIBLE) {
				holder.scene_main_Layout.setBackgroundResource(sceneLayoutResource);
				holder.name.setTextColor(Color.parseColor("#ffffff"));
				holder.setting.setImageResource(R.drawable.scene_set);
			} else {
				holder.scene_main_Layout.setBackgroundResource(R.drawable.scene_item_bg);
				holder.name.setTextColor(Color.parseColor("#5e5e5e"));
				holder.setting.setImageResource(R.drawable.scene_set_press);
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * 删除场景
		 * 
		 * @param p
		 */
		private void deleteScence(final int p) {
			// The delete request takes a list of ids; here it holds a single entry.
			List<ModeId> modeIdList = new ArrayList<ModeId>();
			// The id is read at confirmation time and kept final for the reply callback.
			final int modeId = (Integer) mList.get(p).get("modeId");
			ModeId mode = new ModeId(modeId);
			modeIdList.add(mode);
			new ModeListDeleteRequest(ModeListActivity.this.getToken(),
					modeIdList, new ModeListDeleteRequest.onModeListDeleteRequestListener() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							// On failure only the token-expiry check runs, and on an exception
							// nothing runs; in both cases the row stays in the list.
							if (TokenExpired.isUserTokenExpired(
									ModeListActivity.this, code)) {
								return;
							} else {
								return;
							}
						}

						@Override
						public void onRequestException(ApiException e) {
						}

						@Override
						public void onModeListDeleteSuccess() {
							Logger.info(TAG, "删除模式成功");
							// If the deleted mode was current, the home mode id from the last load
							// becomes current.
							if (modeId == DefaultSP
									.getInstance(ModeListActivity.this)
									.getModeId()) {
								DefaultSP.getInstance(ModeListActivity.this)
										.putModeId(home_mode_id);
							}
							// The row is looked up by its mode id when the server replies, so a
							// reload or an earlier deletion does not shift which row is removed.
							for (int i = 0; i < mList.size(); i++) {
								if ((Integer) mList.get(i).get("modeId") == modeId) {
									mList.remove(i);
									break;
								}
							}
							mHandler.sendEmptyMessage(0);
						}

					}).build();
		}

		/**
		 * Caches a row's child views together with the mode id it was last bound to.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView current_mode;
			public ImageView setting;
			public ImageView selected;
			public TextView scene_delete;
			public RelativeLayout scene_main_Layout;
			public RelativeLayout scene_edit_layout;
			public Integer modeId;
		}
	}

	/**
	 * Builds a fresh mList from the summaries, with one map per item in the same order, and notes
	 * the home mode's id. For example, an item with description "default_回家" and id 5 sets
	 * home_mode_id to 5. It posts a redraw itself; its return value is not used by onModesChange.
	 */
	private List<Map<String, Object>> getDefaultSelectedMode(
			List<ModeSummary> items) {
		mList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("modeId", Integer.valueOf(items.get(i).getMode_id()));
			map.put("name", items.get(i).getMode_desc());
			if (items.get(i).getMode_desc().equals(HOME_MODE)) {
				home_mode_id = Integer.valueOf(items.get(i).getMode_id());
			}
			mList.add(map);
		}
		mHandler.sendEmptyMessage(0);
		return mList;
	}

	/**
	 * handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				new GuidePopupwindow(ModeListActivity.this,
						5, findViewById(R.id.slid_left));
				break;
			}
		};
	};

	private void initView() {
		mExpandableListView = (MySwipeExpandableListView) findViewById(R.id.scene_listview);
		delBtn = (ImageView) findViewById(R.id.scene_create_del);
	}

	/**
	 * 点击事件
	 */
	private void onClick() {
		// 返回
		findViewById(R.id.slid_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The back button returns the same result as onBackPressed before finishing.
				it.putExtra("modeChange", modeChange);
				setResult(Activity.RESULT_OK, it);
				ModeListActivity.this.finish();
			}
		});
		findViewById(R.id.slid_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModeListActivity.this,
						ModeSelectEpActivity.class);
				// A new mode is created with no extras, unlike editing, which passes mode_id and
				// mode_name.
				startActivityForResult(intent, TO_MODE_CREATE);
			}
		});
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press flips delete mode, and the redraw opens or closes the custom rows.
				if (deleteMode) {
					deleteMode = false;
				} else {
					deleteMode = true;
				}
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed() finishes the activity.
		Intent it = new Intent();
		it.putExtra("modeChange", modeChange);
		setResult(Activity.RESULT_OK, it);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long key press also sets the result, then leaves handling of the key to the base
		// class.
		Intent it = new Intent();
		it.putExtra("modeChange", modeChange);
		setResult(Activity.RESULT_OK, it);
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * 加载模式列表
	 */
	private void initModeList() {
		// The list is filled when UserFunction calls onModesChange.
		UserFunction.getInstance(this).queryUserAllModeSummarys();
	}

	/**
	 * 加载显示大小
	 * 
	 * @param resId
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap getImageThumbnail(int resId, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeResource(this.getResources(), resId,
				options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeResource(this.getResources(), resId,
				options);
		// OPTIONS_RECYCLE_INPUT recycles the sampled bitmap, so only the returned thumbnail is
		// usable.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return, including a cancelled one, reloads the mode list.
		this.initModeList();
	}

	@Override
	public void onAddAccessIdListener(int ret, String accessId) {

	}

	@Override
	public void onRemoveAccessIdListener(int ret, String accessId) {

	}

	@Override
	public void onModifyAccessIdListener(int ret, String accessId) {

	}

	@Override
	public void onAddModeListener(int ret, int modeId) {

	}

	@Override
	public void onRemoveModeListener(int ret, int modeId) {

	}

	@Override
	public void onAddLinkageListener(int ret, int linkageId) {

	}

	@Override
	public void onRemoveLinkageListener(int ret, int linkageId) {

	}

	@Override
	public void onModesChange(int ret) {
		// Only ret == 0 fills the list and closes the loading dialog; any other value, including
		// -1, leaves the dialog open and shows the failure description and image.
		if (ret == 0) {
			List<ModeSummary> modeList = UserFunction.getInstance(this)
					.getUserAllNonAnonymityModeSummarys();
			getDefaultSelectedMode(modeList);
			this.dismissLoadingDialog();
		} else if (ret == -1) {
			this.setLoadingDesc(1);
			this.setLoadingImage(3);
		} else {
			this.setLoadingDesc(1);
			this.setLoadingImage(3);
		}
	}

	@Override
	public void onModeDetailChange(int ret, int modeId) {

	}

	@Override
	public void onLinkagesChange(int ret) {

	}

	@Override
	public void onLinkageDetailChange(int ret, int linkageId) {

	}

	@Override
	public void onAccessIdChange(int ret) {
	}

	@Override
	public void onModifyModeListener(int ret, int modeId) {
	}

	@Override
	public void onModifyLinkageListener(int ret, int linkageId) {
	}
}
