/*
 * Base activity that gives subclasses helpers, callable from any thread, for toasts, a replaceable
 * progress dialog, a pop-window progress view, a loading spinner and a multi-stage upgrade dialog,
 * plus accessors for account values kept through AccountSP. Each UI helper, except
 * dismissProgressDialog, first checks that the activity is not finishing and then moves its work
 * onto the UI thread with runOnUiThread. Each kind of dialog lives in one field that a new show
 * call dismisses and replaces, so at most one of each kind is referenced at a time. The upgrade
 * dialog also shares mainHandler, whose delayed MSG_TIMEOUT_DISMISS message closes it on timeout.
 * The methods that open a new upgrade dialog, and dismissUpgradeDialog, remove any pending message
 * first.
 */
package com.bridatec.vaneye2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.MyLoadingDialog;
import com.bridatec.vaneye2.widget.MyPopWindowDialog;
import com.bridatec.vaneye2.widget.MyProgressDialog;
import com.bridatec.vaneye2.widget.UpgradeDialog;
import com.bridatec.vaneye2.widget.UpgradeDialog.onConfirmClickLinerser;
import com.bridatec.vaneye2.widget.UpgradeDialog.onResultClickLinerser;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Filled from getResources() in onCreate, so it stays null until a subclass has called
	 * super.onCreate.
	 */
	protected Resources res;

	/**
	 * Created, replaced and cleared only inside runOnUiThread runnables, so only the UI thread
	 * touches it.
	 */
	private MyProgressDialog progressDialog = null;
	private MyPopWindowDialog mPopWindowDialog = null;
	private static final int MSG_TIMEOUT_DISMISS = 0x11;
	/**
	 * Default passed to MyProgressDialog.showWithTimeout by the one-argument overload; its unit is
	 * decided by that class.
	 */
	private static final int TIME_OUT = 60;
	private UpgradeDialog upgradeDialog;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts. It
	 * acts only on MSG_TIMEOUT_DISMISS and only while an upgrade dialog is referenced, then clears
	 * the field so the next call builds a fresh dialog.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (upgradeDialog != null) {
				if (MSG_TIMEOUT_DISMISS == msg.what) {
					upgradeDialog.dissDialogAtTimeout();
					upgradeDialog = null;
				}
			}
		}

	};

	/**
	 * Walks every NetworkInfo and returns as soon as one reports CONNECTED.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getSystemService can return null, so the lookup is guarded before networks are read.
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

				State state = null;
				for (int i = 0; i < networkInfos.length; i++) {
					state = networkInfos[i].getState();
					if (State.CONNECTED == state) {
						return;
					}
				}
			}
		}
	};
	/**
	 * Set true when showLoadingDialog shows a new spinner and false when dismissLoadingDialog
	 * clears it; subclasses can read it.
	 */
	protected boolean isDialogShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, so subclasses must call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);

		res = getResources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay together.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 保存账号密码
	 * 
	 * @param pwd
	 */
	public void savePwd(String pwd) {
		// The account helpers each fetch the AccountSP instance for this context and pass one
		// value through; nothing is cached here, so each getter returns what AccountSP holds at
		// call time.
		AccountSP.getInstance(this).putPassword(pwd);
	}

	public String getPwd() {
		return AccountSP.getInstance(this).getPassword();
	}

	public void saveAccount(String userName) {
		AccountSP.getInstance(this).putPhone(userName);
	}

	public String getAccount() {
		return AccountSP.getInstance(this).getPhone();
	}

	public void saveToken(String token) {
		AccountSP.getInstance(this).putToken(token);
	}

	public void saveExpiredTime(long time) {
		AccountSP.getInstance(this).putExpired(time);
	}

	public long getExpiredTime() {
		return AccountSP.getInstance(this).getExpired();
	}

	public String getToken() {
		return AccountSP.getInstance(this).getToken();
	}

	/**
	 * Used as the guard in the UI helpers, so no new toast or dialog is started for an activity
	 * that is finishing.
	 */
	private boolean isActivityFinished() {
		return this == null || this.isFinishing();
	}

	/**
	 * 加载中的小菊花对话框
	 */
	private MyLoadingDialog loadingDialog;

	/**
	 * Toast.makeText needs a looper thread; runOnUiThread runs the block at once on the UI thread
	 * and posts it from any other thread.
	 */
	public void toastShow(final String content) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(BaseFragmentActivity.this, content, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	protected void toastShow(final String code, final String msg) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Example: code "404" and msg "Not found" show as "Not found(404)".
					Toast.makeText(BaseFragmentActivity.this, msg + "(" + code + ")", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	protected void toastBackgroundShow(final String content, final int backIconId) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
					LinearLayout toastView = (LinearLayout) toast.getView();
					// Toast.getView can return null, so the background is applied only when a view
					// exists; the toast is shown either way.
					if (toastView != null) {
						toastView.setBackgroundResource(backIconId);
					}
					toast.show();
				}
			});
		}
	}

	/**
	 * Has no finishing check, so the dialog can still be dismissed and released while the activity
	 * is closing.
	 */
	protected void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	protected void showProgressWithTimeout(final String content) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The previous dialog is dismissed first, so only one progress dialog is on
					// screen and the field always holds the visible one.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new MyProgressDialog(BaseFragmentActivity.this);
					// This overload makes the dialog non-cancellable and uses TIME_OUT.
					progressDialog.setCancelable(false);
					progressDialog.showWithTimeout(content, TIME_OUT);
				}
			});
		}
	}

	/**
	 * Same as the one-argument overload but with a caller-chosen timeout.
	 */
	protected void showProgressWithTimeout(final String content, final int timeOut) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new MyProgressDialog(BaseFragmentActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.showWithTimeout(content, timeOut);
				}
			});
		}
	}

	/**
	 * Same again, with cancelability also chosen by the caller.
	 */
	protected void showProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new MyProgressDialog(BaseFragmentActivity.this);
					progressDialog.setCancelable(cancelable);
					progressDialog.showWithTimeout(content, timeOut);
				}
			});
		}
	}

	protected void showTimingProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new MyProgressDialog(BaseFragmentActivity.this);
					progressDialog.setCancelable(cancelable);
					// Differs from showProgressWithTimeout only by the false third argument, whose
					// effect is decided by MyProgressDialog.
					progressDialog.showWithTimeout(content, timeOut, false);
				}
			});
		}
	}

	protected void setProgressDialogCurrentProgress(final String progressText) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Null check makes progress updates a no-op before a dialog is shown or after
					// it is dismissed.
					if (null != progressDialog) {
						progressDialog.setCurrentProgress(progressText);
					}
				}
			});
		}
	}

	protected void showUpgradeDialog(final String title, final String prompt, final onConfirmClickLinerser listener) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked again inside the runnable because the activity can start finishing
					// between posting and running.
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					// Removing the pending timeout before replacing the dialog stops a timer
					// started for an earlier progress prompt from closing this new one.
					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).selectShow(listener);
				}
			});
		}
	}

	protected void showUpgradeDialogWithIcon(final String title, final String prompt, final int iconId, final onConfirmClickLinerser listener) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setPromptIcon(iconId).selectShow(listener);
				}
			});
		}
	}

	protected void showUpgradeDialogWithIcon(final String title, final String prompt, final int iconId, final onConfirmClickLinerser listener,
			final boolean dissDialog, final int background) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					// dissDialog and background are forwarded unchanged to UpgradeDialog before
					// selectShow displays it with the listener.
					upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setPromptIcon(iconId).setDissDialog(dissDialog).setRightBtnBackGround(background).selectShow(listener);
				}
			});
		}
	}

	public void showDormancyUpgradeDialog(final String title, final String prompt, final onConfirmClickLinerser listener) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					// Uses the dormancy setters and dormancyPromptShow instead of the confirm
					// setters and selectShow.
					upgradeDialog.setDormancyTitle(title).setDormancyPrompt(prompt).dormancyPromptShow(listener);
				}
			});
		}
	}

	/**
	 * 带标题，带升级描述
	 * 
	 * @param title
	 * @param prompt
	 * @param descDetail
	 * @param listener
	 */
	public void showUpgradeDialog(final String title, final String prompt, final String descDetail, final onConfirmClickLinerser listener) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					// Example: "Fix A\nFix B" splits on "\n" into two entries, "Fix A" and "Fix
					// B", each passed to setUpgradeDesc; an empty or null text skips the
					// description.
					if (!TextUtils.isEmpty(descDetail)) {
						if (descDetail.split("\n").length > 0 || descDetail.split("\r\n").length > 0) {
							String[] descArray = descDetail.split("\n");
							// Splitting on "\n" gives an empty array for text made only of
							// newlines, so the "\r\n" split is tried then.
							if (descArray == null || descArray.length <= 0) {
								descArray = descDetail.split("\r\n");
							}
							upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
							upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setUpgradeDesc(descArray).selectShow(listener);
						} else {
							upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
							upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setUpgradeDesc(new String[] { descDetail }).selectShow(listener);
						}
					} else {
						upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
						upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).selectShow(listener);
					}
				}
			});
		}
	}

	/**
	 * 带标题，带升级描述
	 * 
	 * @param title
	 * @param prompt
	 * @param descDetail
	 * @param listener
	 */
	public void showUpgradeDialog(final String title, final String prompt, final String descDetail, final onConfirmClickLinerser listener, final boolean dissDialog) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}

					// Same description handling as the four-argument overload, with dissDialog
					// also forwarded in every branch.
					if (!TextUtils.isEmpty(descDetail)) {
						if (descDetail.split("\n").length > 0 || descDetail.split("\r\n").length > 0) {
							String[] descArray = descDetail.split("\n");
							if (descArray == null || descArray.length <= 0) {
								descArray = descDetail.split("\r\n");
							}
							upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
							upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setUpgradeDesc(descArray).setDissDialog(dissDialog).selectShow(listener);
						} else {
							upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
							upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setUpgradeDesc(new String[] { descDetail }).setDissDialog(dissDialog).selectShow(listener);
						}
					} else {
						upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
						upgradeDialog.setConfirmTitle(title).setConfirmPrompt(prompt).setDissDialog(dissDialog).selectShow(listener);
					}
				}
			});
		}
	}

	protected void setUpgradeProgressPrompt(final String progressPrompt) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					// An empty prompt is ignored, leaving any current dialog as it is.
					if (TextUtils.isEmpty(progressPrompt)) {
						return;
					}

					// Reuses the current upgrade dialog so the prompt switches in place; a dialog
					// is created only when none is referenced.
					if (null == upgradeDialog) {
						upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					}
					upgradeDialog.setUpgradeProgressPrompt(progressPrompt, new onConfirmClickLinerser() {
						@Override
						public void onOkClick() {
						}

						@Override
						public void onCancelClick() {
							// The timer is removed before the reference is dropped so the handler
							// cannot act on a cancelled dialog.
							mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
							cancelUpgradeDialog();
						}
					});
				}
			});
		}
	}

	public void setUpgradeProgressPrompt(final String progressPrompt, final int timeout) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					if (TextUtils.isEmpty(progressPrompt)) {
						return;
					}

					if (null == upgradeDialog) {
						upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					}
					upgradeDialog.setUpgradeProgressPrompt(progressPrompt, new onConfirmClickLinerser() {
						@Override
						public void onOkClick() {
						}

						@Override
						public void onCancelClick() {
							mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
							cancelUpgradeDialog();
						}
					});
					// Removing then sending keeps at most one timer; sendMessageDelayed takes
					// milliseconds, so a timeout of 30000 closes the dialog after 30 seconds
					// unless it is replaced or dismissed first.
					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_TIMEOUT_DISMISS), timeout);
				}
			});
		}
	}

	protected void upgradeResultShow(final String resultPrompt) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					if (TextUtils.isEmpty(resultPrompt)) {
						return;
					}

					// A result can follow a progress prompt on the same dialog; one is created
					// only when none is referenced.
					if (null == upgradeDialog) {
						upgradeDialog = new UpgradeDialog(BaseFragmentActivity.this);
					}
					upgradeDialog.resultShow(resultPrompt, new onResultClickLinerser() {

						@Override
						public void onResultClick() {
							// Clearing the field on the result click makes the next upgrade call
							// build a new dialog.
							upgradeDialog = null;
						}
					});
				}
			});
		}
	}

	public void dismissUpgradeDialog() {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					// The timer is removed first so a later timeout cannot act after this
					// dismissal.
					mainHandler.removeMessages(MSG_TIMEOUT_DISMISS);
					if (upgradeDialog != null) {
						upgradeDialog.dissDialog();
						upgradeDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Only clears the field; it neither calls dissDialog nor removes the timeout message, which is
	 * why the cancel listeners remove the message before calling it.
	 */
	public void cancelUpgradeDialog() {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (BaseFragmentActivity.this == null || BaseFragmentActivity.this.isFinishing()) {
						return;
					}

					if (upgradeDialog != null) {
						upgradeDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Any current pop window is dismissed first; a new MyPopWindowDialog is then built for
	 * parentView, with no separate show call made here.
	 */
	protected void showPopWindowDialog(final View parentView) {

		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mPopWindowDialog != null) {
						mPopWindowDialog.dismissPopWindowDialog();
						mPopWindowDialog = null;
					}
					mPopWindowDialog = new MyPopWindowDialog(BaseFragmentActivity.this, parentView);
				}
			});
		}
	}

	protected void dismissPopWindowDialog() {

		// The field is cleared after dismissal, so later progress updates are ignored until a new
		// pop window is shown.
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mPopWindowDialog != null) {
						mPopWindowDialog.dismissPopWindowDialog();
						mPopWindowDialog = null;
					}
				}
			});
		}
	}

	protected void setPopWindowCurrentProgress(final int currentProgress, final int total) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (null != mPopWindowDialog) {
						// currentProgress and total are forwarded unchanged; with no pop window
						// the update is dropped.
						mPopWindowDialog.setCurrentProgress(currentProgress, total);
					}
				}
			});
		}
	}

	protected void showLoadingDialog() {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A spinner that is still showing is left alone; one that exists but no longer
					// shows is dismissed and replaced.
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						loadingDialog = new MyLoadingDialog(BaseFragmentActivity.this);
						loadingDialog.show();
						isDialogShowing = true;
					}
				}
			});
		}
	}

	protected void dismissLoadingDialog() {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// isDialogShowing is reset only when a spinner was referenced.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
						isDialogShowing = false;
					}
				}
			});
		}
	}

	protected void setLoadingDesc(final int desc) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The int is passed straight to MyLoadingDialog; with no spinner the call does
					// nothing.
					if (loadingDialog != null) {
						loadingDialog.setLoadingDesc(desc);
					}
				}
			});
		}
	}

	protected void setLoadingImage(final int image) {
		if (!isActivityFinished()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The int is passed straight to MyLoadingDialog; with no spinner the call does
					// nothing.
					if (loadingDialog != null) {
						loadingDialog.setLoadingImage(image);
					}
				}
			});
		}
	}

}
