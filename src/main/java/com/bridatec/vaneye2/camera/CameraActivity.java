/*
 * Shows a camera endpoint screen with a GL preview surface, a title bar with a settings popup, a
 * live-monitor button and a tab view of cloud and downloaded history files. Data arrives through
 * the listener built in initDataChangeListener. The "sign" value supplies the camera id and
 * credentials for live view, history callbacks refill the shared couldItems list, and download
 * callbacks record local paths. Video items (data point 3) live under VIDEOLIST_FILE_PATH and all
 * others under PICTURELIST_FILE_PATH, and delete, play, download and downLoadFinished resolve file
 * paths against those two roots. The popup's message switch keeps the flag field in step with the
 * anonymity linkage for data point 3.
 */
package com.bridatec.vaneye2.camera;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.widget.HistoryDataTabView;
import com.bridatec.vaneye2.widget.MyRender;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraActivity extends BaseControlActivity {
    private static final int REPORT_VIDEO_DP_ID = 3;
	private static final int REPORT_PIC_DP_ID = 5;
	private static final int USER_DP_ID = 1;
	private static final String VIDEO_TYPE_H264 = ".h264";
	private static final String VIDEO_TYPE_AVI = ".avi";
	private static final String VIDEO_FILE_PATH = "VaneVideo" + File.separator;
	/**
	 * Built once at class load from FileHelper.getRootDir(). Stored item paths are relative to
	 * this directory, and play and delete rejoin them with whatever it holds.
	 */
	private static String VIDEOLIST_FILE_PATH = FileHelper.getRootDir() + File.separator + VIDEO_FILE_PATH;
	private static final String PICTURE_FILE_PATH = "VanePicture" + File.separator; 
	private static String PICTURELIST_FILE_PATH = FileHelper.getRootDir() + File.separator  + PICTURE_FILE_PATH;
	private static final String PICTURE_TYPE = ".jpg";

	private GLSurfaceView glSurfaceView;
	private MyRender myRender;
	private RightIconTitleBar mTitleBar;
	private HistoryDataTabView historyDataView;
	private Button msgSwitchBtn;
	private String cameraId = "";
	private String userName = "";
	private String pwd = "";
	/**
	 * Holds a copy of mHistroyDataList that is handed to the history view as the cloud list.
	 * delete clears matching entries in place before the view refreshes.
	 */
	private List<HistroyData> couldItems = new ArrayList<HistroyData>();
	/**
	 * Mirrors whether the video-file anonymity linkage exists. setNoticSwitchState sets it and the
	 * popup switch toggles it.
	 */
	private boolean flag = false;
	private final int ALARM_DP = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listener is assigned before super.onCreate, so it is already set while the base
		// class's onCreate runs.
		initDataChangeListener();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_camera_activity);
		initView();
		
        LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
        historyDataView = new HistoryDataTabView(this, new HistoryDataTabView.OnHistoryDataTabViewListener() {

            @Override
            public void onQueryCloudList() {
            	// Requests history file entries for the video data point. The results come back
            	// through onHistroyDpData, which refills couldItems.
            	getPreWeekHistroryFileDpName(REPORT_VIDEO_DP_ID, true);
            }

            @Override
            public void onQueryLocalList(List<HistroyData> cloudlist) {
            	// Replaces the caller's list with this endpoint's downloaded rows from
            	// CameraHelper. A null result leaves the list as it was.
            	List<HistroyData> cameraLocallist = CameraHelper.queryByEpId(CameraActivity.this, mEpId);
				if (null != cameraLocallist) {
					cloudlist.clear();
					cloudlist.addAll(cameraLocallist);
				}
            }
            
            @Override
            public void onItemAction(HistoryDataTabView.Action action, HistroyData item) {
            	if (HistoryDataTabView.Action.PLAY == action) {
            		play(item);
				} else if (HistoryDataTabView.Action.DELETE == action) {
					delete(item);
				} else if (HistoryDataTabView.Action.DOWNLOAD == action) {
					download(item, historyDataView);
				}
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        historyDataView.setLayoutParams(params);
        rootLayout.addView(historyDataView);
        // Seeds the cloud tab with history already held in mHistroyDataList. notifyDataChange then
        // drives the listener to fetch state and the user data point.
        couldItems.clear();
		couldItems.addAll(mHistroyDataList);
        historyDataView.notifyCloudChanged(couldItems);
        notifyDataChange();
		
	}
	
	@Override
	public void onDestroy() {
		notifyListener = null;
		// Shader cleanup is skipped if initView never created the renderer.
		if(myRender != null) myRender.destroyShaders();	
		super.onDestroy();
	}

	private void initView() {
		glSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);
		myRender = new MyRender(glSurfaceView);
		glSurfaceView.setRenderer(myRender);
		
		mTitleBar = (RightIconTitleBar) findViewById(R.id.title_bar);
		// Default title, used when the endpoint is unknown or its alias is null or blank.
		String name = "摄像头";
		EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
		if(EPSummary != null) {
			name = EPSummary.mSummary.getEpStatus().getAlias();
			if(name == null || name.trim().length() == 0) {
				name = "摄像头";
			}
		}
		mTitleBar.setTitleMessage(name);
		mTitleBar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
				// The linkage query runs each time the popup opens. Its answer reaches
				// onAnonymityLinkageUPdate, which updates the switch that createWindow builds.
				PopupWindow w = createWindow();
				queryEndpointAnonymityLinkageList(mEpId, REPORT_VIDEO_DP_ID);
				// Offsets are converted from dp, so the popup sits at the same visual place on any
				// screen density.
				w.showAsDropDown(findViewById(R.id.action_more), dp2px(-90), dp2px(-16));
			}
			
		});
		mTitleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.monitor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cameraId stays empty until onDpDateUpdate has parsed a "sign" value, so live
				// view cannot start before that.
				if (TextUtils.isEmpty(cameraId)) {
					Toast.makeText(CameraActivity.this, "无法获取摄像头的ID",
							Toast.LENGTH_SHORT).show();
				} else {

					final Intent intent = new Intent(CameraActivity.this,
							CameraPlayActivity.class);
					intent.putExtra("ep_id", cameraId);
					intent.putExtra("user-name", userName);
					intent.putExtra("user-pwd", pwd);
					startActivity(intent);
				}

			}
		});

	}
	
	private PopupWindow createWindow() {
		final View v = LayoutInflater.from(this).inflate(R.layout.ep_alert, null);
		final PopupWindow w = new PopupWindow(this);
		v.findViewById(R.id.ep_alert_msg_log).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});
		v.findViewById(R.id.ep_alert_battery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(CameraActivity.this).getEPointByEpId(mEpId);
				if(EPSummary != null) {
					// Uses request code 1. The new name comes back in onActivityResult under
					// "ep-name".
					AddEndPointActivity.startModifyEndpointActivity(CameraActivity.this, mAppId, mEpId, EPSummary.mSummary.getEpStatus().getAlias(), 1);
				}
				w.dismiss();
			}
		});
		v.findViewById(R.id.ep_alert_switch_layout1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toastShow("功能开发中");
				w.dismiss();
			}
		});
		
		msgSwitchBtn = (Button) v.findViewById(R.id.ep_alert_switch_msg);
		msgSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The linkage id is read before the flag flips. Turning the switch off deletes
				// that one linkage. Turning it on creates a new linkage on data point 3 with the
				// condition file_trigger = true, using the same text as title and message.
				int linkageId = getLinkageId(REPORT_VIDEO_DP_ID);
				if(flag) {
					flag = false;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
					List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
					linkageIdList.add(new LinkageId(linkageId));
					deleteAnonymityAlertModeLinkage(linkageIdList, REPORT_VIDEO_DP_ID);
				} else {
					flag = true;
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("file_trigger", true);
					createAnonymityAlertModeLinkage(mAppId, mEpId, REPORT_VIDEO_DP_ID, 
							"您有新的视频可以下载", dataMap, "=", "您有新的视频可以下载");
				}
			}
		});
		
		w.setContentView(v);
		w.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		w.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// A transparent background combined with outside touch lets a tap outside the popup
		// dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		w.setBackgroundDrawable(dw);
		w.setFocusable(true);
		w.setTouchable(true);
		w.setOutsideTouchable(true);
		return w;
	}
	
	/**
	 * Rounds to the nearest pixel for positive values. For example, 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, which casts to 5.
	 */
	private int dp2px(float dpValue) {
	    final float scale = getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Searches each map of the cached linkage list for the key "anonymity_linkage:<epId>:3". The
	 * first hit turns the switch on and stops the loop, so the switch ends off only when no map
	 * holds the key or the list is empty.
	 */
	private void setNoticSwitchState() {
		List<Map<String, Integer>> linkageIdList = LinkageData.getInstance().getLinkageIdList();
		if (linkageIdList.size() != 0) {
			for (Map<String, Integer> tmpMap : linkageIdList) {
				if (tmpMap.containsKey("anonymity_linkage:" + mEpId + ":" + REPORT_VIDEO_DP_ID)) {
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_on);
					flag = true;
					break;
				} else {
					msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
					flag = false;
				}
			}
		} else {
			msgSwitchBtn.setBackgroundResource(R.drawable.mode_create_sw_off);
			flag = false;
		}
	}
	
	/**
	 * Created on the thread that builds the activity. Linkage updates from the listener are
	 * therefore moved onto that thread before the button is touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setNoticSwitchState();
		}
	};
	
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// Each refresh reloads endpoint state and requests the latest value of data point
				// 1.
				getEpState();
				queryDPLastData(USER_DP_ID);

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				
			}
			
			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
				if (map != null) {
					// A "sign" key on any data point updates the credentials, because dpId is not
					// checked.
					if (map.get("sign") != null) {
						// sign is "cameraId/userName[/password]"
						String[] arrays = String.valueOf(map.get("sign")).split("/");
						// For example, "cam01/admin" sets cameraId to "cam01" and userName to
						// "admin" and leaves pwd unchanged. A four-segment sign also leaves pwd
						// unchanged. An empty sign splits into one empty segment, so cameraId
						// becomes empty.
						if(arrays.length != 0) {
							cameraId = arrays[0];
							if(arrays.length > 1) {
								userName = arrays[1];
							}
							if(arrays.length == 3) {
								pwd = arrays[2];
							}
						}
					}
				}
			}
			
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
				// The view keeps a reference to couldItems, so the list is refilled in place
				// rather than replaced.
				couldItems.clear();
				couldItems.addAll(mHistroyDataList);
		        historyDataView.notifyCloudChanged(couldItems);
			}
			@Override
			public void onAnonymityLinkageUPdate() {
				// Posted rather than called directly, so setNoticSwitchState runs on mHandler's
				// thread.
				mHandler.sendMessage(mHandler.obtainMessage());
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
				// Called when downloadDpFileDpName completes. It records the local path and marks
				// the item as downloaded.
				downLoadFinished(item, filePath, fileName);
			}
		};
	}
	
	private void delete(HistroyData item) {
    	File file;
    	// Data point 3 maps to the video directory, and every other data point is treated as a
    	// picture.
    	if (item.getDpId() == REPORT_VIDEO_DP_ID) {
    		file = new File(VIDEOLIST_FILE_PATH + item.getFilePath());
		} else {
			file = new File(PICTURELIST_FILE_PATH + item.getFilePath());
		}
    	if (file.exists()) {
			file.delete();
		}
    	// After the file and its database row are removed, the item and the cloud entry with the
    	// same name are reset to state 0 with an empty path. The cloud tab then shows the item as
    	// not downloaded.
    	CameraHelper.delete(item, this);
    	item.setFilePath("");
    	item.setState(0);
    	for (HistroyData cloud : couldItems) {
    		if (cloud.getData().getName().equals(item.getData().getName())) {
    			cloud.setFilePath("");
    			cloud.setState(0);
        		break;
    		}
    	}
    	historyDataView.notifyLocalChanged();
	}
	
	private void play(HistroyData item) {
    	if (item.getDpId() == REPORT_VIDEO_DP_ID) {
    		File file = new File(VIDEOLIST_FILE_PATH + item.getFilePath());
    		if (!file.exists()) {
    			Toast.makeText(CameraActivity.this, "下载目录不存在此视频文件！", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// The extension is taken from the last dot and matched case-insensitively. For
    		// example, "clip.H264" yields ".H264", which selects the H.264 player.
    		String prefix = item.getFilePath().substring(item.getFilePath().lastIndexOf("."));
    		if (prefix.equalsIgnoreCase(VIDEO_TYPE_H264)) {
    			// H.264 files go to the in-app player with the path as the Uri. The .avi branch
    			// hands the file to any external video viewer.
    			Intent intent = new Intent(CameraActivity.this, CameraH264PlayerActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			Uri uri = Uri.parse(VIDEOLIST_FILE_PATH + item.getFilePath());
    			intent.setData(uri);
    			startActivity(intent);
    		} else if (prefix.equalsIgnoreCase(VIDEO_TYPE_AVI)) {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			Uri uri = Uri.fromFile(file);
    			intent.setDataAndType(uri, "video/*");
    			intent.putExtra("oneshot", 0);
    			intent.putExtra("configchange", 0);
    			startActivity(intent);
    		} else {
    			Toast.makeText(CameraActivity.this, "暂不支持播放此格式的视频！", Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		File file = new File(PICTURELIST_FILE_PATH + item.getFilePath());
    		if (!file.exists()) {
    			Toast.makeText(CameraActivity.this, "下载目录不存在此拍照文件！", Toast.LENGTH_SHORT).show();
    		} else {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			Uri uri = Uri.fromFile(file);
    			intent.setDataAndType(uri, "image/*");
    			startActivity(intent);
    		}
			
		}
	}
	
	
	private void download(HistroyData item, View parentView) {
    	if (item.getDpId() == REPORT_VIDEO_DP_ID) {
        	// The target directory is created on first use. If mkdirs fails, the user is asked to
        	// insert an SD card and nothing is downloaded.
        	File file = new File(VIDEOLIST_FILE_PATH);
			if(file.exists()) {
				// Names that contain .avi or .h264 are kept as they are, and others get .avi
				// appended, so "clip01" downloads as "clip01.avi". The picture branch appends .jpg
				// in the same way.
				if (item.getData().getName().contains(VIDEO_TYPE_AVI) || item.getData().getName().contains(VIDEO_TYPE_H264)) {
					downloadDpFileDpName(item, VIDEOLIST_FILE_PATH, item.getData().getName(), parentView);
				} else {
					downloadDpFileDpName(item, VIDEOLIST_FILE_PATH, item.getData().getName() + VIDEO_TYPE_AVI, parentView);
				}
			} else {
				if (file.mkdirs()) {
					if (item.getData().getName().contains(VIDEO_TYPE_AVI) || item.getData().getName().contains(VIDEO_TYPE_H264)) {
						downloadDpFileDpName(item, VIDEOLIST_FILE_PATH, item.getData().getName(), parentView);
					} else {
						downloadDpFileDpName(item, VIDEOLIST_FILE_PATH, item.getData().getName() + VIDEO_TYPE_AVI, parentView);
					}
				} else {
					toastShow("请插入SD卡！");
					return;
				}
			}
		} else {
			File file = new File(PICTURELIST_FILE_PATH);
			if(file.exists()) {
				if (item.getData().getName().contains(PICTURE_TYPE)) {
					downloadDpFileDpName(item, PICTURELIST_FILE_PATH, item.getData().getName(), parentView);
				} else {
					downloadDpFileDpName(item, PICTURELIST_FILE_PATH, item.getData().getName() + PICTURE_TYPE, parentView);
				}
			} else {
				if (file.mkdirs()) {
					if (item.getData().getName().contains(PICTURE_TYPE)) {
						downloadDpFileDpName(item, PICTURELIST_FILE_PATH, item.getData().getName(), parentView);
					} else {
						downloadDpFileDpName(item, PICTURELIST_FILE_PATH, item.getData().getName() + PICTURE_TYPE, parentView);
					}
				} else {
					toastShow("请插入SD卡！");
					return;
				}
			}
		}
	}
	
	private void downLoadFinished(HistroyData item, String filePath, String fileName) {
		String dpFileRelativePath = "";
		if (item.getDpId() == REPORT_VIDEO_DP_ID) {
			// Removes everything up to and including the root directory from filePath. If filePath
			// is VIDEOLIST_FILE_PATH + "a/", the relative part is "a/" and the stored path becomes
			// "a/" + fileName, which play and delete later rejoin with the root.
			dpFileRelativePath = filePath.substring(filePath.indexOf(VIDEOLIST_FILE_PATH) + VIDEOLIST_FILE_PATH.length(), filePath.length());
		} else {
			dpFileRelativePath = filePath.substring(filePath.indexOf(PICTURELIST_FILE_PATH) + PICTURELIST_FILE_PATH.length(), filePath.length());
		}
		item.setFilePath(dpFileRelativePath + fileName);
		// State 1 marks the item as downloaded, and delete resets it to 0.
		item.setState(1);
		CameraHelper.insert(item, this);
		
		historyDataView.notifyCloudChanged(couldItems);
	}

	
	@Override
    public void onBackPressed() {
        // The first back press leaves the history view's delete mode. Only a second press closes
        // the screen.
        if (historyDataView.isDeleteMode()) {
        	historyDataView.setDeleteMode(false);
        } else {
        	finish();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK. The renamed alias from the modify screen then replaces the title.
		if(-1 == resultCode && data != null) {
			mTitleBar.setTitleMessage(data.getStringExtra(EXTRA_EP_NAME));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private final String EXTRA_EP_NAME = "ep-name";
}
