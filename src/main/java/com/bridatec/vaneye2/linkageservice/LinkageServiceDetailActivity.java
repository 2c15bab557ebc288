/*
 * Shows one service or goods item, chosen by the good_id intent extra, and drives its purchase.
 * onCreate starts a template-detail request and a background query for the bonus deduct rate. A
 * successful detail fills the views and runs check_device, which compares the template's device
 * types with the user's device list and records the missing types in lack. Spec choices made in
 * SelectSkuPopupWindow flow back through callbacks into skuMap, skuMapCaption, num and
 * sku_selected. Buying reads that shared state to open ServiceBuyActivity, warn about missing
 * devices first, or place the order directly, and create_linkage builds a JSON device binding and
 * submits it.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.usersdk.domain.linkage.BonusCoversion;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceAction;
import com.bridatec.usersdk.domain.linkage.LinkageServiceCondition;
import com.bridatec.usersdk.domain.linkage.LinkageServiceDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.domain.linkage.LinkageServiceTemplate;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceCreateLinkageRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.usersdk.request.LinkageServiceV2DetailRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceDetailImageAdapter;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.Carousel;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.widget.MyListView;
import com.bridatec.vaneye2.utils.AppConstants;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 服务详情activity
 */
public class LinkageServiceDetailActivity extends ImageLoadBaseActivity implements View.OnClickListener{
	
