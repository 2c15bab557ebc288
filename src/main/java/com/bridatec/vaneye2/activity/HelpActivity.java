/*
 * Shows a help screen whose two-level question list comes from a JSON download, and opens each
 * answer's page in a WebView laid over the list. onCreate builds the request URL and starts a
 * background thread that fetches the JSON and builds a TreeViewAdapter, which parses it into
 * `list` of ListItem groups. The thread then posts message 17 so the UI thread can attach the
 * adapter. Tapping a child loads its URL into mWebView, and the back button or back key hides the
 * WebView first and only closes the screen when it is already hidden.
 */
package com.bridatec.vaneye2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.IntelligentStrategy;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.HttpClientHelper;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity {

	private ExpandableListView mListView;
	private TreeViewAdapter adapter = null;

	// 这个是一级列表的集合
	private ArrayList<ListItem> list = new ArrayList<ListItem>();

	private ImageView topBack;
	private ImageView topMore;
	private TextView topTitle;
	private ImageView topSuggest;

	private int screenWidth = 0;
	private String TITLE = "title";
	private String HREF = "href";
	private String QUE_DETAIL = "问题详情";
	private String SUGGEST = "帮助与支持";
	private WebView mWebView = null;
	private String jsonUrl = AppConstants.SERVER + "v1/user/help";
	private View webViewLoading;

	/**
	 * Runs on the UI thread: the worker thread in connServerForResult may only build the adapter,
	 * so attaching it and expanding every group waits for message 17.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				mListView.setAdapter(adapter);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_page);
		initView();
		String site_url = SharedPreferencesUtils.getInstance(getApplicationContext()).getString("SERVER_URL");
		// A stored server URL is used only when it is non-empty and the app version is below 5; a
		// version path segment in it is rewritten to "v1", e.g. ".../v2.1.4/" plus "user/help"
		// becomes ".../v1/user/help". Otherwise the default SERVER URL is kept.
		if (!TextUtils.isEmpty(site_url) && CUtil.getAppVersion(getApplicationContext()) < 5) {
			jsonUrl = site_url + "user/help";
			if(jsonUrl.contains("v2.1.4"))
			{
				jsonUrl = jsonUrl.replace("v2.1.4", "v1");
			}
			if(jsonUrl.contains("v2.1.10"))
			{
				jsonUrl = jsonUrl.replace("v2.1.10", "v1");
			}
		}
		CUtil.getAppVersionName(getApplicationContext());
		// The client_version query is appended on every path, after any rewrite, so it always ends
		// the URL.
		jsonUrl += "?client_version=v2.1.0";
		connServerForResult(jsonUrl);

	}

	private void initView() {
		webViewLoading = findViewById(R.id.webViewLoading);
		screenWidth = DefaultSP.getInstance(this).getScreenWidth();
		mListView = (ExpandableListView) findViewById(R.id.que_expandview);
		mListView.setCacheColorHint(0);
		mListView
				.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);

		topBack = (ImageView) findViewById(R.id.back);
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as the back key in onKeyUp: an open answer page is closed and cleared
				// first, and the screen finishes only when no page is shown.
				if (mWebView.getVisibility() == View.VISIBLE) {
					mWebView.setVisibility(View.GONE);
					topTitle.setText(SUGGEST);
					clearWebView();
				} else {
					finish();
				}
			}
		});

		topMore = (ImageView) findViewById(R.id.set);
		topMore.setVisibility(View.INVISIBLE);

		topTitle = (TextView) findViewById(R.id.title);
		topTitle.setText("帮助与支持");
		topTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when getAppVersion returns 1 does tapping the title open
				// IntelligentStrategy; for any other value the tap does nothing.
				if(CUtil.getAppVersion(getApplicationContext()) == 1)
				{
					Intent intent = new Intent(HelpActivity.this,IntelligentStrategy.class);
					intent.putExtra("chaz", true);
					startActivity(intent);
					return;
				}
			}
		});

		topSuggest = (ImageView) findViewById(R.id.suggest);
		topSuggest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only makes the WebView visible without loading anything, so it shows whatever
				// clearWebView or the last answer left in it.
				mWebView.setVisibility(View.VISIBLE);
			}
		});

		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				System.out.println("newProgress:" + newProgress);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						0, CUtil.dp2px(getApplicationContext(), 5));
				// The loading strip grows with page progress, e.g. screenWidth 1080 at 40% gives
				// 1080*40/100 = 432 px, and is hidden once progress reaches 100.
				param.width = screenWidth * newProgress / 100;
				param.height = CUtil.dp2px(getApplicationContext(), 5);
				webViewLoading.setLayoutParams(param);
				webViewLoading.setVisibility(newProgress == 100 ? View.GONE
						: View.VISIBLE);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of being handed to another app,
				// so the back logic above still applies to it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses any page with a certificate error, so such a page stays
				// unloaded.
				handler.cancel();
			}});

	}

	private void connServerForResult(final String strUrl) {
		// The request runs off the UI thread; a non-200 status leaves the body empty and ends in
		// the "无内容" toast, while an exception is only printed and leaves the list unattached.
		new Thread() {
			public void run() {
				try {
					String reponseStr = "";
					HttpGet httpGet = new HttpGet(strUrl);
					HttpClient httpClient = HttpClientHelper.getHttpClient();
					HttpResponse httpResp = httpClient.execute(httpGet);
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						reponseStr = EntityUtils.toString(httpResp.getEntity(),
								"UTF-8");
					}
					if (!TextUtils.isEmpty(reponseStr)) {

						adapter = new TreeViewAdapter(reponseStr);
						handler.sendEmptyMessage(17);
					} else
						toastShow("无内容");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	public class TreeViewAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public TreeViewAdapter(String jsonString) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			parseJsonMulti(jsonString);
		}

		/**
		 * Expects a JSON object whose keys are group titles and whose values are arrays of {title,
		 * href} objects, e.g. {"A":[{"title":"t","href":"u"}]} gives group "A" with one child "t"
		 * opening "u". A JSONException stops parsing at that point: groups already added stay, and
		 * the group being built is dropped.
		 */
		private void parseJsonMulti(String strResult) {
			try {
				JSONObject jobj = new JSONObject(strResult);

				Iterator<String> iter = jobj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					ListItem g = new ListItem();
					g.setTitle(key);
					String value = jobj.optString(key);

					JSONArray arry = new JSONArray(value);
					for (int i = 0; i < arry.length(); i++) {
						JSONObject obj = (JSONObject) arry.get(i);
						String href = obj.getString(HREF);
						// URL and title are appended in step so index i in both lists belongs to
						// the same child; getChildView relies on that pairing.
						g.addDetailUrl(href);
						String detailtitle = obj.getString(TITLE);
						g.addDetailTitle(detailtitle);
					}
					list.add(g);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns null for a group with no children instead of indexing an empty list.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return ((list.get(groupPosition).getLen() == 0) ? null : list.get(
					groupPosition).getDetailTitle(childPosition));
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getLen() == 0 ? 0 : list
					.get(groupPosition).getLen();
		}

		/**
		 * One holder type serves both row kinds: child rows fill detail_title and strategy_layout,
		 * group rows only title.
		 */
		class Holder {
			private TextView detail_title;
			private RelativeLayout strategy_layout;
			private TextView title;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.quesstion_create_detail_child_item, null);
				holder.strategy_layout = (RelativeLayout) convertView
						.findViewById(R.id.strategy_layout);
				holder.detail_title = (TextView) convertView
						.findViewById(R.id.strategy_child_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.detail_title.setText(((list.get(groupPosition))
					.getDetailTitle(childPosition)));
			// Positions are stored in tags and read back inside the click listener, so a recycled
			// row reports the positions it currently shows rather than the ones it was first built
			// with.
			holder.detail_title.setTag(Integer.valueOf(groupPosition));
			holder.strategy_layout.setTag(Integer.valueOf(childPosition));
			final Holder clickHolder = holder;
			holder.strategy_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int parent = ((Integer)clickHolder.detail_title.getTag()).intValue();
					int child = ((Integer)view.getTag()).intValue();
					topTitle.setText(QUE_DETAIL);
					mWebView.setVisibility(View.VISIBLE);
					// The old page and its history are wiped before the new URL loads, so going
					// back inside the WebView cannot return to a previous answer.
					clearWebView();
					mWebView.loadUrl((list.get(parent).getDetailUrl(child)));
				}
			});
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			return (0 == list.size() ? null : list.get(groupPosition)
					.getTitle());
		}

		public int getGroupCount() {
			return list.size();
		}

		/**
		 * Ids are plain positions, which is why hasStableIds reports false.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.quesstion_create_detail_group_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.strategy_group_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.title.setText((list.get(groupPosition).getTitle()));
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are not selectable through the list; taps are handled by the listener set on
		 * strategy_layout in getChildView.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * One group: a title plus parallel lists of child titles and child URLs, filled only by the
	 * parser.
	 */
	public class ListItem implements Serializable {

		private String title = null;
		private List<String> detailTitle = new ArrayList<String>();
		private List<String> detailUrl = new ArrayList<String>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDetailTitle(int n) {
			return detailTitle.get(n);
		}

		public void addDetailTitle(String data) {
			this.detailTitle.add(data);
		}

		public String getDetailUrl(int n) {
			return detailUrl.get(n);
		}

		public void addDetailUrl(String data) {
			this.detailUrl.add(data);
		}

		/**
		 * Counts titles; since titles and URLs are added together the URL list has the same length
		 * for every group kept.
		 */
		public int getLen() {
			return detailTitle.size();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returning true for the back key without calling super keeps Activity's default back
	 * handling, which would call onBackPressed, from running as well.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.getVisibility() == View.VISIBLE) {
				mWebView.setVisibility(View.GONE);
				topTitle.setText(SUGGEST);
				clearWebView();
			} else {
				finish();
			}
			handled = true;
			break;
		}
		return handled;
	}
	
	/**
	 * Loading about:blank replaces the shown page, then history and the cache (including disk
	 * files, via true) are cleared.
	 */
	private void clearWebView()
	{
		mWebView.loadUrl("about:blank"); 
		mWebView.clearHistory();
		mWebView.clearCache(true);
	}

}
