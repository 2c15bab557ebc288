/*
 * A bottom bar with record, play and picture buttons that passes each tap to the registered
 * OnCameraViewListener as an Action_enum value, plus a 30-second recording countdown. The buttons
 * start disabled, and setOnlineState enables them and sets their selector images. startRec starts
 * the countdown by posting a delayed message to msgHandler. The handler lowers endTime once a
 * second and reposts itself until it reaches zero, then resets the state and hides the timer. Only
 * the AttributeSet constructor inflates the layout and looks up the buttons and timer text.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.vaneye2.R;

public class HistoryCameraBottomView extends RelativeLayout {
    public interface OnCameraViewListener {
        public void onItemAction(Action_enum actionEnum);
    }

    private LayoutInflater inflater;

    private ImageView record;
    private ImageView play;
    private ImageView pic;


    private Context mContext;
    private OnCameraViewListener onViewListener;
    private TextView timer_out;
    /**
     * Seconds left in the countdown; the handler counts it down and puts it back to 30 when it
     * finishes.
     */
    private int endTime = 30; // 30秒录制时长
    /**
     * 1 means idle and 2 means a countdown is running; startRec returns any other value set from
     * outside unchanged, without starting a countdown.
     */
    public int isRecording = 1;

    public enum Action_enum {
        PLAY, RECORD, PIC,
    }

    public HistoryCameraBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate(context);
    }

    public HistoryCameraBottomView(Context context) {
        super(context);
        mContext = context;
    }

    private void inflate(Context context) {
        View view = inflater.inflate(R.layout.camera_bottom_background, this);
        record = (ImageView) view.findViewById(R.id.dp_video);
        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps go straight to onViewListener, so setCameraViewLinistener must be called
                // before setOnlineState enables the buttons.
                onViewListener.onItemAction(Action_enum.RECORD);
            }
        });
        play =  (ImageView) view.findViewById(R.id.dp_play);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewListener.onItemAction(Action_enum.PLAY);
            }
        });
        pic = (ImageView) view.findViewById(R.id.dp_pic);
        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewListener.onItemAction(Action_enum.PIC);
            }
        });

        // Disabled until setOnlineState, so no action reaches the listener before then.
        record.setEnabled(false);
        play.setEnabled(false);
        pic.setEnabled(false);
        timer_out = (TextView) findViewById(R.id.wsdk_ptz_record_timeout); // 录像时间倒计时
    }

    public void setCameraViewLinistener(OnCameraViewListener listener){
        this.onViewListener = listener;
    }

    public void setOnlineState() {
        record.setEnabled(true);
        play.setEnabled(true);
        pic.setEnabled(true);

        record.setImageResource(R.drawable.wsdk_selector_btn_record);
        play.setImageResource(R.drawable.wsdk_selector_btn_play);
        pic.setImageResource(R.drawable.wsdk_selector_btn_pic);
    }

    // 返回调用前的录制状态
    public int startRec() {
        // Returns 1 when it starts a countdown, or the current state otherwise. While the state is
        // 2 it shows a toast and starts nothing, so repeated taps cannot stack countdown messages.
        int result = 1;
        if (isRecording == 1) {
            isRecording = 2;
            timer_out.setVisibility(View.VISIBLE);
            timer_out.setText(endTime + "s");
            Message msgMessage = new Message();
            // handleMessage only acts on what code 1000; the message is delivered one second
            // later.
            msgMessage.what = 1000;
            msgHandler.sendMessageDelayed(msgMessage, 1000);
        } else {
            if (isRecording == 2) {
                Toast.makeText(mContext, "正在录制中,请稍候", Toast.LENGTH_SHORT).show();
            }
            result = isRecording;
        }
        return result;
    }

    // 录制倒计时，每隔一秒，发送一个msg，时长为30s
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // Trace: startRec shows 30s, and each tick lowers and shows the value, so the text
                // runs 29s down to 0s over the next 30 seconds. The tick after 0s takes the else
                // branch and resets the state to 1 and the time to 30, about 31 seconds after the
                // start.
                if (endTime > 0) {
                    endTime--;
                    timer_out.setText(endTime + "s");
                    Message msgMessage = new Message();
                    msgMessage.what = 1000;
                    msgHandler.sendMessageDelayed(msgMessage, 1000);
                } else {
                    isRecording = 1;
                    endTime = 30;
                    timer_out.setVisibility(View.INVISIBLE);

                }
            }
        }

    };

}
