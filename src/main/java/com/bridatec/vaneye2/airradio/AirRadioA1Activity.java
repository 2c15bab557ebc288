/*
 * Drives a two-panel curtain screen. Three radio buttons send switch commands through sendCmd. A
 * snapping speed bar and a position bar send speed and position commands the same way. Device data
 * that reaches the listener for mEpId updates the buttons, the bars and a text label, and position
 * values move two curtain images with translate animations whose duration follows the checked
 * speed level. Each bar disables itself once it has sent, and a reply or update for that data
 * point enables it again.
 */
package com.bridatec.vaneye2.airradio;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.HashMap;
import java.util.Map;

public class AirRadioA1Activity extends BaseControlActivity {

    //开关相关参数
    private final int DP_SWITCH_ID = 1;
    /**
     * Key for the switch data point in both command and update maps; its values are SWITCH_OPEN,
     * SWITCH_CLOSE and SWITCH_STOP.
     */
    private final String CMD_SWITCH_KEY = "control";
    private final int SWITCH_OPEN = 1;
    private final int SWITCH_CLOSE = 2;
    private final int SWITCH_STOP = 0;

    //速度相关参数
    private final int DP_SPEED_ID = 7;
    /**
     * Speed levels 1 to 4 pair with speed bar positions 0, 4, 8 and 12 in every handler below.
     */
    private final String CMD_SPEED_KEY = "speed";
    private final int SPEED_LEVEL1 = 1;
    private final int SPEED_LEVEL2 = 2;
    private final int SPEED_LEVEL3 = 3;
    private final int SPEED_LEVEL4 = 4;

    //程度相关参数
    private final int DP_PERCENTAGE_ID = 3;
    /**
     * Position key; a value above 100 is treated as an unset travel range and is never applied to
     * the bar or the curtains.
     */
    private final String CMD_PERCENTAGE_KEY = "setloc";

    private ImageView curtainLeft;
    private ImageView curtainRight;

    private TextView percentage;

    private RadioButton ep_curtain_open;
    private RadioButton ep_curtain_stop;
    private RadioButton ep_curtain_close;

    private SeekBar speed_seekbar_progress;
    private RadioButton speed_level1;
    private RadioButton speed_level2;
    private RadioButton speed_level3;
    private RadioButton speed_level4;

    private SeekBar percentage_seekbar_progress;

    /**
     * Filled in onCreate; half of widthPixels is the farthest either curtain image can be offset.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Reused by every command, so each sender clears it first; without the clear a key from an
     * earlier command would be sent along with the next one.
     */
    private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

    /**
     * End offsets of the last animations, reused as the next start so each move continues from
     * where the previous one ended. Left runs from 1 down to minus half the width, right from 1 up
     * to half the width.
     */
    private float leftFrom = 1.0f;
    private float rightFrom = 1.0f;

    /**
     * Set back to true in onResume, so the out-of-range position warning shows at most once per
     * resume.
     */
    private boolean isFirstWarning = true;
    /**
     * Set after the three points are queried; updateView applies only the first speed update after
     * that, and later speed updates leave the bar as it is.
     */
    private boolean firstQuery = false;

    private RightIconTitleBar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates notifyListener here, but its callbacks use views that initView assigns further
        // down.
        initDataChangeListener();

        setContentView(R.layout.ep_curtain_jialimei);

        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Both curtains start from offset 1, the same offset a position of 0 produces.
        leftFrom = 1.0f;
        rightFrom = 1.0f;