	/**
	 * Assigned the newest instance in onCreate so code outside this activity can reach it through
	 * the class.
	 */
	public static LinkageServiceDetailActivity mLinkageServiceDetailActivity;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.query_result)
	TextView query_result;
	@ViewInject(R.id.carousel)
	Carousel carousel;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.price)
	TextView price;
	@ViewInject(R.id.sale_count)
	TextView sale_count;
	@ViewInject(R.id.door_detector_title)
	TextView door_detector_title;
	@ViewInject(R.id.detail_imageview_listview)
	MyListView detail_imageview_listview;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.create_linkage_button)
	Button create_linkage_button;
	@ViewInject(R.id.selected_describe_layout)
	View selected_describe_layout;
	@ViewInject(R.id.good_image)
	ImageView good_image;
	@ViewInject(R.id.selected_describe)
	TextView selected_describe;
	@ViewInject(R.id.bottom_layout_textview)
	TextView bottom_layout_textview;
	@ViewInject(R.id.selected_describe_pre)
	TextView selected_describe_pre;
	@ViewInject(R.id.sale_price)
	TextView sale_price;
	@ViewInject(R.id.scroll_view)
	ScrollView scroll_view;
	private Bitmap detail_bitmap;
	private InputStream is;
	private DisplayImageOptions options;
	private Handler mHandler;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LinkageServiceDetailImageAdapter serviceDetailImageAdapter;
	/**
	 * Maps each spec name to the value chosen for it. display_sku_desc seeds it with empty strings
	 * and onSku fills it in, and LinkageServiceUtil.get_sku reads it to resolve the chosen SKU.
	 */
	private Map<String, String> skuMap = new HashMap<String, String>();
	/**
	 * Maps each spec name to the caption of its chosen value; onSkuCaption joins the non-empty
	 * captions into the selected_describe text.
	 */
	private Map<String, String> skuMapCaption = new HashMap<String, String>();
	/**
	 * Stays null until the detail request succeeds; only dispaly_carousel checks it, and the other
	 * handlers read it directly.
	 */
	private LinkageServiceDetail detail;
	private String good_id;
	SelectSkuPopupWindow selectSkuPopupWindow;
	/**
	 * Quantity kept as a string, starting at "1" and replaced by the popup's onNum; it is parsed
	 * with Integer.valueOf when clicked and when the order is built.
	 */
	private String num = "1";
	/**
	 * Cached formatted price range, so the price line can be restored when the current spec
	 * choices match no SKU.
	 */
	private String price_range = "";
	/**
	 * Bonus flag from the intent, forwarded unchanged to ServiceBuyActivity as the "isBonus"
	 * extra.
	 */
	private int isBonus = 0;
	private LinkageOrderCreateResponse response;
	ServiceAlertPopupWindow deviceLackAlertPopupWindow;
	private String ori_price_range ="";
	/**
	 * Default rate, used until query_linkage_service_rate replaces it with the server's
	 * bonus_deduct_rate; create_order forwards it as the "scale_str" extra. The write happens on a
	 * background thread and the read on the UI thread.
	 */
	private String scale_str = "0.001";
	
	/**
	 * The order matters: ViewUtils.inject must run before init and add_listener, because the
	 * annotated view fields are null until then. init must also read good_id before the detail
	 * query uses it. The two queries run concurrently and do not wait for each other.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_detail);
		mLinkageServiceDetailActivity = this;
		ViewUtils.inject(this);
		init();
		add_listener();
		query_linkage_service_detail();
		query_linkage_service_rate();
	}
	
	private void add_listener() {
		create_linkage_button.setOnClickListener(this);
		selected_describe_layout.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void init() {
		// 获取传递过来的服务id
		good_id = getIntent().getStringExtra("good_id");
		// 获取点击的服务的bouns积分兑换标识
		isBonus = getIntent().getIntExtra("isBonus", 0);
		// Loading, empty-URI and failed images all show the same placeholder. Results are cached
		// in memory and on disk, and corners are rounded with radius 20.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_icon2)
				.showImageForEmptyUri(R.drawable.common_default_icon2).showImageOnFail(R.drawable.common_default_icon2).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
		
		// Any message, whatever its what value, leads to create_linkage on the UI thread; the
		// Handler is built in onCreate, so it is bound to the main thread's looper.
		mHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						create_linkage();
					}
				});
			}
			
		};
		
	}
	
	/**
	 * 查询兑换折扣率
	 */
	private void query_linkage_service_rate() {
		// Runs on its own thread because Android rejects network calls on the main thread.
		// scale_str changes only when the HTTP status is 200 and the part at index 0 of the body
		// equals "0"; in that case the part at index 2 is parsed as a BonusCoversion. On any other
		// outcome the default stays, and exceptions are only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(AppConstants.SERVER + "bonuspointoperation/bonusCoversion");
		        try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						String content = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
						if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
							BonusCoversion bonusCoversion = FastJsonTools.createJsonBean(FastJsonTools.get_code_or_msg_or_result(content, 2), BonusCoversion.class);
							scale_str = bonusCoversion.getBonus_deduct_rate();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
			}
		}).start();
	}

	/**
	 * 查询服务详情
	 */
	private void query_linkage_service_detail(){
		// The query type "template" asks for the good together with its linkage template. On
		// failure or exception, detail stays null, so dispaly_carousel falls back to the default
		// background.
		String query_type = "template";
		new LinkageServiceV2DetailRequest(good_id, query_type,
										new LinkageServiceV2DetailRequest.onLinkageServiceDetailRequestListener() {
											
											@Override
											public void onRequestStart() {
												showLoadingDialog();
											}
											
											@Override
											public void onRequestFailed(String code, String msg) {
												dismissLoadingDialog();
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														dispaly_carousel();
													}
												});
											}
											
											@Override
											public void onRequestException(ApiException e) {
												e.printStackTrace();
												dismissLoadingDialog();
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														dispaly_carousel();
													}
												});
											}
											
											@Override
											public void onLinkageServiceDetailSuccess(LinkageServiceDetail linkageServiceDetail) {
												dismissLoadingDialog();
												// detail must be stored before check_device and
												// display_view run, since both read it.
												detail = linkageServiceDetail;
												// A malformed template that throws inside
												// check_device is only logged, so the page is still
												// displayed; lack then holds whatever was recorded
												// before the throw.
												try {
													check_device();
												} catch (Exception e) {
													e.printStackTrace();
												}
												display_view();
												
												//显示模板查询结果
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														query_result.setText("查询模板成功");
													}
												});
											}
										}).build();
	}
	
	
	/**
	 * Maps the first device type of a group that the user has no device for to the number of
	 * template groups needing it. It is filled by check_device, read by buy_service_click, and
	 * sent to ServiceBuyActivity as "service_map".
	 */
	Map<String, Integer> lack = new HashMap<String, Integer>();
	protected void check_device() {
		// The three collections are cleared first, so calling this again rebuilds them instead of
		// piling up entries.
		lack.clear();
		ep_types.clear();
		ep_typess.clear();
		LinkageServiceTemplate template = detail.getTemplate();
		//action
		Map<String,List<LinkageServiceAction>> group_actions = template.getGroup_actions();
		Set<Map.Entry<String, List<LinkageServiceAction>>> action_group_entries = group_actions.entrySet();
		for(Map.Entry<String, List<LinkageServiceAction>> action_group_entry : action_group_entries){
			List<LinkageServiceAction> actions = action_group_entry.getValue();
			String str = "";
			for(LinkageServiceAction action : actions){
				if(!"0".equals(action.getEpInfoId()) && !"0".equals(action.getEpType())){
					str += action.getEpType()+",";
				}
			}
			if(!TextUtils.isEmpty(str)){
				ep_types.add(str);
			}
		}
		
		//condition
		Map<String, List<LinkageServiceCondition>> group_conditions = template.getGroup_conditions();
		Set<Map.Entry<String, List<LinkageServiceCondition>>> condition_group_entries = group_conditions.entrySet();
		for(Map.Entry<String, List<LinkageServiceCondition>> condition_group_entry : condition_group_entries){
			List<LinkageServiceCondition> conditions = condition_group_entry.getValue();
			String str = "";
			for(LinkageServiceCondition condition : conditions){
				if(!"0".equals(condition.getEpInfoId()) && !"0".equals(condition.getEpType())){
					str += condition.getEpType()+",";
				}
			}
			if(!TextUtils.isEmpty(str)){
				ep_types.add(str);
			}
		}
		
		// ep_types keeps one string per group, duplicates included, which get_need_count counts.
		// ep_typess holds each distinct string once, so every group shape is checked only once.
		ep_typess.addAll(ep_types);
		
		//对比所需vaneye数量 和 已有vaneye 数量 得到服务所需
		
		for(String ep_type : ep_typess){
			// need is at least 1 here, because the string came from ep_types and matches itself,
			// so diff > 0 holds whenever has is 0. Example: ep_types ["3,5,", "3,"] and no device
			// of type 3 or 5. For "3,5," need is 2 and has is 0, so lack gets "3" -> 2. For "3,"
			// need is 2 again and "3" is overwritten with the same count.
			int need = get_need_count(ep_type);
			int has = get_has_count(ep_type);
			int diff = need - has;
			// Only groups for which the user owns no matching device at all are recorded; a
			// partial shortfall (has > 0) is not. Since ep_typess is a HashSet, when two strings
			// start with the same type the one iterated last decides that key's count.
			if(diff > 0 && has == 0){
				//type,count
				lack.put(ep_type.split(",")[0], diff);
			}
		}
		
	}
	
	Set<String> ep_typess = new HashSet<String>();
	List<String> ep_types = new ArrayList<String>();
	
	/**
	 * Counts the user's devices whose type equals any type in the comma string, each device at
	 * most once. String.split drops the trailing empty piece, so "3,5," yields ["3", "5"].
	 */
	private int get_has_count(String ep_type) {
		int count = 0;
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for(EPointFunction.EPSummaryWithAppId temp : listEp){
			boolean is_exist = false;
			String type = "" + temp.mSummary.getEpType();
			
			String[] array_ep_type = ep_type.split(",");
			for(int j=0;j<array_ep_type.length;j++){
				if(type.equals(array_ep_type[j])){
					is_exist = true;
				}
			}
			
			if(is_exist){
				count ++;
			}
		}
		return count;
	}

	/**
	 * Counts the group strings in ep_types, duplicates included, that share at least one type with
	 * ep_type. Example: ep_types ["3,5,", "5,", "7,"] and ep_type "3,5," gives 2.
	 */
	private int get_need_count(String ep_type) {
		int count = 0;
		for(String s : ep_types){
			String[] array_x = s.split(",");
			String[] array_ep_type = ep_type.split(",");
			
			boolean is_exist = false;
			
			for(int i=0;i<array_x.length;i++){
				for(int j=0;j<array_ep_type.length;j++){
					if(array_x[i].equals(array_ep_type[j])){
						is_exist = true;
					}
				}
			}
			
			if(is_exist){
				count ++;
			}
		}
		return count;
	}
	

	/**
	 * All view work is posted to the UI thread, because this is called from the detail request's
	 * success callback.
	 */
	protected void display_view() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				name.setText(detail.getGood().getName());
				price_range = init_price_range();
				ori_price_range = init_ori_price_range();
				
				sale_price.setText("现价:" + price_range);
				
				price.setText("原价:" + ori_price_range);
				// STRIKE_THRU_TEXT_FLAG is set with setFlags, which replaces the paint's other
				// flags rather than adding to them.
				price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				sale_count.setText("已售:" + detail.getGood().getSales());
						
				// A good type of 1 gets the service-detail title; every other type gets the
				// goods-detail title.
				door_detector_title.setText(detail.getGood().getType() == 1 ? "服务详情":"商品详情");
				
				bottom_layout.setVisibility(View.VISIBLE);
				
				try {
					ImageLoader.getInstance().displayImage(detail.getGood().getSmallPic().getUrl(),good_image, options, animateFirstListener);
				}catch (OutOfMemoryError e) {
				}
				
				// Seeds skuMap and skuMapCaption before the SKU popup can be opened, so every spec
				// name is already a key when the first choice arrives.
				display_sku_desc();
				
				selected_describe_pre.setVisibility(View.VISIBLE);
				
				dispaly_carousel();
				
				
				//展示详情图片 -adapter
				serviceDetailImageAdapter = new LinkageServiceDetailImageAdapter(LinkageServiceDetailActivity.this, detail.getGood().getDetailPic());
				detail_imageview_listview.setAdapter(serviceDetailImageAdapter);
				
				// Posted rather than called directly, so the jump to the top runs after the views
				// just filled, including the detail-image list, have been laid out.
				scroll_view.post(new Runnable() {   
		            @Override   
		            public void run() {   
		            	scroll_view.fullScroll(ScrollView.FOCUS_UP);
		            }   
		        });  
				
			}
		});
		
	}
	
	/**
	 * Builds the current-price text from every SKU price. Example: prices "9.9" and "19" give
	 * "9.90-19.00", prices that are all "5" give "5.00", and no SKUs give "--".
	 */
	protected String init_price_range() {
		String str = "--";
		List<Double> temp = new ArrayList<Double>();
		for(LinkageServiceSku sku:detail.getGood().getSku()){
			temp.add(Double.valueOf(sku.getPrice()));
		}
		
		if(temp.size()>0){
			Double min = Collections.min(temp);
			Double max = Collections.max(temp);
			if(min.equals(max)){
				str = String.format("%.2f", max);
			}else{
				str = String.format("%.2f", Collections.min(temp)) + "-" +  String.format("%.2f", Collections.max(temp));
			}
		}
		
		return str;
	}
	
	
	/**
	 * Same formatting as init_price_range, except that a prime price that fails to parse counts as
	 * 0.0. Example: "abc" and "12" give "0.00-12.00".
	 */
	protected String init_ori_price_range() {
		String str = "--";
		List<Double> temp = new ArrayList<Double>();
		for(LinkageServiceSku sku:detail.getGood().getSku()){
			try {
				temp.add(Double.valueOf(sku.getPrimePrice()));
			} catch (Exception e) {
				e.printStackTrace();
				temp.add(Double.valueOf(0.0));
			}
		}
		
		if(temp.size()>0){
			Double min = Collections.min(temp);
			Double max = Collections.max(temp);
			if(min.equals(max)){
				str = String.format("%.2f", max);
			}else{
				str = String.format("%.2f", Collections.min(temp)) + "-" +  String.format("%.2f", Collections.max(temp));
			}
		}
		
		return str;
	}
	
	
	protected void display_detail_image(LinkageServiceImage detailPic) {
		// Splits a pixel string such as "750*1200" on a literal asterisk, escaped because split
		// takes a regular expression. The two pieces become width and height.
		String[] w_h = detailPic.getPixel().split("\\*");
		float w = Float.valueOf(w_h[0]);
		float h = Float.valueOf(w_h[1]);
	}
	
	/**
	 * Called both after display and from the failed-request paths; in the failed case detail is
	 * null and the carousel only gets the default background.
	 */
	protected void dispaly_carousel() {
		if(detail!=null){
			carousel.startup(detail.getGood().getSlidingPic());
		}else{
			carousel.setBackgroundResource(R.drawable.common_default_icon1);
		}
	}
	
	@Override
	public void onClick(View v) {
		// cancel and confirm belong to the device-lack popup, which registers this activity as
		// their click listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			deviceLackAlertPopupWindow.dismiss();
			break;
		case R.id.confirm:
			create_order();
			break;
		case R.id.bottom_layout:
			// The bottom bar opens the SKU popup until the spec choices resolve to a SKU and the
			// quantity is at least 1; only then does it start buying. Both sides of the single |
			// are always evaluated, so num is parsed on every click.
			if(sku_selected == null | Integer.valueOf(num)<1){
				showSkuPouupWidow();
			}else{
				buy_service_click();
			}
			break;
		case R.id.selected_describe_layout:
			showSkuPouupWidow();
			break;
		case R.id.create_linkage_button:
			create_linkage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the device-lack prompt by appending each missing type's description and a comma. Any
	 * exception, such as a non-numeric type key or a null detail, is printed and the click then
	 * does nothing.
	 */
	private void buy_service_click() {
		try {
			//判断是否缺设备
			String lack_desc = "您目前缺少";
			Set<Map.Entry<String,Integer>> entries = lack.entrySet();
			for(Map.Entry<String,Integer> entry : entries){
				lack_desc += EpConstants.getDesc( Integer.valueOf(entry.getKey()) ) +",";
			}
			
			//判断是否为定制服务 -99999999
			boolean is_diy = false;
			try {
				is_diy = is_diy_service(detail.getTemplate());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The literal comparison is true only when lack was empty, meaning no device type is
			// missing.
			boolean z = "您目前缺少".equals(lack_desc)| is_diy | detail.getGood().getType()==2;
			// The order goes straight through when isFree is not "0", when nothing is missing,
			// when the template is a custom one, or when the good type is 2. Example: isFree "0",
			// type 1, not custom, lack {"3": 2} leads to the popup. The popup branch runs only
			// with a non-empty lack, so the substring always drops exactly the trailing comma.
			boolean isPay = !"0".equals(detail.getGood().getIsFree())|z;
			if(isPay){
				//直接进入付款流程
				create_order();
			}else{
				showDeviceLackAlertPopupWindow(lack_desc.substring(0, lack_desc.length()-1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 定制服务-99999999
	 */
	protected boolean is_diy_service(LinkageServiceTemplate linkageServiceTemplate) {
		//is_diy--condition
		List<LinkageServiceCondition> templateConditionss = new ArrayList<LinkageServiceCondition>();
		// Collects all conditions from every condition group and returns true at the first one
		// whose ep type is "-99999999". Only after that are the actions checked the same way. Both
		// callers catch exceptions from a template without these groups.
		Map<String, List<LinkageServiceCondition>> group_conditions = linkageServiceTemplate.getGroup_conditions();
		Set<Map.Entry<String, List<LinkageServiceCondition>>> condition_group_entries = group_conditions.entrySet();
		for(Map.Entry<String, List<LinkageServiceCondition>> condition_group_entry : condition_group_entries){
			List<LinkageServiceCondition> conditions = condition_group_entry.getValue();
			templateConditionss.addAll(conditions);
		}
		for(LinkageServiceCondition tempCoditions:templateConditionss){
			if("-99999999".equals(tempCoditions.getEpType())){
				return true;
			}
		}
		
		//is_diy--action
		List<LinkageServiceAction> templateActionss = new ArrayList<LinkageServiceAction>();
		Map<String,List<LinkageServiceAction>> group_actions = linkageServiceTemplate.getGroup_actions();
		Set<Map.Entry<String, List<LinkageServiceAction>>> action_group_entries = group_actions.entrySet();
		for(Map.Entry<String, List<LinkageServiceAction>> action_group_entry : action_group_entries){
			List<LinkageServiceAction> actions = action_group_entry.getValue();
			templateActionss.addAll(actions);
		}
		for (LinkageServiceAction action : templateActionss) {
			if("-99999999".equals(action.getEpType())){
				return true;
			}
		}
		
		return false;
		
	}

	
	/** 
	 * 显示设备缺少的弹窗
	 */
	private void showDeviceLackAlertPopupWindow(final String alert){
		// A new popup is built on the calling thread each time, but only shown via the UI thread.
		// Its confirm label depends on whether isFree is "0", and confirm leads to create_order
		// through onClick.
		deviceLackAlertPopupWindow = new ServiceAlertPopupWindow(LinkageServiceDetailActivity.this, R.layout.linkage_service_buy_device_lack_alert, new ServiceAlertPopupWindow.InitPopupWindow() {
			
			@Override
			public void init(View view) {
				TextView cancel = (TextView) view.findViewById(R.id.cancel);
				TextView confirm = (TextView) view.findViewById(R.id.confirm);
				TextView lack_device = (TextView) view.findViewById(R.id.lack_device);
				lack_device.setText(alert);
				if("0".equals(detail.getGood().getIsFree())){
					confirm.setText("继续购买");
				}else{
					confirm.setText("继续付款");
				}
				
				cancel.setOnClickListener(LinkageServiceDetailActivity.this);
				confirm.setOnClickListener(LinkageServiceDetailActivity.this);
			}
		});
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				deviceLackAlertPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	/**
	 * Dismisses on the UI thread and clears the field, so the next show builds a fresh popup.
	 */
	private void dismissDeviceLackAlertPopupWindow(){
		if (deviceLackAlertPopupWindow != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					deviceLackAlertPopupWindow.dismiss();
					deviceLackAlertPopupWindow = null;
				}
			});
			
		}
	}
	
	
	private void showSkuPouupWidow() {
		// The field is reset first, so the null check always passes and each opening builds a new
		// popup from the current skuMap, num, SKU list and free flag.
		selectSkuPopupWindow = null;
		if (selectSkuPopupWindow == null) {
			selectSkuPopupWindow = new SelectSkuPopupWindow(LinkageServiceDetailActivity.this, LinkageServiceDetailActivity.this,
											skuMap, detail.getGood().getSkuShow(),
											new SelectSkuPopupWindow.OnSelectSkuCallBack() {
												
												@Override
												public void onSku(String name, String valueName) {
													// After each spec choice the SKU is resolved again.
													// If no SKU matches the current choices,
													// sku_selected becomes null and the price lines fall
													// back to the cached ranges; otherwise they show
													// that SKU's own prices.
													skuMap.put(name, valueName);
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															//显示价格
															try {
																sku_selected = LinkageServiceUtil.get_sku(skuMap, detail.getGood().getSku());
																
																if(sku_selected == null){
																	sale_price.setText("现价:" + price_range);
																	price.setText("原价:" + ori_price_range);
																}else{
																	sale_price.setText("现价:" + sku_selected.getPrice());
																	price.setText("原价:" + sku_selected.getPrimePrice());
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
												}
												
												@Override
												public void onNum(String num) {
													LinkageServiceDetailActivity.this.num = num;
												}

												@Override
												public void onBuy() {
													buy_service_click();
												}

												@Override
												public void onSkuCaption(String name,String valueCaption) {
													// Each non-empty caption is put in front of the
													// previous text, so the shown order is the reverse
													// of the map's iteration. Example: captions for a
													// then b, "red" and "L", give "red," then "L,red,",
													// which the trim turns into "L,red".
													skuMapCaption.put(name, valueCaption);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															String desc = "";
															Set<Map.Entry<String,String>> caption_entries = skuMapCaption.entrySet();
															for(Map.Entry<String,String> caption_entry : caption_entries){
																if(!TextUtils.isEmpty(caption_entry.getValue())){
																	desc = caption_entry.getValue()+","+desc;
																}
															}
															if(!"".equals(desc)){
																desc = desc.substring(0,desc.length()-1);
															}
															selected_describe.setText(desc);
														}
													});
												}
											}, detail.getGood().getSku(),
											num,
											detail.getGood().getSmallPic().getUrl(),
											detail.getGood().getIsFree()
											);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The inventory total is passed again before every show, because the popup object
				// is new each time.
				selectSkuPopupWindow.setInventory_total(detail.getGood().getInventory());
				selectSkuPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	/**
	 * Used by the back key. It calls the popup's change_alpha before dismissing and clears the
	 * field, all on the UI thread.
	 */
	private void dismissSkuPouupWidow() {
		if (selectSkuPopupWindow != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectSkuPopupWindow.change_alpha();
					selectSkuPopupWindow.dismiss();
					selectSkuPopupWindow = null;
				}
			});
			
		}
	}
	
	/**
	 * Returns the first device of the user whose ep type equals the given one, or null if there is
	 * none. It calls getDPList for every device examined, up to and including the match, and
	 * ignores the result.
	 */
	private EPointFunction.EPSummaryWithAppId getEpByEptype(int ep_type) {
		EPointFunction.EPSummaryWithAppId t = null;
		VaneDataSdkClient client = VaneDataSdkClient.getInstance();
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		for (EPointFunction.EPSummaryWithAppId temp : listEp) {
			client.getDPList(temp.mSummary.getEpId());
			if(temp.mSummary.getEpType() == ep_type){
				t = temp;
				break;
			}
		}
		return t;
	}
	
	private void create_order() {
		// The SKU comes from the current skuMap, not from sku_selected. The goods list holds one
		// entry: good id, parsed quantity and SKU id.
		LinkageServiceSku selected_sku = LinkageServiceUtil.get_sku(skuMap, detail.getGood().getSku());
		
		List<LinkageServiceGoodsList> goods_list = new ArrayList<LinkageServiceGoodsList>();
		goods_list.add(new LinkageServiceGoodsList(detail.getGood().getId(),Integer.valueOf(num),selected_sku.getId()));
		
		boolean equals = "1".equals(detail.getGood().getIsFree());
		
		// Goods of type 2, or goods whose isFree is "1", go to ServiceBuyActivity with the order
		// info, the lack map, the custom-template flag and the deduct rate. All others place the
		// order here using the stored user token.
		if(detail.getGood().getType() ==2 | equals){
			//直接进入付款流程
			// 跳转到ServiceBuyActivity
			Intent intent = new Intent(LinkageServiceDetailActivity.this,ServiceBuyActivity.class);
			intent.putExtra("servertype", detail.getGood().getType());
			intent.putExtra("isBonus", isBonus);
			LinkageServiceSku sky = LinkageServiceUtil.get_sku(skuMap, detail.getGood().getSku());
			OrderInfo info = new OrderInfo(detail.getGood().getName(),
					selected_describe.getText().toString().trim(),
					num,
					detail.getGood().getOriginalPrice(),
					sky.getPrice());
			info.setUrl(detail.getGood().getSmallPic().getUrl());
			info.setGoods_list(goods_list);
			info.setSku_id(selected_sku.getId());
			Bundle bundle = new Bundle(); // 创建Bundle对象
			bundle.putSerializable("service_info", info);
			bundle.putSerializable("service_map", (Serializable) lack);
			intent.putExtras(bundle);
			intent.putExtra("IS_FROM_DETAIL", true);
			
			boolean is_diy = false;
			try {
				is_diy = is_diy_service(detail.getTemplate());
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("is_diy", is_diy);
			intent.putExtra("scale_str", scale_str);
			startActivity(intent);
		}else{
			String user_token = AccountSP.getInstance(this).getToken();
			//下单
			new LinkageServiceOrderCreateRequest(user_token,goods_list,selected_sku.getId(),new LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener() {
				
				@Override
				public void onRequestStart() {
					showLoadingDialog();
				}
				
				@Override
				public void onRequestFailed(String code, final String msg) {
					Log.d("", "---------> " + msg);
					toastShow(msg);
					dismissLoadingDialog();
				}
				
				@Override
				public void onRequestException(ApiException e) {
					Log.d("", "---------> exception");
					toastShow("抱歉，提交失败，请检查网络 ");
					dismissLoadingDialog();
				}
				
				@Override
				public void onLinkageServiceOrderCreateSuccess(LinkageOrderCreateResponse content) {
					Log.d("", "---------> " + content);
					dismissLoadingDialog();
					// Only a response with a non-empty order id counts as success. It is kept in
					// response, the my-services screen opens, and sendExitBroadcast is sent;
					// otherwise the loading dialog just closes.
					if(content!=null && !TextUtils.isEmpty(content.getOrderId())){
						response = content;
						Intent intent = new Intent(LinkageServiceDetailActivity.this,V2LinkageServiceMyServiceActivity.class);
						startActivity(intent);
						sendExitBroadcast();
					}
				}
			}).build();
		}
	}
	
	
	/**
	 * Set only by the popup's onSku callback. It is null until the spec choices resolve to a SKU,
	 * and it gates the bottom bar click.
	 */
	LinkageServiceSku sku_selected = null;

	/** 
	 * 创建联动
	 */
	private void create_linkage() {
		// Reached from create_linkage_button and from any mHandler message. billing_id is always
		// sent empty.
		String user_token = AccountSP.getInstance(this).getToken();
		String template_id = detail.getTemplate().getId();
		String line_config = "";
		String billing_id = "";
		
		//conditions 
		List<Map<String,String>> condition = new ArrayList<Map<String,String>>();
		// Each template condition is bound to the user's first device of its ep type, recording
		// access_id, ep_id and the template's dp_id. Conditions with no such device are left out
		// rather than failing.
		for (LinkageServiceCondition lsc : detail.getTemplate().getCondition()) {
			EPointFunction.EPSummaryWithAppId ep_c = getEpByEptype(Integer.valueOf(lsc.getEpType()));
			Map<String, String> map = new HashMap<String,String>();
			if(ep_c != null){
				map.put("access_id", ep_c.mAppId);
				map.put("ep_id", ep_c.mSummary.getEpId());
				map.put("dp_id", lsc.getDpInfoId());
				condition.add(map );
			}
		}
		
		//actions
		List<Map<String,String>> actions = new ArrayList<Map<String,String>>();
		for (LinkageServiceAction lsa : detail.getTemplate().getActions()) {
			EPointFunction.EPSummaryWithAppId ep_a = getEpByEptype(Integer.valueOf(lsa.getEpType()));
			Map<String, String> map = new HashMap<String,String>();
			if(ep_a != null){
				map.put("access_id", ep_a.mAppId);
				map.put("ep_id", ep_a.mSummary.getEpId());
				map.put("dp_id", lsa.getDpInfoId());
				actions.add(map);
			}
		}
		
		// The resulting JSON has the shape {"line_config":{"condition":[...],"actions":[...]}},
		// with one object per bound device.
		Map<String,Object> line = new HashMap<String, Object>();
		line.put("condition", condition);
		line.put("actions", actions);
		
		Map<String,Object> temp = new HashMap<String, Object>();
		temp.put("line_config", line);
		line_config = FastJsonTools.createJsonString(temp);
		new LinkageServiceCreateLinkageRequest(user_token,template_id,line_config,billing_id,new LinkageServiceCreateLinkageRequest.onLinkageServiceCreateLinkageRequestListener() {
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onRequestFailed(String code, final String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}
			
			@Override
			public void onRequestException(ApiException e) {
				// On an exception only the dialog is dismissed; unlike a failure response, no
				// message is shown.
				dismissLoadingDialog();
			}
			
			@Override
			public void onLinkageServiceCreateLinkageSuccess(String code, String msg) {
				dismissLoadingDialog();
				
				// 跳转到ServiceBuyActivity
				Intent intent = new Intent(LinkageServiceDetailActivity.this,ServiceBuyActivity.class);
				intent.putExtra("servertype", detail.getGood().getType());
				// The SKU is resolved again from skuMap when the request succeeds, so it reflects
				// the choices at that moment.
				LinkageServiceSku sky = LinkageServiceUtil.get_sku(skuMap, detail.getGood().getSku());
				OrderInfo info = new OrderInfo(detail.getGood().getName(),
						selected_describe.getText().toString().trim(),
						num,
						detail.getGood().getOriginalPrice(),
						sky.getPrice());
				// response is set only by a successful order creation in create_order; without
				// that order no trade number is attached.
				if(response != null){
					info.setTradeNo(response.getOrderId());
				}
				info.setUrl(detail.getGood().getSmallPic().getUrl());
				Bundle bundle = new Bundle(); // 创建Bundle对象
				bundle.putSerializable("service_info", info);
				intent.putExtras(bundle);
				intent.putExtra("IS_FROM_DETAIL", true);
				startActivity(intent);
			}
		}).build();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap, if one is held, to free its pixel memory as the activity is
		// destroyed.
		if(detail_bitmap!=null){
			detail_bitmap.recycle();
			detail_bitmap = null;
		}
		is = null;
	}
	
	/** 
	 * sku 展示
	 */
	private void display_sku_desc() {
		// Because put overwrites, calling this resets any earlier choice and caption to the empty
		// string.
		for(LinkageServiceSkuShow ss : detail.getGood().getSkuShow()){
			skuMap.put(ss.getName(), "");
			skuMapCaption.put(ss.getName(), "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the SKU popup showing closes only the popup and consumes the key. Otherwise
		// the activity finishes, and the event is still passed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if(selectSkuPopupWindow != null && selectSkuPopupWindow.isShowing()){
				dismissSkuPouupWidow();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
