/*
 * Drives one screen that handles three flows, picked by the "rountActivit" intent extra: phone
 * registration ("register"), email registration ("email") and password reset ("forget"). onCreate
 * binds the views and applies one of two skins, chosen by VaneyeApp.AppName. It then adjusts the
 * title, the button text and the agreement row for the chosen mode, and wires every listener. Each
 * edit and each agreement tick calls canClick, which is the only place that enables the submit
 * button. The code button sends a MsgAuthRequest and starts a Timer countdown whose start second
 * is kept in VaneyeApp.msgStime, so reopening the screen resumes it. The submit button validates
 * in a fixed order, then sends a RegisterRequest or a PasswordResetRequest.
 */
package com.bridatec.vaneye2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.MsgAuthRequest;
import com.bridatec.usersdk.request.PasswordResetRequest;
import com.bridatec.usersdk.request.RegisterRequest;
import com.bridatec.usersdk.request.SendEmailRequest;
import com.bridatec.usersdk.util.LogUtil;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * toastShow, showLoadingDialog, dismissLoadingDialog, sendExitBroadcast and res are not declared
 * here, so they are inherited through ImageLoadBaseActivity.
 */
public class RegisterActivity extends ImageLoadBaseActivity {
    private static final String TAG = "Register";
    private EditText etPhone;
    private EditText etAuth;
    private EditText etPassd;
    private EditText etComfirm;
    /**
     * Declared as a TextView but used as the submit button. initEdt disables it, and canClick
     * decides whether it is enabled after that.
     */
    private TextView btnOk;
    private Button btnAuth;
    private LinearLayout llProtocol;
    /**
     * Bound only in initVane, so it stays null in the app_KL build. Every read of it first checks
     * VaneyeApp.AppName.
     */
    private CheckBox registration_protocol_btn;
    private TextView registration_protocol_text;
    private LinearLayout register_bg;
    private ImageView btnPasswordVisible;
    private ImageView btnPasswordConfirmVisible;

    /**
     * Non-null only while a countdown runs. The timer task sets it to null when the count reaches
     * zero, and onDestroy cancels it if it is still running.
     */
    private Timer authTimer;
    /**
     * Remaining countdown seconds shown on btnAuth. onCreate may start it below 60 when a
     * countdown is resumed, and it is reset to 60 when a countdown ends.
     */
    private int seconds = 60;
    /**
     * Mode string, replaced in onCreate by the intent extra. All later branching compares it with
     * the literals "register", "email" and "forget".
     */
    private String action = "register";

    /**
     * Checkbox, text and row are bound only in initKL, so they stay null in the other build.
     */
    private CheckBox registration_protocol_kl_btn;
    private TextView registration_protocol_kl_text;
    private LinearLayout klProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        etPhone = (EditText) findViewById(R.id.phone);
        etAuth = (EditText) findViewById(R.id.authcode);
        etPassd = (EditText) findViewById(R.id.password);
        etComfirm = (EditText) findViewById(R.id.comfirm);
        btnOk = (TextView) findViewById(R.id.ok);
        btnAuth = (Button) findViewById(R.id.get_authcode);
        register_bg = (LinearLayout) findViewById(R.id.register_bg);
        btnPasswordVisible = (ImageView) findViewById(R.id.btnPasswordVisible);
        btnPasswordConfirmVisible = (ImageView) findViewById(R.id.btnPasswordConfirmVisible);