        initView();
        onClick();
    }

    @Override
    protected void onResume() {
        // Rearms the warning before notifyDataChange so a fresh round of data can show it again.
        isFirstWarning = true;
        notifyDataChange();
        super.onResume();
    }

    //根据行程改变左窗帘位置
    private void playCurtainLeftAnimation(float location) {
        // Drops any running animation before replacing it, so two animations never fight over the
        // image.
        curtainLeft.clearAnimation();

        // With a 1080 px wide screen and location 50, this gives 540 * 0.5 = 270, which becomes
        // -270 below; location 100 gives -540.
        float leftTo = displayMetrics.widthPixels / 2f * (location / 100f);
        if (leftTo < 1) {
            leftTo = 1;
        } else if (leftTo > displayMetrics.widthPixels / 2f) {
            // Anything past half the width is pinned to minus half the width, the same offset as
            // 100 percent.
            leftTo = -(float) displayMetrics.widthPixels / 2;
        } else {
            leftTo = -leftTo;
        }

        // Clamps the start offset to the same range as the target, from minus half the width up to
        // 1.
        if (leftFrom < -(float) displayMetrics.widthPixels / 2) {
            leftFrom = -(float) displayMetrics.widthPixels / 2;
        } else if (leftFrom > 1) {
            leftFrom = 1;
        }

        // Both y values are 1, so the image moves only horizontally.
        TranslateAnimation ta = new TranslateAnimation(leftFrom, leftTo, 1f,
                1f);
        //按照速度设置具体动画持续时间
        if (speed_level4.isChecked()) {
            // Durations are 200, 400, 600 and 800 ms for levels 4 down to 1; when no level is
            // checked, 800 ms is used.
            ta.setDuration(200l);
        } else if (speed_level3.isChecked()) {
            ta.setDuration(400l);
        } else if (speed_level2.isChecked()) {
            ta.setDuration(600l);
        } else {
            ta.setDuration(800l);
        }
        // fillAfter keeps the image at its end offset, which matches the value stored in leftFrom
        // next.
        ta.setFillAfter(true);
        curtainLeft.setAnimation(ta);
        leftFrom = leftTo;
    }


    //根据行程改变右窗帘的位置
    private void playCurtainRightAnimation(float location) {
        curtainRight.clearAnimation();
        // Mirror of the left side with positive offsets, so the right image moves right; on a 1080
        // px screen, location 50 gives 270.
        float rightTo = displayMetrics.widthPixels / 2f * location / 100f;
        if (rightTo < 1) {
            rightTo = 1;
        } else if (rightTo > displayMetrics.widthPixels / 2f) {
            rightTo = displayMetrics.widthPixels / 2f;
        }

        if (rightFrom > displayMetrics.widthPixels / 2f) {
            rightFrom = displayMetrics.widthPixels / 2f;
        } else if (rightFrom < 1) {
            rightFrom = 1;
        }

        TranslateAnimation ta = new TranslateAnimation(rightFrom, rightTo, 1f,
                1f);
        if (speed_level4.isChecked()) {
            ta.setDuration(200l);
        } else if (speed_level3.isChecked()) {
            ta.setDuration(400l);
        } else if (speed_level2.isChecked()) {
            ta.setDuration(600l);
        } else {
            ta.setDuration(800l);
        }

        ta.setFillAfter(true);
        curtainRight.setAnimation(ta);
        rightFrom = rightTo;
    }

    //数据变化通知
    private void initDataChangeListener() {
        notifyListener = new onNotifyDataChangeListener() {

            public void onNotifyDataChange() {
                // Asks for the latest speed, switch and position values, then sets firstQuery so
                // the speed reply is applied once.
                queryDPLastData(DP_SPEED_ID);
                queryDPLastData(DP_SWITCH_ID);
                queryDPLastData(DP_PERCENTAGE_ID);
                firstQuery = true;
            }

            public void onHistroyDpData(String pEpId, int dp) {
            }

            public void onDpInfoUpdate(DPInfo dpinfo) {
            }

            public void onDpDateUpdate(String epId, int dpid, Map<String, Object> map) {
                // Only data for this screen's device is shown; ids are compared without regard to
                // case.
                if (epId.equalsIgnoreCase(mEpId)) {
                    updateView(dpid, map);
                }

            }

            public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {

                // Runs after a sent command is accepted. It enables the bar again, since the bar
                // was disabled on release, and snaps it to the echoed level; a missing or unknown
                // level falls back to level 1.
                if (epId.equalsIgnoreCase(mEpId) && DP_SPEED_ID == dpId) {
                    speed_seekbar_progress.setEnabled(true);
                    if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL1) {
                        speed_seekbar_progress.setProgress(0);
                        speed_level1.setChecked(true);

                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL2) {
                        speed_seekbar_progress.setProgress(4);
                        speed_level2.setChecked(true);

                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL3) {
                        speed_seekbar_progress.setProgress(8);
                        speed_level3.setChecked(true);

                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL4) {
                        speed_seekbar_progress.setProgress(12);
                        speed_level4.setChecked(true);
                    } else {
                        speed_seekbar_progress.setProgress(0);
                        speed_level1.setChecked(true);
                    }

                } else if (epId.equalsIgnoreCase(mEpId) && DP_PERCENTAGE_ID == dpId) {
                    percentage_seekbar_progress.setEnabled(true);
                    if (map.containsKey(CMD_PERCENTAGE_KEY)) {
                        // An echoed position above 100 only shows a toast; the bar stays enabled
                        // at its earlier progress.
                        if (Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()) > 100) {
                            toastShow("设置行程范围无效！");
                        } else {
                            percentage_seekbar_progress
                                    .setProgress(Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()));
                        }
                    }
                }
            }

            public void onAnonymityLinkageUPdate() {
            }

            public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

            }
        };
    }

    private void initView() {
        titlebar = (RightIconTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitleBackgroundColor(Color.parseColor("#00000000"));
        titlebar.setTitleColor(Color.parseColor("#ffffff"));
        titlebar.setBackImageRes(R.drawable.ep_detail_white_back);
        titlebar.setRightIcon(R.drawable.multi_more);
        // The title is the device alias when one exists and is not empty; otherwise it is the
        // fixed default title.
        EPointFunction.EPSummaryWithAppId ePSummaryWithAppId = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
        if (ePSummaryWithAppId != null) {
            String alias = ePSummaryWithAppId.mSummary.getEpStatus()
                    .getAlias();

            if (!TextUtils.isEmpty(alias)) {
                titlebar.setTitleMessage(alias);
            } else {
                titlebar.setTitleMessage("佳丽美窗帘");
            }
        } else {
            titlebar.setTitleMessage("佳丽美窗帘");
        }

        curtainLeft = (ImageView) findViewById(R.id.curtain_left);
        curtainRight = (ImageView) findViewById(R.id.curtain_right);

        ep_curtain_open = (RadioButton) findViewById(R.id.ep_curtain_open);
        ep_curtain_stop = (RadioButton) findViewById(R.id.ep_curtain_stop);
        ep_curtain_close = (RadioButton) findViewById(R.id.ep_curtain_close);

        percentage = (TextView) findViewById(R.id.curtain_on_percentage);

        speed_seekbar_progress = (SeekBar) findViewById(R.id.speed_seekbar_progress);
        speed_level1 = (RadioButton) findViewById(R.id.speed_level1);
        speed_level2 = (RadioButton) findViewById(R.id.speed_level2);
        speed_level3 = (RadioButton) findViewById(R.id.speed_level3);
        speed_level4 = (RadioButton) findViewById(R.id.speed_level4);

        percentage_seekbar_progress = (SeekBar) findViewById(R.id.percentage_seekbar_progress);
        percentage_seekbar_progress.setVisibility(View.VISIBLE);

        // The four level buttons only display the speed; they change only through the speed bar or
        // device data.
        speed_level1.setClickable(false);
        speed_level1.setEnabled(false);

        speed_level2.setClickable(false);
        speed_level2.setEnabled(false);

        speed_level3.setClickable(false);
        speed_level3.setEnabled(false);

        speed_level4.setClickable(false);
        speed_level4.setEnabled(false);

    }

    private void onClick() {
        titlebar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
            @Override
            public void onBack() {
                AirRadioA1Activity.this.finish();
            }
        });

        ep_curtain_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends only when the click leaves this button checked.
                if (ep_curtain_open.isChecked()) {
                    sendCmdMap.clear();
                    sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_OPEN);
                    sendCmd(DP_SWITCH_ID, sendCmdMap);
                }
            }

        });

        ep_curtain_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ep_curtain_stop.isChecked()) {
                    sendCmdMap.clear();
                    sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_STOP);
                    sendCmd(DP_SWITCH_ID, sendCmdMap);
                }
            }
        });

        ep_curtain_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ep_curtain_close.isChecked()) {
                    sendCmdMap.clear();
                    sendCmdMap.put(CMD_SWITCH_KEY, SWITCH_CLOSE);
                    sendCmd(DP_SWITCH_ID, sendCmdMap);
                }
            }
        });

        speed_seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmdMap.clear();
                int seekProgress = seekBar.getProgress();

                // Releasing at 0 to 1 gives level 1, 2 to 5 gives level 2, 6 to 9 gives level 3,
                // and 10 or more gives level 4. For example, a release at 7 checks level 3 and
                // sends speed 3.
                if (seekProgress < 2) {
                    speed_level1.setChecked(true);
                    sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL1);
                } else if (seekProgress < 6) {
                    speed_level2.setChecked(true);
                    sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL2);
                } else if (seekProgress < 10) {
                    speed_level3.setChecked(true);
                    sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL3);
                } else {
                    speed_level4.setChecked(true);
                    sendCmdMap.put(CMD_SPEED_KEY, SPEED_LEVEL4);
                }

                sendCmd(DP_SPEED_ID, sendCmdMap);

                // Stays disabled until onChangeDpStateAfterHttpOK or a speed update enables it
                // again.
                speed_seekbar_progress.setEnabled(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Snaps every move to 0, 4, 8 or 12. Each snapped value falls back into its own
                // band, so setting it does not move the bar again.
                int seekProgress = seekBar.getProgress();
                if (seekProgress < 2) {
                    speed_seekbar_progress.setProgress(0);
                } else if (seekProgress < 6) {
                    speed_seekbar_progress.setProgress(4);
                } else if (seekProgress < 10) {
                    speed_seekbar_progress.setProgress(8);
                } else {
                    speed_seekbar_progress.setProgress(12);
                }

            }
        });

        percentage_seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 该变化的时候远程主机会随之改变
                sendCmdMap.clear();
                // Sends the raw bar progress as the target position.
                sendCmdMap.put(CMD_PERCENTAGE_KEY, seekBar.getProgress());
                sendCmd(DP_PERCENTAGE_ID, sendCmdMap);

                // Disabled until the echo or a position update enables it again.
                percentage_seekbar_progress.setEnabled(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

    }

    private void updateView(final int dpId, final Map<String, Object> map) {
        // View changes are posted with runOnUiThread because Android views may only be changed on
        // the UI thread.
        if (this != null && !isFinishing()) {
            runOnUiThread(new Runnable() {

                public void run() {
                    if (map != null) {
                        switch (dpId) {
                            case DP_SWITCH_ID://开关
                                // A switch value of 0 checks stop and 1 checks open; any other
                                // value, including a missing key, checks close.
                                if (map.containsKey(CMD_SWITCH_KEY) && Integer.parseInt(map.get(CMD_SWITCH_KEY).toString()) == SWITCH_STOP) {
                                    ep_curtain_stop.setChecked(true);
                                } else if (map.containsKey(CMD_SWITCH_KEY) && Integer.parseInt(map.get(CMD_SWITCH_KEY).toString()) == SWITCH_OPEN) {
                                    ep_curtain_open.setChecked(true);
                                } else {
                                    ep_curtain_close.setChecked(true);
                                }
                                break;
                            case DP_PERCENTAGE_ID://行程
                                percentage_seekbar_progress.setEnabled(true);

                                if (map.containsKey(CMD_PERCENTAGE_KEY)) {
                                    // Above 100 the travel range is treated as unset: the warning
                                    // shows once, and the bar, label and curtains keep their last
                                    // state.
                                    if (Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()) > 100) {
                                        if (isFirstWarning) {
                                            toastShow("请先在电机设备上设置行程范围！");
                                        }
                                        isFirstWarning = false;
                                    } else {
                                        // The same value sets the bar, the label text and the
                                        // position of both curtains.
                                        percentage_seekbar_progress.setProgress(Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()));
                                        percentage.setText(map.get(CMD_PERCENTAGE_KEY).toString());
                                        playLeftRightCurtainAnimation(Integer.parseInt(map.get(CMD_PERCENTAGE_KEY).toString()));
                                    }
                                } else { // 两边初始化
                                    // Without a position key, both bar and label are reset to 0
                                    // and both curtains animate to offset 1.
                                    percentage_seekbar_progress.setProgress(0);
                                    percentage.setText("0");
                                    playLeftRightCurtainAnimation(0f);
                                }
                                break;
                            case DP_SPEED_ID://速度
                                speed_seekbar_progress.setEnabled(true);
                                // Only the first speed update after a query moves the bar; later
                                // ones only enable it.
                                if (firstQuery) {
                                    firstQuery = false;
                                    if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL1) {
                                        speed_seekbar_progress.setProgress(0);
                                        speed_level1.setChecked(true);
                                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL2) {
                                        speed_seekbar_progress.setProgress(4);
                                        speed_level2.setChecked(true);
                                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL3) {
                                        speed_seekbar_progress.setProgress(8);
                                        speed_level3.setChecked(true);
                                    } else if (map.containsKey(CMD_SPEED_KEY) && Integer.parseInt(map.get(CMD_SPEED_KEY).toString()) == SPEED_LEVEL4) {
                                        speed_seekbar_progress.setProgress(12);
                                        speed_level4.setChecked(true);
                                    } else {
                                        speed_seekbar_progress.setProgress(0);
                                        speed_level1.setChecked(true);
                                    }
                                }
                                break;
                        }
                    }

                }
            });
        }
    }

    //同时改变左右窗帘位置
    private void playLeftRightCurtainAnimation(float percentageVal) {
        // Both sides receive the same percentage, so the two curtains open or close symmetrically.
        playCurtainLeftAnimation(percentageVal);
        playCurtainRightAnimation(percentageVal);
    }

}
