/*
 * Shows the signed-in user's profile (avatar, nickname, sex, account) and lets the user change
 * each item, reading the profile stored in AccountSP first. Avatar and sex changes go through
 * update_user_message, and its success calls query_user_message, which fetches the profile from
 * the server, patches and saves it to AccountSP, then redraws through display_view. The avatar
 * path chains activity results: a camera shot (request 5) or a gallery pick (request 1) goes to
 * cut_photo, and the crop result (request 7) is written to head.png and uploaded. Nickname and
 * mobile are edited in other screens, and on return result code 3 reloads from the server while
 * result code 11 re-reads the stored profile. Leaving this screen hands result code 3 back to its
 * caller.
 */
package com.bridatec.vaneye2.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.UserMessageQueryRequest;
import com.bridatec.usersdk.request.UserMessageUpdateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.PwdModfiyActivity;
import com.bridatec.vaneye2.activity.UpdateMobileActivity;
import com.bridatec.vaneye2.address.AddressesActivity;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.userinfo.widget.UserInfoPhotoPopupWindow;
import com.bridatec.vaneye2.userinfo.widget.UserInfoSexPopupWindow;
import com.bridatec.vaneye2.widget.AlertDeletelDialog;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.user_info_title)
	RightIconTitleBar user_info_title;
	@ViewInject(R.id.icon_layout)
	View icon_layout;
	@ViewInject(R.id.nick_name_layout)
	View nick_name_layout;
	@ViewInject(R.id.sex_layout)
	View sex_layout;
	@ViewInject(R.id.modify_password_layout)
	View modify_password_layout;
	@ViewInject(R.id.address_manage)
	View address_manage;
	@ViewInject(R.id.user_info_icon)
	ImageView user_info_icon;
	@ViewInject(R.id.user_info_nick_name)
	TextView user_info_nick_name;
	@ViewInject(R.id.user_info_sex)
	TextView user_info_sex;
	@ViewInject(R.id.user_info_mobile)
	TextView user_info_mobile;
	
	@ViewInject(R.id.account_tag)
	TextView account_tag;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private UserMessage userMessage;

	@ViewInject(R.id.parent)
	View parent;

	/**
	 * Request code for the crop screen, which onActivityResult matches against requestCode.
	 */
	private static final int RESULT_REQUEST_CODE = 7;
	private static final String SAVE_AVATORNAME = "head.png";

	@ViewInject(R.id.btnUpdateMobile)
	Button btnUpdateMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		ViewUtils.inject(this);
		init();
		add_listener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode --- > " + resultCode + ",requestCode--- > " + requestCode);
		// Checked for any request code; it re-reads the locally stored profile instead of asking
		// the server.
		if (resultCode == 11) {
			try {
				userMessage = AccountSP.getInstance(this).get_user_msg(this);
				display_view();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// RESULT_OK is -1, so the else branch below only sees other codes; result 3 (sent back by
		// the nickname screen) reloads from the server, and its empty content means no toast.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (data != null) {
				Uri originalUri = data.getData();
				// 对得到的图片文件进行裁剪
				cut_photo(originalUri);
			}
		} else if (resultCode == 3) {
			query_user_message("");
		}

		// 如果是调用相机拍照时
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// The camera was told through EXTRA_OUTPUT to write to head.png, so the image is read
			// back by path rather than from data.
			File picture = new File(Environment.getExternalStorageDirectory(), "head.png");
			// 对得到的图片文件进行裁剪
			cut_photo(Uri.fromFile(picture));

		}
		// 裁剪后，数据返回更新UI
		if (resultCode != 0 && requestCode == RESULT_REQUEST_CODE) {
			// 拿到剪切数据
			if (data != null) {
				// The crop screen returns the bitmap inline under "data" because cut_photo set
				// return-data; resultCode != 0 skips a cancelled crop (RESULT_CANCELED is 0).
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// 保存的到文件系统
					saveBitmap(photo);
					// f is set by saveBitmap on the line above, so this order must hold or f would
					// be null.
					FileItem avatar = new FileItem(f.getAbsolutePath());
					update_user_message("", "", "", "", avatar);
				}
			}
		}
	}

	/**
	 * The file most recently written by saveBitmap; it is read right after the save in
	 * onActivityResult.
	 */
	private File f = null;

	/**
	 * Asks the system crop screen for a 1:1 crop scaled to 300x300 pixels and returned inline; the
	 * answer arrives in onActivityResult under RESULT_REQUEST_CODE.
	 */
	public void cut_photo(Uri uri) {
		System.out.println("just for testing !!");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Writes to the same head.png the camera uses, so the cropped image replaces the camera
	 * original; an IOException is only printed, and f still points at the path.
	 */
	public void saveBitmap(Bitmap bitmap) {
		f = new File(Environment.getExternalStorageDirectory(), "head.png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加事件
	 */
	private void add_listener() {
		// The title-bar back button returns result code 3 with this screen's own intent, matching
		// what onKeyDown does for the back key.
		user_info_title.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				setResult(3, getIntent());
				finish();
			}
		});

		icon_layout.setOnClickListener(this);
		nick_name_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		modify_password_layout.setOnClickListener(this);
		btnUpdateMobile.setOnClickListener(this);
		address_manage.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void init() {
		user_info_title.setTitleMessage("个人资料");
		user_info_title.setActionViewInvisible();
		// The default icon shows while loading, for an empty URI and on failure; images are cached
		// in memory and on disk, and RoundedBitmapDisplayer(100) rounds the corners with a
		// 100-pixel radius.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_icon_default)
				.showImageForEmptyUri(R.drawable.user_icon_default).showImageOnFail(R.drawable.user_icon_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();

		try {
			// If the read throws, userMessage stays null and display_view falls back to the stored
			// phone.
			userMessage = AccountSP.getInstance(this).get_user_msg(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		display_view();
	}

	/**
	 * 显示数据
	 */
	private void display_view() {
		// runOnUiThread lets network callbacks call this method; when already on the UI thread it
		// runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (userMessage != null) {
					
					// A blank or missing nickname shows the mobile field instead.
					user_info_nick_name.setText((userMessage.getNick_name() == null || "".equals(userMessage.getNick_name().toString().trim())) ? userMessage
							.getMobile() : userMessage.getNick_name());
					
					// Only "1" shows male; any other value, null included, shows female. The sex
					// popup sends "1" or "2".
					user_info_sex.setText(("1".equals(userMessage.getSex())) ? "男" : "女");
					// Download image to ImageView
					ImageLoader.getInstance().displayImage(userMessage.getAvatar(), user_info_icon, options, animateFirstListener);
					user_info_mobile.setText(userMessage.getMobile());
					
					// The mobile field can hold an email login; for an email the change-mobile
					// button is hidden, and INVISIBLE keeps its layout space.
					if(isEmail(userMessage.getMobile())){		//判断登录类型
						account_tag.setText("邮箱");
						btnUpdateMobile.setVisibility(View.INVISIBLE);
					} else {
						account_tag.setText("手机号码");
						btnUpdateMobile.setVisibility(View.VISIBLE);
					}
					
				} else {
					// With no stored profile, the nickname and mobile views both show the stored
					// phone.
					user_info_nick_name.setText(AccountSP.getInstance(getApplicationContext()).getPhone());
					user_info_mobile.setText(AccountSP.getInstance(getApplicationContext()).getPhone());
				}
			}
		});
	}

	/**
	 * @description 判断是否为邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email){
		Pattern p=null;
        Matcher m=null;
        boolean b=false; 
        // Null or empty input returns false before any pattern is compiled.
        if(email==null || "".equals(email)) return false;
        p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 验证邮箱
        m = p.matcher(email);
        b = m.matches();
        return b;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_layout:
			showPhotoPopupWindow();
			break;
		case R.id.nick_name_layout:
			Intent intent = new Intent(UserInfoActivity.this, UserInfoUpdateNickActivity.class);
			// Request code 3; the nickname screen answers with result code 3 on success, which
			// triggers the server reload in onActivityResult.
			startActivityForResult(intent, 3);
			break;
		case R.id.sex_layout:
			showSexPopupWindow();
			break;

		case R.id.btnUpdateMobile:
			new AlertDeletelDialog(UserInfoActivity.this).setUpdateMobileMode().show(new AlertDeletelDialog.onOkClickLinerser() {
				@Override
				public void onOkClick() {
					// Reuses this activity's own intent, pointed at UpdateMobileActivity, under
					// request code 11; onActivityResult re-reads the stored profile when the
					// result code is 11.
					Intent intent2 = getIntent();
					intent2.setClass(UserInfoActivity.this, UpdateMobileActivity.class);
					startActivityForResult(intent2, 11);
				}

				@Override
				public void onCancelClick() {
				}
			});
			break;
		case R.id.modify_password_layout:
			Intent intent1 = new Intent(UserInfoActivity.this, PwdModfiyActivity.class);
			startActivity(intent1);
			break;

		case R.id.address_manage:
			Intent intent2 = new Intent(UserInfoActivity.this, AddressesActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	// 修改用户性别
	UserInfoSexPopupWindow userInfoSexPopupWindow;

	private void showSexPopupWindow() {
		// The popup is built once and reused; each choice closes it and sends only the sex, with
		// empty strings for the other fields and a null avatar.
		if (userInfoSexPopupWindow == null) {
			userInfoSexPopupWindow = new UserInfoSexPopupWindow(UserInfoActivity.this, new UserInfoSexPopupWindow.OnSexCallBack() {

				@Override
				public void onSexMale() {
					dismissSexPopupWindow();
					update_user_message("", "", "", "1", null);
				}

				@Override
				public void onSexFemale() {
					dismissSexPopupWindow();
					update_user_message("", "", "", "2", null);
				}
			});
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				userInfoSexPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
		});

	}

	private void dismissSexPopupWindow() {
		if (userInfoSexPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					userInfoSexPopupWindow.dismiss();
				}
			});
		}
	}

	UserInfoPhotoPopupWindow userInfoPhotoPopupWindow;

	private void showPhotoPopupWindow() {
		if (userInfoPhotoPopupWindow == null) {
			userInfoPhotoPopupWindow = new UserInfoPhotoPopupWindow(UserInfoActivity.this, new UserInfoPhotoPopupWindow.OnPhotoCallBack() {

				@Override
				public void onTakePhoto() {
					// 首先保证一定有sd卡
					dismissPhotoPopupWindow();
					// Capture starts only when external storage is mounted; the photo itself goes
					// to head.png, which request 5 reads back.
					if (initImageFile()) {
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.png")));
						startActivityForResult(intentFromCapture, 5);
					}
				}

				@Override
				public void onSelectPhoto() {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					// The gallery returns the chosen image's URI in data, which onActivityResult
					// sends to cut_photo for request 1.
					startActivityForResult(intent, 1);
					dismissPhotoPopupWindow();
				}
			});
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				userInfoPhotoPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
		});

	}

	private File imageFile;

	/**
	 * 确定文件的存在
	 */
	private boolean initImageFile() {
		if (hasSDCard()) {
			// The file name uses the current time in milliseconds; a creation failure is only
			// printed, so the return value depends only on the mount state.
			String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";

			imageFile = new File(imagePath);

			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		} else {

			return false;
		}
	}

	/**
	 * 判断是否有sdcard
	 */
	private boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means the storage is present with read and write access.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private void dismissPhotoPopupWindow() {
		if (userInfoPhotoPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					userInfoPhotoPopupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Callers pass empty strings and a null avatar for fields they are not changing; the loading
	 * dialog opened on start stays up on success until query_user_message dismisses it.
	 */
	private void update_user_message(String nick_name, String mobile, String email, String sex, FileItem avatar) {
		new UserMessageUpdateRequest(getToken(), nick_name, mobile, email, sex, avatar, new UserMessageUpdateRequest.onUserMessageUpdateRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("修改失败，请重试");
			}

			@Override
			public void onUserMessageUpdateSuccess(String msg) {
				query_user_message("修改成功");
			}
		}).build();
	}

	/**
	 * 更新用户信息
	 */
	protected void query_user_message(final String content) {
		//刷新用户信息
		new UserMessageQueryRequest(AccountSP.getInstance(this).getToken(), new UserMessageQueryRequest.onUserMessageQueryRequestListener() {

			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				// Both failure paths dismiss the dialog left open by an update and toast content,
				// even when it is empty.
				dismissLoadingDialog();
				toastShow(content);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow(content);
			}

			@Override
			public void onUserMessageQuerySuccess(UserMessage userMessage) {
				System.out.println("------> " + userMessage);
				// Empty content, as used by the result-code-3 reload, suppresses the toast.
				if (!"".equals(content)) {
					toastShow(content);
				}
				dismissLoadingDialog();
				// The same object is kept and then modified below, so the field sees the patched
				// mobile and nickname.
				UserInfoActivity.this.userMessage = userMessage;
				
				
				try{
					// The server's mobile is overwritten with the stored phone, and a null or
					// empty nickname is filled with it; the result is saved so init and the
					// nickname screen read it later.
					userMessage.setMobile(AccountSP.getInstance(getApplicationContext()).getPhone());
					if(userMessage == null || TextUtils.isEmpty(userMessage.getNick_name())){
						userMessage.setNick_name(AccountSP.getInstance(getApplicationContext()).getPhone());
					}
					AccountSP.getInstance(UserInfoActivity.this).save_user_msg(UserInfoActivity.this, userMessage);
				} catch (Exception e){
					e.printStackTrace();
				}
				
				display_view();

			}
		}).build();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets result 3 and finishes, then still passes the key to super.
			setResult(3, getIntent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