        // Clearing the text fires the phone TextWatcher, so canClick runs again and disables the
        // submit button.
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPhone.setText("");
            }
        });

        // This must run before the mode block below, because that block uses klProtocol or
        // llProtocol, and only the matching init method looks that row up.
        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
            initKL();
        } else {
            initVane();
        }

        // The key string must match the one the caller puts into the extras, spelling included.
        action = getIntent().getExtras().getString("rountActivit");
        if (action.equals("forget")) {
            TextView mTitle = (TextView) findViewById(R.id.title);
            mTitle.setText("忘记密码");
            btnOk.setText("重置密码");
            if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
                klProtocol.setVisibility(View.GONE);
                btnOk.setText("完成");
            } else {
                // INVISIBLE keeps the row's space in the layout, while the app_KL branch uses GONE
                // and collapses it.
                llProtocol.setVisibility(View.INVISIBLE);
            }
            // Prefills the account handed over by the caller and moves the cursor to its end.
            // setText also triggers canClick.
            String account = getIntent().getExtras().getString("account", "");
            if (!TextUtils.isEmpty(account)) {
                etPhone.setText(account);
                CUtil.setCursorLast(etPhone);
            }
        } else if (action.equals("register")) {
            TextView mTitle = (TextView) findViewById(R.id.title);
            mTitle.setText("手机注册");
            btnOk.setText("注册");
            if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
                TextView mTitle_key = (TextView) findViewById(R.id.title);
                mTitle_key.setText("注册");
                klProtocol.setVisibility(View.VISIBLE);
            } else {
                llProtocol.setVisibility(View.VISIBLE);
            }

        } else if (action.equals("email")) {
            TextView mTitle = (TextView) findViewById(R.id.title);
            mTitle.setText("邮箱注册");
            // Hides the verification-code row. canClick and the submit handler both skip the code
            // check when action is "email", so an empty code field does not block submission.
            findViewById(R.id.rlPhoneCheckcode).setVisibility(View.GONE);
            llProtocol.setVisibility(View.VISIBLE);
            etPhone.setHint("邮箱地址");
            etPhone.setMaxLines(100);
            // Plain text input so the field can take an email address instead of a phone number.
            etPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Listeners are wired only after the mode is set, because canClick and the submit handler
        // read action when they fire.
        initEdt();
        initRegisterView();
        initBackView();
        initAuthView();
        showPassword();
        // msgStime holds the epoch second of the last successful code send. For example, a send at
        // second 1000 and a reopen at second 1025 give 60 - 25 = 35, which lies inside (0, 60), so
        // the countdown resumes from 35. When msgStime is 0 the difference is huge and seconds
        // goes negative, so the else branch resets it.
        seconds = 60 - (int) (System.currentTimeMillis() / 1000 - VaneyeApp.msgStime);
        LogUtil.e("", "===时间==================" + seconds);
        if (seconds < 60 && seconds > 0) {
            showForbidenClickTime();
        } else {
            // A window that has expired, or one exactly 60 seconds old, restores the full count
            // and clears the stored send time.
            seconds = 60;
            VaneyeApp.msgStime = 0;
        }

    }

    private void initKL() {
        // Caps the phone field at 11 characters, the length the phone pattern in initAuthView
        // requires.
        etPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        klProtocol = (LinearLayout) findViewById(R.id.klProtocol);
        register_bg.setBackgroundResource(R.drawable.kl_login_bg);
        btnAuth.setTextColor(getResources().getColor(R.color.color_cC3151C));
        btnOk.setBackgroundResource(R.drawable.register_kl_btn);
        btnPasswordConfirmVisible.setImageResource(R.drawable.kl_pwd_gone_img);
        btnPasswordVisible.setImageResource(R.drawable.kl_pwd_gone_img);

        registration_protocol_kl_btn = (CheckBox) findViewById(R.id.registration_protocol_kl_btn);
        registration_protocol_kl_text = (TextView) findViewById(R.id.registration_protocol_kl_text);

        // The first seven characters are the lead-in phrase. Everything after them names the terms
        // and the privacy policy, and only that part gets the white underline spans.
        String str = "我已阅读并同意使用条款和隐私政策";
        SpannableString protocolStr = new SpannableString(str);
        protocolStr.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 7, str.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolStr.setSpan(new UnderlineSpan(), 7, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        registration_protocol_kl_text.setText(protocolStr);
        // Tapping the text opens RegisterProtocolActivity. Ticking is done only through the
        // separate checkbox.
        registration_protocol_kl_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, RegisterProtocolActivity.class);
                startActivity(intent);

            }
        });

        // Each tick or untick reruns canClick, so the agreement state gates the submit button.
        registration_protocol_kl_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                canClick();
            }
        });
    }

    /**
     * Same agreement text and listeners as initKL, but without the phone length filter or the skin
     * resources.
     */
    private void initVane() {
        llProtocol = (LinearLayout) findViewById(R.id.llProtocol);
        registration_protocol_btn = (CheckBox) findViewById(R.id.registration_protocol_btn);
        registration_protocol_text = (TextView) findViewById(R.id.registration_protocol_text);

        String str = "我已阅读并同意使用条款和隐私政策";
        SpannableString protocolStr = new SpannableString(str);
        protocolStr.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 7, str.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolStr.setSpan(new UnderlineSpan(), 7, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        registration_protocol_text.setText(protocolStr);
        registration_protocol_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, RegisterProtocolActivity.class);
                startActivity(intent);

            }
        });

        registration_protocol_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                canClick();
            }
        });
    }

    private void initEdt() {
        // The button starts disabled, and only canClick turns it on.
        btnOk.setEnabled(false);
        // Only onTextChanged is used. It also fires on programmatic setText calls, such as the
        // prefill, the close button, clearing the code field and clearing the passwords.
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etAuth.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etPassd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etComfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Checks presence only, after trimming, so a field of spaces counts as empty. Format, the
     * Chinese-character check and password equality are enforced later in the submit handler. For
     * example, an email-mode form with an address, both passwords and the box ticked enables the
     * button even with no code.
     */
    private void canClick() {
        String phone = etPhone.getText().toString().trim();
        String code = etAuth.getText().toString().trim();
        String pass1 = etPassd.getText().toString().trim();
        String pass2 = etComfirm.getText().toString().trim();
        boolean isCheck;
        // Reads the checkbox of the active skin, because the other one was never bound.
        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
            isCheck = registration_protocol_kl_btn.isChecked();
        } else {
            isCheck = registration_protocol_btn.isChecked();
        }
        if (phone.length() > 0 && (code.length() > 0 || action.equals("email")) && pass1.length() > 0 && pass2.length() > 0
                && isCheck) {
            btnOk.setEnabled(true);
        } else {
            btnOk.setEnabled(false);
        }
    }

    /**
     * Each eye icon toggles its own field through CUtil.isPasswordVisible, which gets the icon and
     * the EditText.
     */
    private void showPassword() {
        findViewById(R.id.btnPasswordVisible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView i = (ImageView) v;
                CUtil.isPasswordVisible(i, etPassd);
            }
        });
        findViewById(R.id.btnPasswordConfirmVisible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView i = (ImageView) v;
                CUtil.isPasswordVisible(i, etComfirm);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread from posting updates to a destroyed screen. msgStime
        // lives in VaneyeApp, so onCreate can still resume the countdown next time.
        super.onDestroy();
        if (authTimer != null) {
            authTimer.cancel();
        }
    }

    private void initAuthView() {
        btnAuth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickAble blocks repeated sends. It is set false before the request and set true
                // again on failure. On success it stays false until the countdown ends.
                if (clickAble) {
                    String acountEmpty = "请输入合法的手机号码";
                    String acountError = "请输入合法的手机号码";
                    // Whole-string match of 11 digits, starting with 1 and with a second digit
                    // from 3 to 9. For example, "13912345678" passes and "12912345678" fails.
                    String acountReg = "[1][3456789]\\d{9}";

                    // An empty field and an invalid one show the same message.
                    if (TextUtils.isEmpty(etPhone.getText().toString())) {
                        toastShow(acountEmpty);
                    } else if (!etPhone.getText().toString().matches(acountReg)) {

                        toastShow(acountError);
                    } else {
                        // A code can be requested only after the agreement of the active skin is
                        // ticked.
                        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
                            if (!registration_protocol_kl_btn.isChecked()) {
                                toastShow("请先同意《昆仑燃气用户注册协议》！");
                                return;
                            }

                        } else {
                            if (!registration_protocol_btn.isChecked()) {
                                toastShow("请先同意《风向标用户注册协议》！");
                                return;
                            }

                        }

                        // Clearing the old code makes canClick disable submission until the new
                        // code is typed.
                        etAuth.setText("");

                        clickAble = false;
                        new MsgAuthRequest(etPhone.getText().toString(), new MsgAuthRequest.onMsgAuthRequestListener() {

                            @Override
                            public void onRequestStart() {
                            }

                            @Override
                            public void onRequestFailed(String code, String msg) {
                                LogUtil.e(TAG, "ret = " + code + "\r\nmsg = " + msg);
                                // Re-enabling clickAble on failure lets the user retry at once,
                                // since no countdown was started.
                                clickAble = true;
                                toastShow(msg);
                            }

                            @Override
                            public void onRequestException(ApiException e) {
                                LogUtil.e(TAG, "code = " + e.getErrorCode() + "\r\nmsg = " + e.getMsg());
                                clickAble = true;
                                toastShow("发送失败");
                            }

                            @Override
                            public void onMsgAuthSuccess() {
                                LogUtil.i(TAG, "auth success");

                                // showForbidenClickTime changes views, so both it and the
                                // timestamp update run on the UI thread whatever thread delivers
                                // this callback. The stored second drives the resume check in
                                // onCreate.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 将当前时间换算成秒并保存到全局变量中
                                        VaneyeApp.msgStime = System.currentTimeMillis() / 1000;
                                        showForbidenClickTime();
                                    }
                                });

                            }
                        }).build();
                    }
                }
            }
        });
    }

    /**
     * Also set back to true when a countdown finishes. It stays true when a countdown is resumed
     * from onCreate, but btnAuth is disabled then, so clicks are still blocked.
     */
    boolean clickAble = true;

    /**
     * Greys out and disables btnAuth, then runs a task at once and every 1000 ms after that.
     * Starting from 60, the UI shows 60, 59 and so on down to 1. On the tick that sees 0, the
     * timer cancels itself and the button is restored.
     */
    private void showForbidenClickTime() {
        btnAuth.setTextColor(Color.rgb(154, 154, 154));
        btnAuth.setEnabled(false);

        authTimer = new Timer();
        authTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // This check runs on the Timer thread, while the decrement and all view changes
                // are posted to the UI thread.
                if (seconds <= 0) {
                    // A TimerTask may cancel its own Timer, which prevents any further runs.
                    authTimer.cancel();
                    authTimer = null;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Restores the idle state: sending is allowed again, the count goes
                            // back to 60, the button shows the re-fetch label, and the colour
                            // returns to the one for the active skin.
                            clickAble = true;
                            btnAuth.setEnabled(true);
                            seconds = 60;
                            btnAuth.setText("重新获取");
                            if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
                                btnAuth.setTextColor(getResources().getColor(R.color.color_cC3151C));
                            } else {
                                btnAuth.setTextColor(getResources().getColor(R.color.color_c13b81e));
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            btnAuth.setText("已发送\n" + seconds + "秒");
                            seconds--;

                        }
                    });
                }

            }
        }, 0, 1000);
    }

    /**
     * Validation stops at the first failing check and shows its toast, in this order: account
     * present, account format, code unless in email mode, password present, no Chinese in the
     * password, confirmation present, no Chinese in the confirmation, and both equal.
     */
    private void initRegisterView() {
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String acountEmpty = "请输入手机号码！";
                String acountError = "手机号码输入有误！";
                String acountReg = "[1][3456789]\\d{9}";

                // Email mode swaps in email messages and an email pattern, so the same checks
                // below apply to an address.
                if (action.equals("email")) {
                    acountEmpty = "请输入邮箱地址！";
                    acountError = "邮箱地址输入有误！";
                    acountReg = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
                }
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    toastShow(acountEmpty);
                } else {
                    Pattern emailer = Pattern.compile(acountReg);

                    // matches() requires the whole input to fit the pattern, not just a substring
                    // of it.
                    if (!emailer.matcher(etPhone.getText().toString()).matches()) {
                        toastShow(acountError);
                    } else if (TextUtils.isEmpty(etAuth.getText().toString()) && !action.equals("email")) {
                        toastShow("请输入验证码！");
                    } else if (TextUtils.isEmpty(etPassd.getText().toString())) {
                        toastShow("请输入密码！");
                    } else {
                        // find() rejects the password if any single character falls in U+4E00 to
                        // U+9FA5, wherever it appears.
                        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                        Matcher m = p.matcher(etPassd.getText().toString());
                        if (m.find()) {
                            toastShow("密码不能为中文");
                        } else {
                            if (TextUtils.isEmpty(etComfirm.getText().toString())) {
                                toastShow("请输入确认密码！");

                            } else {
                                Matcher m2 = p.matcher(etComfirm.getText().toString());
                                if (m2.find()) {
                                    toastShow("密码不能为中文");
                                } else {
                                    // On a mismatch both fields are cleared and focus returns to
                                    // the password. The clearing makes canClick disable
                                    // submission.
                                    if (!etComfirm.getText().toString().equals(etPassd.getText().toString())) {
                                        toastShow("确认密码错误，请重新输入");
                                        etPassd.setText("");
                                        etComfirm.setText("");
                                        etPassd.requestFocus();
                                    } else {
                                        // Both registration modes use RegisterRequest. Any other
                                        // mode, which is "forget" here, takes the reset branch.
                                        if (action.equals("register") || action.equals("email")) {

                                            showLoadingDialog();

                                            // Email mode sends 0, because it has no code field.
                                            // Otherwise the entered code is parsed as an int.
                                            int auth = 0;
                                            if (!action.equals("email")) {
                                                auth = Integer.valueOf(etAuth.getText().toString());
                                            }

                                            // The request gets the screen, the account, the code
                                            // and the password. Each callback below dismisses the
                                            // loading dialog before it reports anything.
                                            new RegisterRequest(RegisterActivity.this, etPhone.getText().toString(), auth, etPassd
                                                    .getText().toString(), new RegisterRequest.onRegisterRequestListener() {

                                                @Override
                                                public void onRequestStart() {
                                                }

                                                @Override
                                                public void onRequestFailed(String code, String msg) {
                                                    LogUtil.e(TAG, "code = " + code + "\r\nmsg = " + msg);
                                                    dismissLoadingDialog();
                                                    toastShow(msg);
                                                    // Only for error code "80123", and after the server
                                                    // message has been toasted, a dialog offers to
                                                    // resend the activation email.
                                                    if (code.equals("80123")) {
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this,
                                                                AlertDialog.THEME_HOLO_LIGHT);
                                                        builder.setTitle("注册失败");
                                                        builder.setMessage("账号还未激活，前往邮箱激活账号。如果没有收到激活邮件，点击重新发送。");
                                                        // Resend uses SendEmailRequest with the address
                                                        // still in etPhone, and each outcome is reported by
                                                        // toast. The cancel button has an empty handler and
                                                        // only closes the dialog.
                                                        builder.setNegativeButton("重新发送", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // 重新发送邮件
                                                                new SendEmailRequest(getApplicationContext(), etPhone.getText().toString(),
                                                                        new SendEmailRequest.onSendEmailRequestListener() {

                                                                            @Override
                                                                            public void onRequestStart() {
                                                                            }

                                                                            @Override
                                                                            public void onRequestFailed(String ret, String msg) {
                                                                                toastShow(msg);
                                                                            }

                                                                            @Override
                                                                            public void onRequestException(ApiException e) {
                                                                                toastShow("操作失败");
                                                                            }

                                                                            @Override
                                                                            public void onSendEmailSuccess() {
                                                                                toastShow("邮件发送成功");
                                                                            }
                                                                        }).build();

                                                            }
                                                        });
                                                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });
                                                        // The dialog is created and shown on the UI thread.
                                                        runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                AlertDialog dialog = builder.create();
                                                                dialog.show();
                                                            }
                                                        });

                                                    }
                                                }

                                                @Override
                                                public void onRequestException(ApiException e) {
                                                    LogUtil.e(TAG, "code = " + e.getErrorCode() + "\r\nmsg = " + e.getMsg());
                                                    dismissLoadingDialog();
                                                    // Exceptions show the common network error string
                                                    // from resources instead of the exception's own
                                                    // message.
                                                    toastShow(res.getString(R.string.common_net_error));
                                                }

                                                @Override
                                                public void onRegisterSuccess() {
                                                    dismissLoadingDialog();
                                                    LogUtil.i(TAG, "register success");
                                                    toastShow("注册成功！");
                                                    // Stores the account and password that were just
                                                    // registered in AccountSP.
                                                    AccountSP.getInstance(getApplicationContext()).putPhone(etPhone.getText().toString());
                                                    AccountSP.getInstance(getApplicationContext()).putPassword(etPassd.getText().toString());

                                                    // Email registration waits on an activation dialog
                                                    // that cannot be dismissed by an outside touch, and
                                                    // the screen closes only through its confirm button.
                                                    // Phone registration closes the screen at once.
                                                    if (action.equals("email")) {
                                                        // 邮箱注册后会发送激活邮件到邮箱，激活邮箱后账号才能有效。
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this,
                                                                AlertDialog.THEME_HOLO_LIGHT);
                                                        builder.setTitle("激活账号");
                                                        builder.setMessage("已向您的邮箱发送一封邮件，点击邮件中的激活链接，来激活账号。");
                                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });
                                                        runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                AlertDialog dialog = builder.create();
                                                                dialog.setCanceledOnTouchOutside(false);
                                                                dialog.show();
                                                            }
                                                        });
                                                    } else {
                                                        finish();
                                                    }

                                                }
                                            }).build();
                                        } else {
                                            // 重置密码
                                            showLoadingDialog();
                                            // The reset sends the account, the code parsed as an
                                            // int and the new password.
                                            new PasswordResetRequest(etPhone.getText().toString(), Integer.valueOf(etAuth.getText()
                                                    .toString()), etPassd.getText().toString(),
                                                    new PasswordResetRequest.onPasswordResetRequestListener() {

                                                        @Override
                                                        public void onRequestStart() {
                                                        }

                                                        @Override
                                                        public void onRequestFailed(String ret, String msg) {
                                                            dismissLoadingDialog();
                                                            toastShow(msg);
                                                        }

                                                        // Every exception, whatever its error code, ends
                                                        // with the common network error toast.
                                                        @Override
                                                        public void onRequestException(ApiException e) {
                                                            dismissLoadingDialog();
                                                            if (Integer.valueOf(e.getErrorCode()) == -2000) {
                                                                toastShow(res.getString(R.string.common_net_error));
                                                            } else {
                                                                toastShow(res.getString(R.string.common_net_error));
                                                            }
                                                        }

                                                        @Override
                                                        public void onPasswordResetSuccess() {
                                                            dismissLoadingDialog();
                                                            LogUtil.i(TAG, "reset success");
                                                            toastShow("密码已重置！");
                                                            // The exit broadcast is sent before this screen
                                                            // closes itself.
                                                            sendExitBroadcast();
                                                            finish();
                                                        }
                                                    }).build();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The back control in the layout simply closes this screen.
     */
    private void initBackView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

}
