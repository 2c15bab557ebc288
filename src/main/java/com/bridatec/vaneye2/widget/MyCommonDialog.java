/*
 * Builds a full-screen dialog, shown with a bottom animation, whose layout and behaviour depend on
 * an integer type. The login and registration types collect a phone number and a verification
 * code. The device-control types pick a command from a list, adjust a number, toggle on or off, or
 * show a text. The constructor inflates the view through getDialogView, which wires click
 * handlers; these update the shared cmd or booleanState and go through callBack. callBack checks
 * the input and passes a result map to the registered OnCLickListener. Callers set the listener,
 * then call show(), which resumes a 60-second resend countdown from VaneyeApp.msgStime using a
 * Timer whose updates are posted to the UI thread.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.usersdk.util.LogUtil;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.common.DialogFactorAdapter;
import com.bridatec.vaneye2.activity.common.DpItemJo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyCommonDialog {

    /**
     * Type codes choose the layout and handlers in getDialogView and the shape of the result in
     * callBack. Type 1 is the only one for which hasResult returns false.
     */
    public static final int TYPE_LOGIN2_BUTTON = 1;
    public static final int TYPE_LOGIN2_PHONE_BUTTON = 2;
    public static final int TYPE_LOGIN2_WEIXIN_BUTTON = 3;
    public static final int TYPE_COMMON_CONTROL_FACTOR = 4;
    public static final int TYPE_COMMON_CONTROL_VALUE = 5;
    public static final int TYPE_COMMON_CONTROL_BOOLEAN = 6;
    public static final int TYPE_COMMON_CONTROL_STRING = 7;

    private int type;
    private Dialog dialog;
    private View dialogView;
    private OnCLickListener listener;
    private List<String> items = new ArrayList<String>();
    private Context context;
    private DpItemJo dpItemJo;
    private Object select;
    /**
     * Current value being chosen or edited. For the factor type it is the tapped list string; for
     * the value type it is a number held as a String, Integer or Double. callBack reads it, and
     * the confirm handler copies it into dpItemJo.
     */
    private Object cmd;
    private int step;

    /**
     * On/off choice for the boolean type, sent back as the cmd entry of the result map.
     */
    boolean booleanState = false;

    /**
     * Receives every user action. The result is null for close and complete taps and for type 1;
     * otherwise it is a map keyed by phone, checkcode or cmd, depending on the type.
     */
    public static interface OnCLickListener {

        /**
         * @param result 返回参数
         * @param view 当前点击的view
         */
        public void onClick(View view, Map<String, Object> result);
    }

    public MyCommonDialog(Context context, int type) {
        this(context, type, null, null, null);
    }

    public MyCommonDialog(Context context, int type, List<String> items) {
        this(context, type, items, null, null);
    }

    public MyCommonDialog(Context context, int type, DpItemJo dpItemJo, Object select) {
        this(context, type, null, dpItemJo, select);
    }

    /**
     * The context must be an Activity, because it is cast to read the display size. Only the
     * factor type needs items; the value, boolean and string types need dpItemJo.
     */
    public MyCommonDialog(Context context, int type, List<String> items, DpItemJo dpItemJo, Object select) {
        this.context = context;
        this.type = type;
        this.items = items;
        this.dpItemJo = dpItemJo;
        this.select = select;

        // An exception while building the view is printed, and construction goes on with whatever
        // dialogView was assigned by then.
        try {
            getDialogView(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // 创建自定义样式dialog
        dialog = new Dialog(context, R.style.dialog);
        // getDialogView must run first, because the Dialog takes dialogView as its content here.
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);

        Window dialogWindow = dialog.getWindow();

        // The window is sized to the full display width and height, so the layout itself decides
        // where its content sits.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = d.getHeight();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
    }

    /**
     * Inflates the layout for the type into dialogView and attaches all its listeners. Every
     * branch except default assigns dialogView before calling findViewById on it.
     */
    private void getDialogView(int type) {
        switch (type) {
            case TYPE_LOGIN2_BUTTON:
                dialogView = getView(R.layout.dialog_login2_register);
                
                
                commonClick(R.id.btnEmailRegister);
                commonClick(R.id.btnPhoneRegister);

                break;
            case TYPE_LOGIN2_PHONE_BUTTON:
                // The alternate layout is used when the running app is the one named by
                // VaneyeApp.app_KL. Both layouts must provide the view ids used below.
                if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                    dialogView = getView(R.layout.dialog_login_kl_phone_checkcode_register);
                }else{
                    dialogView = getView(R.layout.dialog_login2_phone_checkcode_register);
                }
                // The close icon only clears the phone field; the dialog itself is closed through
                // btnClose and the listener.
                dialogView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((EditText) dialogView.findViewById(R.id.etPhone)).setText("");
                    }
                });
                commonClick(R.id.btnClose);
                commonClick(R.id.btnGetCheckcode);
                commonClick(R.id.btnLogin);

                break;
            case TYPE_LOGIN2_WEIXIN_BUTTON:
                if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                    dialogView = getView(R.layout.dialog_login_kl_weixin_register);
                }else{
                    dialogView = getView(R.layout.dialog_login2_weixin_register);
                }
                dialogView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((EditText) dialogView.findViewById(R.id.etPhone)).setText("");
                    }
                });
                commonClick(R.id.btnClose);
                commonClick(R.id.btnGetCheckcode);
                commonClick(R.id.btnLogin);
                commonClick(R.id.btnComplete);

                break;
            case TYPE_COMMON_CONTROL_FACTOR:
                dialogView = getView(R.layout.dialog_common_control_factor);
                final ListView lvCmds = (ListView) dialogView.findViewById(R.id.lvCmds);
                final DialogFactorAdapter adapter = new DialogFactorAdapter(context, items);
                lvCmds.setAdapter(adapter);
                lvCmds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's string becomes cmd, so the listener receives a map with
                        // cmd set to that item.
                        cmd = items.get(position);
                        callBack(view);
                    }
                });

                break;
            case TYPE_COMMON_CONTROL_VALUE:
                dialogView = getView(R.layout.dialog_common_control_value);

                ImageView btnAdd = (ImageView) dialogView.findViewById(R.id.btnAdd);
                ImageView btnSub = (ImageView) dialogView.findViewById(R.id.btnSub);
                final SeekBar seekbar = (SeekBar) dialogView.findViewById(R.id.seekbar);
                Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
                final TextView tvValue = (TextView) dialogView.findViewById(R.id.tvValue);

                // The value type needs dpItemJo for its state, min, max and step.
                cmd = dpItemJo.getState();
                // A null or empty state falls back to "0".
                if (cmd == null || TextUtils.isEmpty("" + cmd)) {
                    cmd = "0";
                }
                tvValue.setText("" + cmd);

                dpItemJo.getStep();

                // Example with min 16, max 30 and state "23": range is 14, the cast truncates 7.0
                // to 7, and 7*100/14 gives progress 50. max must be greater than min for this
                // division.
                int range = dpItemJo.getMax() - dpItemJo.getMin();
                int progress = (int) (Double.parseDouble("" + cmd) - dpItemJo.getMin()) * 100 / range;

                seekbar.setProgress(progress);
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int currentProgress = seekBar.getProgress();
                        int range = dpItemJo.getMax() - dpItemJo.getMin();
                        // Maps the 0 to 100 progress back to a value with integer math. With min
                        // 16, max 30 and progress 50: 50*14/100 = 7, plus 16 gives the Integer 23.
                        cmd = currentProgress * range / 100 + dpItemJo.getMin();
                        tvValue.setText("" + cmd);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });

                btnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
                    	// At or above max, a tap only shows the disabled add icon and leaves cmd
                    	// unchanged.
                    	if(Double.parseDouble("" + cmd)>= dpItemJo.getMax()){
                    		btnAdd.setImageResource(R.drawable.common_control_add_d);
                    	}else{
                    		btnAdd.setImageResource(R.drawable.selector_btn_common_control_add);
                            double value = 0;
                            try{
                            	value = Double.parseDouble("" + cmd);
                            }catch (Exception e) {
                            	
                            }
                            		// A value with no decimal point steps as an int, so "23" with
                            		// step 1 becomes the Integer 24. A value containing a point
                            		// steps as a double and keeps its decimals.
                            		if(!(""+cmd).contains(".")){
                            			int valueInt = (int) value;
                                		valueInt += dpItemJo.getStep();
                                		cmd=valueInt;
                            		}else{
                            			value +=  dpItemJo.getStep();
                                		cmd = value;
                            		}
                            // Reaching max after this step greys the add icon at once, before the
                            // next tap.
                            if (Double.parseDouble("" + cmd)>= dpItemJo.getMax()) {
                                btnAdd.setImageResource(R.drawable.common_control_add_d);
                            }

                            int range = dpItemJo.getMax() - dpItemJo.getMin();
                            // Parsed as a double, so a decimal cmd such as 23.5 from the branch
                            // above also moves the seekbar.
                            int progress = (int) (Double.parseDouble("" + cmd) - dpItemJo.getMin()) * 100 / range;

                            seekbar.setProgress(progress);
                            tvValue.setText("" + cmd);
                    	}
                        
                    }
                });
                btnSub.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
                        // Mirrors the add handler. At or below min, a tap only shows the disabled
                        // icon. Otherwise cmd steps down, as an int or a double depending on
                        // whether it contains a point.
                        if (Double.parseDouble("" + cmd)<= dpItemJo.getMin()) {
                            btnSub.setImageResource(R.drawable.common_control_sub_d);
                        } else {
                            btnSub.setImageResource(R.drawable.selector_btn_common_control_sub);
                            double value = 0;
                            try{
                            	value = Double.parseDouble("" + cmd);
                            }catch (Exception e) {
							}
                            if(!(""+cmd).contains(".")){
                            	int valueInt = (int) value;
                        		valueInt -= dpItemJo.getStep();
                        		cmd=valueInt;
                            }else{
                            	value -= dpItemJo.getStep();
                        		cmd = value;
                            }
                            if (Double.parseDouble("" + cmd)<= dpItemJo.getMin()) {
                                btnSub.setImageResource(R.drawable.common_control_sub_d);
                            }

                            int range = dpItemJo.getMax() - dpItemJo.getMin();
                            // Uses the same progress formula as the first position, so the seekbar
                            // and the text stay in line with cmd.
                            int progress = (int) (Double.parseDouble("" + cmd) - dpItemJo.getMin()) * 100 / range;

                            seekbar.setProgress(progress);
                            tvValue.setText("" + cmd);

                        }
                    }
                });

                btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// The value is written into dpItemJo first because callBack, for this
                    	// type, reads it back from dpItemJo.getState().
                    	dpItemJo.setState(cmd);
                        callBack(v);
                    }
                });

                // The empty listener makes this panel clickable, so taps on it stop there. They
                // don't reach rootView, which canceledOutside uses to dismiss the dialog.
                dialogView.findViewById(R.id.rlView).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

                break;
            case TYPE_COMMON_CONTROL_BOOLEAN:

                dialogView = getView(R.layout.dialog_common_control_boolean);
                View open_layout = dialogView.findViewById(R.id.open_layout);
                final ImageView open_check = (ImageView) dialogView.findViewById(R.id.open_check);

                View close_layout = dialogView.findViewById(R.id.close_layout);
                final ImageView close_check = (ImageView) dialogView.findViewById(R.id.close_check);

                // The boolean type keeps its choice in booleanState; cmd only holds the raw state
                // object.
                cmd = dpItemJo.getState();
                try {
                    // A state that is not a Boolean fails the cast; booleanState then keeps its previous
                    // value, false for a new dialog, and the "close" option is shown as checked.
                    booleanState = (Boolean) cmd;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (booleanState) {
                    open_check.setVisibility(View.VISIBLE);
                    close_check.setVisibility(View.INVISIBLE);
                } else {
                    open_check.setVisibility(View.INVISIBLE);
                    close_check.setVisibility(View.VISIBLE);
                }

                open_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing an option updates both check marks, stores the choice in
                        // dpItemJo and reports it at once; there is no separate confirm step.
                        booleanState = true;
                        open_check.setVisibility(View.VISIBLE);
                        close_check.setVisibility(View.INVISIBLE);
                        dpItemJo.setState(booleanState);

                        callBack(v);
                    }
                });

                close_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        booleanState = false;
                        open_check.setVisibility(View.INVISIBLE);
                        close_check.setVisibility(View.VISIBLE);
                        dpItemJo.setState(booleanState);
                        callBack(v);
                    }
                });

                break;

            case TYPE_COMMON_CONTROL_STRING:
                dialogView = getView(R.layout.dialog_common_control_string);

                TextView name = (TextView) dialogView.findViewById(R.id.name);

                // Shows the state as text, so dpItemJo and its state must not be null.
                name.setText(dpItemJo.getState().toString());

                View closeLayout = dialogView.findViewById(R.id.close_layout);
                closeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Calls the listener with no null check, so the listener must be set
                        // before the user taps close.
                        listener.onClick(v, null);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Builds the result for the clicked view according to the type and passes it to the listener.
     * When a check fails, it shows a toast and returns without calling the listener. Types 1 and 7
     * have no case here.
     */
    private void callBack(View v) {
        Map<String, Object> map = null;

        switch (type) {
            case TYPE_LOGIN2_PHONE_BUTTON:
                if (v.getId() == R.id.btnClose) {
                    listener.onClick(v, null);
                } else if (v.getId() == R.id.btnGetCheckcode) {
                    EditText etPhone = (EditText) dialogView.findViewById(R.id.etPhone);
                    String phone = etPhone.getText().toString();
                    // The phone must be 11 digits: a 1, then one of 3 to 9, then nine more digits.
                    // For example, 13812345678 passes and 12812345678 fails.
                    if (TextUtils.isEmpty(phone) || !phone.matches("[1][3456789]\\d{9}")) {
                        Toast.makeText(context, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    map = new HashMap<String, Object>();
                    map.put("phone", phone);
                    listener.onClick(v, map);
                } else if (v.getId() == R.id.btnLogin) {
                    EditText etCheckcode = (EditText) dialogView.findViewById(R.id.etCheckcode);
                    EditText etPhone = (EditText) dialogView.findViewById(R.id.etPhone);
                    String phone = etPhone.getText().toString();
                    String checkcode = etCheckcode.getText().toString();
                    if (TextUtils.isEmpty(phone) || !phone.matches("[1][3456789]\\d{9}")) {
                        Toast.makeText(context, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The phone is checked before the code, so each tap shows at most one toast.
                    if (TextUtils.isEmpty(checkcode)) {
                        Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    map = new HashMap<String, Object>();
                    map.put("checkcode", checkcode);
                    map.put("phone", phone);
                    listener.onClick(v, map);
                }
                break;
            case TYPE_LOGIN2_WEIXIN_BUTTON:
                if (v.getId() == R.id.btnClose) {
                    listener.onClick(v, null);
                } else if (v.getId() == R.id.btnGetCheckcode) {
                    EditText etPhone = (EditText) dialogView.findViewById(R.id.etPhone);
                    String phone = etPhone.getText().toString();
                    if (TextUtils.isEmpty(phone) || !phone.matches("[1][3456789]\\d{9}")) {
                        Toast.makeText(context, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    TextView tv = (TextView) v;
                    String text = tv.getText().toString().trim();
                    // Forwards the request only when the button shows its idle or retry label.
                    // While showTimer has it showing the seconds countdown, taps do nothing.
                    if (("获取验证码".equals(text)) | ("重新获取".equals(text))) {
                        map = new HashMap<String, Object>();
                        map.put("phone", phone);
                        listener.onClick(v, map);
                    }

                } else if (v.getId() == R.id.btnLogin) {
                    EditText etCheckcode = (EditText) dialogView.findViewById(R.id.etCheckcode);
                    String checkcode = etCheckcode.getText().toString();

                    EditText etPhone = (EditText) dialogView.findViewById(R.id.etPhone);
                    String phone = etPhone.getText().toString();
                    if (TextUtils.isEmpty(phone) || !phone.matches("[1][3456789]\\d{9}")) {
                        Toast.makeText(context, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(checkcode)) {
                        Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    map = new HashMap<String, Object>();
                    map.put("checkcode", checkcode);
                    map.put("phone", phone);
                    listener.onClick(v, map);

                    // These views are cached for display_complete_msg, so that method works only
                    // after a login tap on this type has passed the checks.
                    rlInput = dialogView.findViewById(R.id.rlInput);
                    llResult = dialogView.findViewById(R.id.llResult);
                    viewLineLast0 = dialogView.findViewById(R.id.viewLineLast0);
                    viewLineLast = dialogView.findViewById(R.id.viewLineLast);
                    btnClose = dialogView.findViewById(R.id.btnClose);

                    tvAccountAndPassword = (TextView) dialogView.findViewById(R.id.tvAccountAndPassword);
                    tip = (TextView) dialogView.findViewById(R.id.tip);
                    tip1 = (TextView) dialogView.findViewById(R.id.tip1);

                } else if (v.getId() == R.id.btnComplete) {
                    listener.onClick(v, null);
                }

                break;
            case TYPE_COMMON_CONTROL_FACTOR:
                map = new HashMap<String, Object>();
                map.put("cmd", cmd);

                listener.onClick(v, map);
                break;
            case TYPE_COMMON_CONTROL_VALUE:
                map = new HashMap<String, Object>();
                // Sends the state that the confirm handler has just set from cmd.
                map.put("cmd", dpItemJo.getState());

                listener.onClick(v, map);
                break;
            case TYPE_COMMON_CONTROL_BOOLEAN:
                map = new HashMap<String, Object>();
                map.put("cmd", booleanState);

                listener.onClick(v, map);
                break;

            default:
                break;
        }
    }

    /**
     * Views of the weixin-type result panel: callBack assigns them and display_complete_msg reads
     * them.
     */
    View rlInput;
    View llResult;
    View viewLineLast0;
    View viewLineLast;
    View btnClose;
    TextView tvAccountAndPassword;
    TextView tip;
    TextView tip1;

    /**
     * Swaps the input area for the result panel and shows the account and its initial password. If
     * either is empty, the tip text is replaced, and the account line and the second tip are
     * hidden.
     */
    public void display_complete_msg(String account, String password) {

        rlInput.setVisibility(View.GONE);
        llResult.setVisibility(View.VISIBLE);

        viewLineLast0.setVisibility(View.GONE);
        viewLineLast.setVisibility(View.VISIBLE);

        btnClose.setVisibility(View.GONE);

        tvAccountAndPassword.setText("账号:" + account + "  初始密码:" + password);

        if (TextUtils.isEmpty(account) | TextUtils.isEmpty(password)) {
            tip.setText("手机号验证成功，欢迎进入风眼，畅想智能物联。您也可以使用手机号和密码的方式直接登录。");
            tip1.setVisibility(View.GONE);
            tvAccountAndPassword.setVisibility(View.GONE);
        }

    }



    Button btnGetCheckcode;
    /**
     * Seconds left in the resend countdown. show, the Timer thread and setTime all share it; 60
     * means no countdown is running.
     */
    int display = 60;

    /**
     * Disables the view. Starting at once and then every 1000 ms on a background Timer, it
     * decrements display and posts the new label. At zero it posts the retry label and cancels its
     * Timer.
     */
    public void showTimer(final TextView textView, int timer) {
        setTime(textView, "已发送" + display + "秒");

        final Timer mTimer = new Timer("getcode Timer");

        textView.setEnabled(false);

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                display--;
                if (display <= 0) {
                    setTime(textView, "重新获取");

                    mTimer.cancel();
                } else {
                    setTime(textView, "已发送" + display + "秒");
                }

            }
        }, 0, 1000);
    }

    /**
     * Posts the text change to the UI thread, since TimerTask runs off it. Once display is zero or
     * less, it re-enables the view and resets display to 60 for the next request.
     */
    private void setTime(final TextView textView, final String time) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                textView.setText(time);

                if (display <= 0) {
                    textView.setEnabled(true);
                    display = 60;
                }
            }
        });
    }

    /**
     * True for every type except 1, so only type 1 gets the immediate null-result call in
     * commonClick.
     */
    private boolean hasResult() {
        if (type != 1) {
            return true;
        }
        return false;
    }

    private View getView(int id) {
        // Inflated with a null parent; the Dialog attaches the view when setContentView is called.
        return LayoutInflater.from(context).inflate(id, null);
    }

    /**
     * The handler does nothing until a listener is set. For type 1 it reports null at once;
     * callBack then adds any result for the type, which is none for type 1.
     */
    private void commonClick(int id) {
        dialogView.findViewById(id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    if (!hasResult()) {
                        listener.onClick(v, null);
                    }
                    callBack(v);
                }
            }
        });
    }

    /**
     * Example: if VaneyeApp.msgStime was 20 seconds ago, display becomes 40 and the countdown
     * resumes on btnGetCheckcode. A msgStime of zero, or one 60 or more seconds ago, goes to the
     * else branch, which resets display to 60 and clears msgStime.
     */
    public void show() {
        dialog.show();
        
        display = 60 - (int) ((System.currentTimeMillis() / 1000) - VaneyeApp.msgStime);

        LogUtil.e("", "=========时间============display===" + display);
        if (display < 60 && display > 0) { // 计时器剩余时间
            final TextView btnGetCheckcode = (TextView) dialogView.findViewById(R.id.btnGetCheckcode);
            showTimer(btnGetCheckcode, display);

        } else {
            display = 60;
            VaneyeApp.msgStime = 0;
        }

    }

    public void dismissDialog() {
        dialog.dismiss();
        if (null != authTimer) {
            authTimer.cancel();
        }
    }

    /**
     * Needs a layout with a rootView id. Tapping that view, or touching outside the window,
     * dismisses the dialog.
     */
    public void canceledOutside() {
        dialogView.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Call this before the user interacts: several handlers call the listener without a null
     * check.
     */
    public void setDialogListener(OnCLickListener l) {
        this.listener = l;
    }

    private Timer authTimer;

}
