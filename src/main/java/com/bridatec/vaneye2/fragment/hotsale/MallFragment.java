/*
 * Shows the mall page: a WebView loads AppConstants.SERVER with JavaScript on and caching off. A
 * thin loading bar grows across the screen width as the page loads and hides when loading
 * completes.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.AppConstants;

//商城
public class MallFragment extends BaseFragment {
	private WebView mWebView;
	private View mViewLoading;
	private int screenWidth = 0;
	private final String url = AppConstants.SERVER;

	@Override
	public View onCreateView(LayoutInflater inflater,
		@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.hotsale_mall, container, false);
		initView(rootView);

		initWebView();
		return rootView;
	}

	private void initView(View rootView) {
		mWebView = (WebView) rootView.findViewById(R.id.hotsaleWebView);
		mViewLoading = rootView.findViewById(R.id.hotsaleLoading);
	}

	private void initWebView() {
		// The screen width is read once from preferences; every progress update scales the bar
		// against it.
		screenWidth = DefaultSP.getInstance(getActivity()).getScreenWidth();
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress callbacks can arrive after the fragment has detached or the activity is
				// finishing; dp2px needs a live activity.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				System.out.println("newProgress:" + newProgress);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					CUtil.dp2px(getActivity(), 5));
				// Multiplying before dividing keeps integer precision: with a width of 1080 and
				// progress 50, 1080*50/100 = 540, whereas 50/100 alone would truncate to 0.
				lp.width = screenWidth * newProgress / 100;
				lp.height = CUtil.dp2px(getActivity(), 5);
				mViewLoading.setLayoutParams(lp);
				// The bar disappears only at exactly 100 and reappears if a new load reports lower
				// progress.
				mViewLoading.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
