/*
 * Start screen for a kick-quilt session on the endpoint given in the "ep_id" extra. When DefaultSP
 * reports a hint for that endpoint, a MyKickQuiltDialog anchored to the back button appears 100 ms
 * after creation. Start records the endpoint, start time and kicking flag, then hands the same
 * intent to KickQuiltCountActivity.
 */
package com.bridatec.vaneye2.fragment.hotsale.kickquilt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.widget.MyKickQuiltDialog;

public class KickQuiltStartActivity extends BaseActivity{

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Built from the handler message rather than directly in onCreate, after the layout
            // has been set.
            new MyKickQuiltDialog(getApplicationContext(), findViewById(R.id.kickStartBack),getIntent().getStringExtra("ep_id"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kick_quilt_start);
        onClick();
        if(DefaultSP.getInstance(getApplicationContext()).isKickQuiltHint(getIntent().getStringExtra("ep_id"))){
            mHandler.sendEmptyMessageDelayed(0,100);
        }
    }

    private void onClick() {

        findViewById(R.id.kickStartBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.kickStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reusing the incoming intent carries the ep_id extra to the count screen, which
                // reads it in initData.
                Intent intent = getIntent();
                String epId = getIntent().getStringExtra("ep_id");
                if(epId!=null){
                    DefaultSP.getInstance(getApplicationContext()).putKickEpId(epId);
                }
                // The count screen uses this time as the start of its history query.
                DefaultSP.getInstance(getApplicationContext()).putKickingStartTime(System.currentTimeMillis());
                // This runs even when epId is null, unlike putKickEpId above.
                DefaultSP.getInstance(getApplicationContext()).putKickingQuilt(epId,true);
                intent.setClass(KickQuiltStartActivity.this,KickQuiltCountActivity.class);
                startActivity(intent);
                // Finishing here means back from the count screen does not return to this screen.
                finish();
            }
        });
    }
}
