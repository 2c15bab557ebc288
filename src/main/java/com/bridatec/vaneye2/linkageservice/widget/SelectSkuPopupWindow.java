/*
 * A bottom popup lets the user pick one value for each SKU attribute and a quantity, then buy. The
 * constructor inflates the layout and builds one RadioGroup per LinkageServiceSkuShow, with one
 * RadioButton per value. Each button's generated id maps to its attribute name and its value. A
 * selection change writes into skuParam and the callback, then refreshes in a fixed order:
 * display_price, init_data_selected_value, init_data_choice_value and set_radiobutton_clickable.
 * Price and stock come from the SKU that LinkageServiceUtil.get_sku matches for skuParam; with no
 * match they come from the overall price range and inventory_total. Opening the popup dims the
 * activity window, and change_alpha restores it.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSku;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShowValue;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectSkuPopupWindow extends PopupWindow {

    private LayoutInflater mInflater;
    private View mMenuView;
    /**
     * Keyed by generated RadioButton id; together with skuShowName this lets the checked-change
     * listener turn a checked id into an attribute name and a value.
     */
    private Map<Integer, LinkageServiceSkuShowValue> skuShowValue = null;
    private Map<Integer, String> skuShowName = null;
    /**
     * Counter for button ids. It starts at 0 and is never reset, so ids stay unique across all
     * groups in this popup.
     */
    private int id;
    /**
     * Maps attribute name to selected value name, with "" meaning nothing is chosen. It is the
     * same map object the caller passed as skuMap, so writes here are visible to the caller.
     */
    private Map<String, String> skuParam = null;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Detail captions of every SKU that fits the current selection; a button stays clickable only
     * if its value is in here or it is already checked.
     */
    private Set<String> choice_values=new HashSet<String>();
    /**
     * Value names of the checked buttons, resolved from each button's text by get_value_by_text.
     */
    private Set<String> select_values=new HashSet<String>();
    /**
     * Every value button across all groups; as a HashSet it is iterated in no fixed order.
     */
    private Set<RadioButton> radioButtons = new HashSet<RadioButton>();
    private Activity mContext;
	private TextView sale_price;
	private TextView inventory;
	private TextView selected;
	private LinearLayout acount_layout;
	private TextView num_textview;
	private TextView add;
	private TextView sub;
	private TextView buy_layout_textview;
	private View buy_layout;
	private ImageView good_image;
	private LinearLayout container;
	private DisplayImageOptions options;
	private String price_range;
	private long inventory_total;
	
	List<LinkageServiceSku> skus;
	List<LinkageServiceSkuShow> linkageServiceSkuShows; 
	OnSelectSkuCallBack selectSkuCallBack;
    @SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public SelectSkuPopupWindow(Activity context, OnClickListener itemsOnClick, Map<String, String> skuMap, List<LinkageServiceSkuShow> linkageServiceSkuShows, OnSelectSkuCallBack selectSkuCallBack, List<LinkageServiceSku> skus, String num, String smallPic, String isFree) {
        super(context);
        mContext = context;
        this.skus = skus;
        this.linkageServiceSkuShows = linkageServiceSkuShows;
        this.selectSkuCallBack = selectSkuCallBack;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.linkage_service_select_sku, null);
        mMenuView.setFocusable(false);
        mMenuView.setFocusableInTouchMode(false);
		container=(LinearLayout) mMenuView.findViewById(R.id.container);
		sale_price=(TextView) mMenuView.findViewById(R.id.sale_price);
		inventory=(TextView) mMenuView.findViewById(R.id.inventory);
		selected=(TextView) mMenuView.findViewById(R.id.selected);
		acount_layout=(LinearLayout) mMenuView.findViewById(R.id.acount_layout);
		num_textview=(TextView) mMenuView.findViewById(R.id.num_textview);
		add=(TextView) mMenuView.findViewById(R.id.add);
		sub=(TextView) mMenuView.findViewById(R.id.sub);
		buy_layout_textview=(TextView) mMenuView.findViewById(R.id.buy_layout_textview);
		buy_layout=mMenuView.findViewById(R.id.buy_layout);
		good_image=(ImageView) mMenuView.findViewById(R.id.good_image);
		// Shows the same placeholder while loading, for an empty URI and on failure, caches in
		// memory and on disk, and rounds the image corners with radius 20.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.common_default_icon2) 
		.showImageForEmptyUri(R.drawable.common_default_icon2) 
		.showImageOnFail(R.drawable.common_default_icon2) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		ImageLoader.getInstance().displayImage(smallPic, good_image, options, animateFirstListener);
		num_textview.setText(num);
		// At quantity 1 the minus button gets the inactive background, since it cannot go lower.
		if ("1".equals(num)) {
			sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
		}else {
			sub.setBackgroundResource(R.drawable.linkage_service_sub);
		}
		// Increments only when a full SKU matches and its inventory is above the current count.
		// For example, with inventory 3, a count of 2 becomes 3, and at 3 a toast appears instead.
		// With no matching SKU nothing happens.
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuParam, skus);
				if (sku != null) {
					if (sku.getInventory()<=Long.valueOf(num_textview.getText().toString())) {
						Toast.makeText(mContext, "数量超出范围", Toast.LENGTH_LONG).show();
					}else{
						num_textview.setText((Integer.valueOf(num_textview.getText().toString())+1)+"");
						selectSkuCallBack.onNum(num_textview.getText().toString());
						if ("1".equals(num_textview.getText().toString())) {
							sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
						}else{
							sub.setBackgroundResource(R.drawable.linkage_service_sub);
						}
						acount_layout.setBackgroundResource(R.drawable.linkage_service_f2f2f2);
						set_radiobutton_clickable();
					}
				}
			}
		});
		sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A count of 0 is left alone. A count of 1 stays 1 but still refreshes the
				// backgrounds and button states. Larger counts drop by one and are reported
				// through onNum.
				if (Integer.valueOf(num_textview.getText().toString())>=1) {
					if (!"1".equals(num_textview.getText().toString())) {
						num_textview.setText((Integer.valueOf(num_textview.getText().toString())-1)+"");
						selectSkuCallBack.onNum(num_textview.getText().toString());
						if ("1".equals(num_textview.getText().toString())) {
							sub.setBackgroundResource(R.drawable.linkage_service_sub_un);
						}else{
							sub.setBackgroundResource(R.drawable.linkage_service_sub);
						}
					}
					acount_layout.setBackgroundResource(R.drawable.linkage_service_f2f2f2);
					set_radiobutton_clickable();
				}
			}
		});
		buy_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuParam, skus);
				// Does nothing when no SKU matches or the count is below 1. A count equal to the
				// inventory is accepted here, while the add button stops at that same value.
				if (sku == null |Long.valueOf(num_textview.getText().toString())<1) {
					
				}else{
					if (sku.getInventory()<Long.valueOf(num_textview.getText().toString())) {
						Toast.makeText(mContext, "数量超出范围", Toast.LENGTH_LONG).show();
					}else{
						selectSkuCallBack.onBuy();
					}
				}
			}
		});
		// Assigned after the listeners are built; they read the field only when clicked, so they
		// see this map.
		skuParam=skuMap;
		price_range = init_price_range();
		display_price(context,skus);
		mInflater = LayoutInflater.from(context);
        skuShowValue = new HashMap<Integer, LinkageServiceSkuShowValue>();
        skuShowName = new HashMap<Integer, String>();
		for(LinkageServiceSkuShow temp : linkageServiceSkuShows){
			View child = mInflater.inflate(R.layout.linkage_service_select_sku_item,null);
			TextView textView = (TextView) child.findViewById(R.id.caption);
			textView.setText(temp.getCaption());
			RadioGroup group=(RadioGroup) child.findViewById(R.id.group);
			for(LinkageServiceSkuShowValue temp2 : temp.getValue()){
				RadioButton rb = (RadioButton)mInflater.inflate(R.layout.linkage_service_radio_button, null);
				rb.setText(temp2.getValue().getCaption());
				rb.setId(id);
				skuShowName.put(id,temp.getName());
				skuShowValue.put(id, temp2);
				id++;
				try {
					// Pre-checks the button whose value name equals the caller's selection. If
					// skuMap has no entry for this attribute, get returns null, the exception is
					// caught and printed, and the button stays unchecked.
					if (skuMap.get(temp.getName()).equals(temp2.getName())) {
						rb.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				float density = context.getResources().getDisplayMetrics().density;
				RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The margins are raw pixels, not density-scaled.
				params_rb.setMargins(5, 5, 5, 5);
				radioButtons.add(rb);
				group.addView(rb,params_rb);
			}
			// Finds the button with checkedId by scanning all buttons. If checkedId is -1 (group
			// cleared), no button matches, temp stays null, and the exception is caught and
			// printed, so nothing updates.
			group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
						System.out.println(skuShowValue.get(checkedId));
						try {
							RadioButton temp = null;
							for (RadioButton rb : radioButtons) {
								if (checkedId == rb.getId()) {
									temp=rb;
								}
							}
							if (temp.isChecked()) {
								selectSkuCallBack.onSku(skuShowName.get(checkedId),skuShowValue.get(checkedId).getName());
								selectSkuCallBack.onSkuCaption(skuShowName.get(checkedId), skuShowValue.get(checkedId).getValue().getCaption());
								skuParam.put(skuShowName.get(checkedId), skuShowValue.get(checkedId).getName());
							}else{
								selectSkuCallBack.onSku(skuShowName.get(checkedId),"");
								selectSkuCallBack.onSkuCaption(skuShowName.get(checkedId),"");
								skuParam.put(skuShowName.get(checkedId),"");
							}
							// This order matters: select_values must be rebuilt before
							// choice_values is computed from it, and clickability reads
							// choice_values.
							display_price(context,skus);
							init_data_selected_value();
							// Which SKUs qualify depends only on select_values, not on the caption
							// argument.
							init_data_choice_value(skuShowValue.get(checkedId).getValue().getCaption(),skus);
							set_radiobutton_clickable();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}  
			});	
			container.addView(child);
		}
		// Sets the starting clickable state from the buttons pre-checked above.
		init_data_selected_value();
		init_data_choice_value("",skus);
		set_radiobutton_clickable();
		
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        // 弹出窗体不获取焦点
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 调暗下方的Activity窗口
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Lowering the activity window's alpha makes it translucent behind the popup; change_alpha
        // sets it back to 1.
        lp.alpha = 0.4f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        // 在顶部500像素内抬起手指时关闭弹出框并恢复窗口透明度
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {

                mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                // Returning true consumes every touch on the root view, including those at or
                // below 500 that do not dismiss.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < 500) {
                        dismiss();
                        change_alpha();
                    }
                }
                return true;
            }
        });

    }
    

    public long getInventory_total() {
		return inventory_total;
	}
	/**
	 * Stores the total and refreshes the stock label on the UI thread. A matched SKU's own
	 * inventory takes priority over the total.
	 */
	public void setInventory_total(long inventory_total) {
		this.inventory_total = inventory_total;
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuParam, skus);
				if (sku==null) {
					inventory.setText("库存 "+inventory_total+" 件");
				}else{
					inventory.setText("库存 "+sku.getInventory()+" 件");
				}
			}
		});
	}


	/**
	 * Parses each SKU price as a Double, so a non-numeric price throws out of the constructor.
	 * Equal prices give one value such as "12.50", mixed prices give "10.00-25.00", and an empty
	 * list keeps "--".
	 */
	protected String init_price_range() {
		String str="--";
		List<Double> temp=new ArrayList<Double>();
		for (LinkageServiceSku linkageServiceSku : skus) {
			temp.add(Double.valueOf(linkageServiceSku.getPrice()));
		}
		if(temp.size()>0){
			Double min = Collections.min(temp);
			Double max = Collections.max(temp);
			if (min.equals(max)) {
				str = String.format("%.2f", max);	
			}else{
				str = String.format("%.2f", Collections.min(temp))+"-"+String.format("%.2f", Collections.max(temp));	
			}
		}
		return str;
	}

	/**
	 * Rebuilt from scratch on each change, so values that are no longer checked drop out.
	 */
	protected void init_data_selected_value() {
		select_values.clear();
		for (RadioButton rb : radioButtons) {
			if (rb.isChecked()) {
				select_values.add(get_value_by_text(rb.getText().toString()));
			}
		}
	}
	/**
	 * Maps a button caption to its value name by scanning all shows. If several values share the
	 * caption, the last one wins; with no match, the text is returned unchanged.
	 */
	private String get_value_by_text(String text){
		String temp=text;
		for(LinkageServiceSkuShow sku_show:linkageServiceSkuShows){
			for(LinkageServiceSkuShowValue show_value : sku_show.getValue()){
				if (show_value.getValue().getCaption().equals(text)) {
					temp=show_value.getName();
				}
			}
		}
		return temp;
	}
	
	/**
	 * A button is enabled when its resolved value is in choice_values or it is already checked.
	 * Checked and enabled-unchecked buttons get different text colours, and disabled ones are
	 * greyed.
	 */
	@SuppressWarnings("deprecation")
	protected void set_radiobutton_clickable() {
		
		for (RadioButton rb : radioButtons) {
			if (choice_values.contains(get_value_by_text(rb.getText().toString()))|rb.isChecked()) {
				rb.setClickable(true);
				if (rb.isChecked()) {
					rb.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					rb.setTextColor(Color.parseColor("#424242"));
				}
			}else{
				rb.setClickable(false);
				rb.setTextColor(Color.parseColor("#D8D8D8"));
			};
		}
		LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuParam, skus);
		// Buy is shown active only when a full SKU matches and the count is positive.
		if (sku==null||Long.valueOf(num_textview.getText().toString())<=0) {
			buy_layout.setBackgroundColor(Color.parseColor("#666666"));
			buy_layout_textview.setTextColor(Color.parseColor("#D8D8D8"));
		}else{
			buy_layout.setBackgroundColor(Color.parseColor("#ff5000"));
			buy_layout_textview.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}
	/**
	 * Collects the union of detail captions over every SKU that sku_contains_caption accepts. With
	 * nothing selected, every SKU qualifies, so every detail caption becomes a choice.
	 */
	protected void init_data_choice_value(String caption,List<LinkageServiceSku> skus) {
		choice_values.clear();
		for(LinkageServiceSku sku:skus){
			if (sku_contains_caption(sku,caption)) {
				for(LinkageServiceSkuDetail sku_detail: sku.getSkuDetail()){
					choice_values.add(sku_detail.getCaption());
				}
			}
		}
		
	}
	/**
	 * Counts this SKU's detail captions that appear in select_values and accepts the SKU when the
	 * count equals the set size. For example, with selection {red, L} and details red, M, the
	 * count is 1, not 2, so the SKU is rejected.
	 */
	private boolean sku_contains_caption(LinkageServiceSku sku,String caption){
		boolean flag=false;
		int count=0;
		for(LinkageServiceSkuDetail sku_detail: sku.getSkuDetail()){
			if (select_values.contains(sku_detail.getCaption())) {
				count++;
			}
		}
		linkageServiceSkuShows.size();
		if (count==select_values.size()) {
			flag=true;
		}
		return flag;
	}

	@SuppressWarnings("deprecation")
	private void display_price(Activity context,List<LinkageServiceSku> skus) {
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				LinkageServiceSku sku = LinkageServiceUtil.get_sku(skuParam, skus);
				String str="";
				for (RadioButton rb : radioButtons) {
					if (rb.isChecked()) {
						str = str+rb.getText()+" ";
					}
				}
				if (!TextUtils.isEmpty(str)) {
					selected.setText("已选："+str);
				}
				int num = Integer.valueOf(num_textview.getText().toString());
				if (sku!=null) {
					String price = sku.getPrice();
					inventory.setText("库存 "+sku.getInventory()+" 件");
					if (num>sku.getInventory()) {
						num_textview.setText(sku.getInventory()+"");
						selectSkuCallBack.onNum(num_textview.getText().toString());
					}
					try {
						sale_price.setText("¥"+LinkageServiceUtil.get_format_figure("#0.00",Double.valueOf(price)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else{
					sale_price.setText("¥"+price_range);
					inventory.setText("库存 "+inventory_total+" 件");
				}
			}});
	}
	/**
	 * onSku gets the value name and onSkuCaption the caption, both "" when an attribute is
	 * cleared. onNum gets the quantity as text.
	 */
	public interface OnSelectSkuCallBack {
		public void onSku(String name, String value);
		public void onBuy();
		public void onNum(String num);
		public void onSkuCaption(String name, String value);
	}  
	/**
	 * Only the outside-touch dismiss in the constructor calls this; other dismiss paths leave the
	 * activity translucent unless they call it.
	 */
	public void change_alpha(){
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 1f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
	}

}
