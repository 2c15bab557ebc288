/*
 * Shows a web page whose address and heading come from the launching Intent's "url" and "title"
 * extras. The page is displayed in a WebView with JavaScript and zoom enabled. Load progress
 * drives both the window's progress feature and an in-layout progress bar, and tapping the back
 * image closes the activity.
 */
package com.bridatec.vaneye2.fragment.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class UrlActivity extends Activity implements View.OnClickListener {
    private WebView help_webview;
    private ProgressBar help_progressbar;
    private TextView title;
    private ImageView back;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //进度条设置
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // This runs after requestFeature, because window features must be requested before any
        // content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_meter_url);
        //进度条通知栏数值设置，
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        help_progressbar = (ProgressBar) findViewById(R.id.help_progressbar);
        help_webview = (WebView) this.findViewById(R.id.help_webview);

        String title_str = this.getIntent().getStringExtra("title");
        title = (TextView) this.findViewById(R.id.title);
        title.setText(title_str);
        back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(this);

        // Zoom is enabled with pinch handling but no on-screen buttons. The wide viewport and
        // overview mode make the page open fitted to the screen width.
        help_webview.setBackgroundColor(Color.WHITE);
        help_webview.getSettings().setJavaScriptEnabled(true); //支持javascript脚本
        help_webview.getSettings().setSupportZoom(true);//设定支持缩放
        help_webview.getSettings().setBuiltInZoomControls(true);//设置原生的缩放控件
        help_webview.getSettings().setUseWideViewPort(true);
        help_webview.getSettings().setLoadWithOverviewMode(true);
        help_webview.getSettings().setDisplayZoomControls(false);


        final Activity activity = this;
        String url = this.getIntent().getStringExtra("url");//加载网页
        help_webview.loadUrl(url);

        help_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                activity.setTitle("正在加载数据...");//载入过程中，标题栏显示正在载入
                // The window progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
                // percent becomes 4500.
                activity.setProgress(progress * 100);  //把当前加载的程度传递过去

                // The in-layout bar is hidden only once loading reaches 100.
                if (progress == 100) {
                    activity.setTitle("数据加载完成!");  //载入完成，标题栏显示完成
                    help_progressbar.setVisibility(View.GONE);

                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
