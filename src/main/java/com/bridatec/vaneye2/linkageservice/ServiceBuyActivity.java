/*
 * Confirm-order screen that shows one item from the launching intent, lets the user offset its
 * price with bonus points, and drives payment. initData must run before init and updateView,
 * because both read the order, the scale, the point balance and the service type that it loads. On
 * pay, present_pay either creates the order on the server (createOrder) or reuses an existing
 * trade number. It then asks the server to sign an Alipay order string (createSignature), and the
 * signature's callback runs pay and alipay. The shared fields total_price, pay_price, content,
 * sign and the clickPay guard carry state across these asynchronous callbacks.
 */
package com.bridatec.vaneye2.linkageservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridatec.usersdk.domain.linkage.AddressList;
import com.bridatec.usersdk.domain.linkage.AddressMessage;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMallOrderAddress;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.AddressesQueryRequest;
import com.bridatec.usersdk.request.LinkageServiceAlipaySignRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.address.AddressManageActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.linkageservice.bean.OrderInfo;
import com.bridatec.vaneye2.linkageservice.pay.ali.AlipayUtil;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单activity
 * 
 */
public class ServiceBuyActivity extends ImageLoadBaseActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * Set to the instance being created in initData, so it holds the most recently created screen
	 * until another one replaces it.
	 */
	public static ServiceBuyActivity mServiceBuyActivity;
	private OrderInfo orderInfo;// 订单信息
	private HashMap<String, Integer> lack;// 当前缺少的设备（key：能力点类型，value：需要添加的数量）

	/**
	 * Starts as ALI_PAY and changes only through the three pay-type rows in onClick; pay reads it
	 * to pick the payment channel.
	 */
	private int currentPayType = 1;
	private static final int ALI_PAY = 1;
	private static final int WEIXIN_PAY = ALI_PAY + 1;
	private static final int BANK_PAY = WEIXIN_PAY + 1;

	private View root;
	private View address_layout,bottom_layout,point_layout;
	private ToggleButton point_toggle;
	private View point_layout1, point_layout2, point_layout3, line1, line2, line3,ali_pay_layout;
	private TextView point_total, point_money, product_total_price,
			point_use_price, tvServiceTotalPrice2,none_address,name,address;
	private ImageView ivAlipaySelect, ivWeixinpaySelect, ivBankpaySelect;
	private EditText input_point;
	private View add, sub;
	private int point;// 积分
	private RightIconTitleBar tbarServiceBuy;

	private boolean isFromDetail = false;
	private boolean isDiy = false;
	/**
	 * Points needed for one currency unit, so a point count divided by scale gives money. It is
	 * replaced in initData by the inverse of "scale_str": "0.001" gives 1000, so 2500 points
	 * offset 2.50.
	 */
	private float scale = 1000f;// 积分比例
	private int servertype;
	private int isBonus;

	/**
	 * 用户信息
	 */
	UserMessage userMessage;
	/**
	 * 地址信息
	 */
	AddressMessage addressMessage;

	/**
	 * total_price is the order amount rounded to two decimals, and pay_price is what remains after
	 * the point discount. pay_price is the amount placed in the signed Alipay order.
	 */
	float total_price, pay_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_service_buy);

		// initData fills orderInfo, servertype, scale and point first, because init and updateView
		// dereference and display them.
		initData();
		init();
		updateView();

		add_listener();

	}

	/**
	 * Wires the point toggle, the point input and the +/- buttons. These all edit input_point,
	 * whose watcher recomputes pay_price and the shown prices.
	 */
	private void add_listener() {
		point_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							point_layout.setVisibility(View.VISIBLE);
							point_layout1.setVisibility(View.VISIBLE);
							point_layout2.setVisibility(View.VISIBLE);

							// Turning points on pre-fills the largest usable amount. With total
							// 12.34 and scale 1000 the cap is 12340 points, so a balance of 20000
							// fills 12340.
							if (point > total_price * scale) {
								input_point.setText(""
										+ (int) (total_price * scale));

							} else {
								int xx = point;
								// When the balance is under the cap, it is rounded down to a
								// multiple of ten, for example 5678 becomes 5670, matching the
								// step of the +/- buttons.
								xx = xx / 10 * 10;
								input_point.setText(""
										+ xx);
							}

						} else {

							point_layout.setVisibility(View.GONE);
							point_layout1.setVisibility(View.GONE);
							point_layout2.setVisibility(View.GONE);

							// Resetting the text to "0" makes the watcher restore pay_price to
							// total_price.
							input_point.setText("0");
						}
					}
				});

		// Enforces the limits on typed points and keeps pay_price and the discount labels in step
		// with the input.
		input_point.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed text from onTextChanged is what the limit checks below parse, while
				// the price math parses the Editable itself.
				temp = s.toString().trim();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				selectionStart = input_point.getSelectionStart();
				selectionEnd = input_point.getSelectionEnd();

				// An empty field means no discount, so the full total is payable and parsing is
				// skipped.
				if ("".equals(s.toString().trim())) {
					pay_price = total_price;
					tvServiceTotalPrice2
							.setText("¥" + String.format("%.2f", pay_price));

				} else {

					// Typing past the balance removes the character just before the cursor. With a
					// balance of 500, typing a fourth digit after "500" gives "5000", and that
					// digit is removed, which restores "500".
					if (Float.valueOf(temp.toString()) > point) {
						toastShow("您没有这么多积分");
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						input_point.setText(s);
						input_point.setSelection(tempSelection);

					} else if (Float.valueOf(temp.toString()) > total_price
							* scale) {
						// Typing past what the order can absorb replaces the text with the cap,
						// for example 12340 when the total is 12.34 at scale 1000. Editing the
						// Editable re-enters this watcher with the new text.
						s.clear();
						s.append("" + (int) (total_price * scale));
					}
					// With total 12.34, input 5670 and scale 1000, pay_price is 12.34 - 5.67 =
					// 6.67, and the discount label shows -5.67.
					pay_price = total_price
							- Float.valueOf(s.toString()) / scale;

					tvServiceTotalPrice2
							.setText("¥" + String.format("%.2f", pay_price));
					point_use_price.setText("-￥"
							+ String.format("%.2f",
									Float.valueOf(s.toString()) / scale));
				}
			}
		});

		add.setOnClickListener(this);
		sub.setOnClickListener(this);

	}

	/**
	 * Reads the launch extras and the cached user record. The order is not null-checked here, so
	 * the launching screen must supply "service_info".
	 */
	private void initData() {
		mServiceBuyActivity = this;
		Intent intent = getIntent();
		orderInfo = (OrderInfo) intent.getSerializableExtra("service_info");
		lack = (HashMap<String, Integer>) intent.getSerializableExtra("service_map");
		isFromDetail = intent.getBooleanExtra("IS_FROM_DETAIL", false);
		servertype = intent.getIntExtra("servertype", 1);
		isBonus = intent.getIntExtra("isBonus", 0);// 0不是1是
		isDiy = intent.getBooleanExtra("is_diy", false);

		String stringExtra = intent.getStringExtra("scale_str");
		String bonus = null;
		try {
			// If "scale_str" is missing or not a number, the exception is caught and scale keeps
			// its default of 1000.
			scale = (float) (1 / Double.valueOf(stringExtra));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null value marks this purchase as a renewal, which changes where toPayResultView
		// goes after payment.
		billingId = intent.getStringExtra("RENEWAL_BILL_ID");

		TextUtils.isEmpty(orderInfo.getTradeNo());

		// point is the cached bonus balance; an empty value counts as zero, and a parse failure
		// leaves point at 0.
		try {
			userMessage = AccountSP.getInstance(this).get_user_msg(this);
			bonus = userMessage.getTotal_bonus();
			if (TextUtils.isEmpty(bonus)) {
				bonus = "0";
			}
			point = Integer.valueOf(bonus);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询地址列表
	 * 
	 * @param operate
	 *            0:使用默认地址；1:订单提交后，更新地址编号
	 */
	private void read_address_list(final int operate) {
		// Requests the first page of up to 100 addresses, so only those are considered for the
		// default address or for matching an id.
		JSONObject temp = new JSONObject();
		try {
			temp.put("currentPage", "1");
			temp.put("pageSize", "100");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String page = temp.toString();
		AddressesQueryRequest addressQuery = new AddressesQueryRequest(page,
				AccountSP.getInstance(this).getToken(),
				new AddressesQueryRequest.onAddressesQueryRequestListener() {

					@Override
					public void onRequestStart() {
						// Only the initial default-address load shows a loading dialog; the id
						// refresh after picking an address runs silently.
						if (operate == 0) {
							showLoadingDialog();
						}
					}

					@Override
					public void onRequestFailed(String code,
							String errorMessage) {
						
						// On failure the address area is still shown, with the "no address" text
						// if no address was chosen.
						dismissLoadingDialog();
						dispaly_address_layout();
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
						dispaly_address_layout();
					}

					@Override
					public void onAddressesQuerySuccess(
							AddressList addressList) {
						dismissLoadingDialog();
							// After an address is picked, finds the saved entry with the same
							// consigner, phone and street and copies its id onto addressMessage.
							// If no entry matches, the id is unchanged; if several match, the last
							// one wins.
							if (operate == 1) {// 更新地址id

								for (AddressMessage am : addressList
										.getUserAddressList()) {
									if (addressMessage.getConsigner().equals(
											am.getConsigner())
											&& addressMessage.getPhone()
													.equals(am.getPhone())
											&& addressMessage.getStreet()
													.equals(am.getStreet()) ) {
										addressMessage.setId(am.getId());

									}
								}

							} else {// 默认回填
								// The first address in the returned list becomes the default, and
								// an empty list leaves addressMessage null.
								if (addressList.getUserAddressList().size() > 0) {
									addressMessage = addressList
											.getUserAddressList().get(0);
								}

								dispaly_address_layout();

							}
					}

				});
		addressQuery.build();

	}

	/**
	 * 回填地址，显示地址信息
	 * 
	 * @param mallOrderAddress
	 */
	private void dispaly_address_layout(
			LinkageServiceMallOrderAddress mallOrderAddress) {

		// Shows the address stored with an existing order, using the same layout as the
		// user-picked address.
		address_layout.setVisibility(View.VISIBLE);
		none_address.setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);
		address.setVisibility(View.VISIBLE);
		name.setText(mallOrderAddress.getConsigner() + "，"
				+ mallOrderAddress.getPhone());
		address.setText(mallOrderAddress.getProvinceName()
				+ mallOrderAddress.getCityName()
				+ mallOrderAddress.getAreaName()
				+ mallOrderAddress.getStreet());
	}
	/**
	 * Posts to the UI thread because it is also called from the address request callbacks; a null
	 * addressMessage shows the placeholder instead of name and address.
	 */
	protected void dispaly_address_layout(){
		 this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				address_layout.setVisibility(View.VISIBLE);
				if(addressMessage==null){
					none_address.setVisibility(View.VISIBLE);
					name.setVisibility(View.GONE);
					address.setVisibility(View.GONE);
				}else{
					none_address.setVisibility(View.GONE);
					name.setVisibility(View.VISIBLE);
					address.setVisibility(View.VISIBLE);
					name.setText(addressMessage.getConsigner() + "，"
							+ addressMessage.getPhone());
					address.setText(addressMessage.getProvinceName()
							+ addressMessage.getCityName()
							+ addressMessage.getAreaName()
							+ addressMessage.getStreet());
				}
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 with data means AddressManageActivity returned a chosen address. It is
		// shown at once, and then the address list is fetched again to pick up its id.
		if (resultCode == 1 && (data != null)) {
			addressMessage = (AddressMessage) data
					.getSerializableExtra("address_message");
			dispaly_address_layout();
			// 更新地址id
			read_address_list(1);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The root layout listener lets onLayoutChange detect the soft keyboard closing and tidy
		// the point input.
		root.addOnLayoutChangeListener(this);
	}

	/**
	 * Binds views and sets up the title bar. For goods orders (servertype 2) it also starts the
	 * default-address lookup.
	 */
	private void init() {
		tvServiceTotalPrice2 = (TextView) this
				.findViewById(R.id.tvServiceTotalPrice2);
		point_total = (TextView) this.findViewById(R.id.point_total);
		point_money = (TextView) this.findViewById(R.id.point_money);
		product_total_price = (TextView) this
				.findViewById(R.id.product_total_price);
		point_use_price = (TextView) this.findViewById(R.id.point_use_price);

		add = this.findViewById(R.id.add);
		sub = this.findViewById(R.id.sub);
		
		bottom_layout= this.findViewById(R.id.bottom_layout);
		point_layout= this.findViewById(R.id.point_layout);
		point_layout1 = this.findViewById(R.id.point_layout1);
		point_layout2 = this.findViewById(R.id.point_layout2);
		point_layout3 = this.findViewById(R.id.point_layout3);

		root = this.findViewById(R.id.root);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// A height jump larger than a third of the screen is taken as the soft keyboard appearing
		// or disappearing.
		keyHeight = screenHeight / 3;// 软键盘最小是1/3的屏幕

		line1 = this.findViewById(R.id.line1);
		line2 = this.findViewById(R.id.line2);
		line3 = this.findViewById(R.id.line3);

		// 积分开关按钮：
		point_toggle = (ToggleButton) this.findViewById(R.id.point_toggle);
		// 输入积分数量：
		input_point = (EditText) this.findViewById(R.id.input_point);

		this.tbarServiceBuy = (RightIconTitleBar) this
				.findViewById(R.id.tbarServiceBuy);
		this.tbarServiceBuy.setTitleMessage("确认订单");
		this.tbarServiceBuy.setActionViewInvisible();
		this.tbarServiceBuy
				.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
					@Override
					public void onBack() {
						ServiceBuyActivity.this.finish();
					}
				});

		address_layout = this.findViewById(R.id.address_layout);
		ali_pay_layout = this.findViewById(R.id.ali_pay_layout);
		none_address = (TextView) this.findViewById(R.id.none_address);
		name = (TextView) this.findViewById(R.id.name);
		address = (TextView) this.findViewById(R.id.address);
		if (servertype == 2)// 商品
		{// 读取地址列表
			read_address_list(0);

		}
		// An order that already carries an address shows that address.
		if(orderInfo.getMallOrderAddress()!=null){
			dispaly_address_layout(orderInfo.getMallOrderAddress());
		}
		
		// A zero-price item hides the Alipay row, the point chooser and the separators. Note that
		// the price string is parsed with the default locale rules of Float.parseFloat.
		if(Float.parseFloat(orderInfo.getFavPrice())==0){
			ali_pay_layout.setVisibility(View.INVISIBLE);
			point_layout3.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
		}
		ivAlipaySelect = (ImageView) findViewById(R.id.ivAlipaySelect);
		ivWeixinpaySelect = (ImageView) findViewById(R.id.ivWeixinpaySelect);
		ivBankpaySelect = (ImageView) findViewById(R.id.ivBankpaySelect);
		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.rlAliPayLay).setOnClickListener(this);
		findViewById(R.id.rlWeixinPayLay).setOnClickListener(this);
		findViewById(R.id.rlBankPayLay).setOnClickListener(this);

		findViewById(R.id.btnPay).setOnClickListener(this);
		address_layout.setOnClickListener(this);
	}

	/**
	 * Fills the item, price, saving and point fields from orderInfo, then adjusts the point area
	 * for orders that are already paid or bonus-disabled.
	 */
	private void updateView() {
		// 积分关闭
		if (isBonus == 1) {
			point_layout3.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.INVISIBLE);
		}
		if (orderInfo != null) {
			// 显示服务图标
			ImageView ivServiceIcon = (ImageView) findViewById(R.id.ivServiceIcon);
			ImageLoader.getInstance().displayImage(orderInfo.getUrl(),
					ivServiceIcon, options, animateFirstListener);

			// 服务名称
			((TextView) findViewById(R.id.tvServiceName)).setText(orderInfo
					.getName());

			// 服务描述
			((TextView) findViewById(R.id.tvServiceDesc)).setText(orderInfo
					.getDesc());

			// 服务价格
			float price = Float.parseFloat(orderInfo.getFavPrice());
			// 服务原价
			float primePrice = Float.parseFloat(orderInfo.getPrimePrice());

			// 服务数量
			int number = Integer.parseInt(orderInfo.getNumber());

			// 总价

			total_price = Float.valueOf(String.format(Locale.US, "%.2f", number * price));
			// Formatting with Locale.US keeps a dot decimal separator so Float.valueOf can parse
			// the text back: 3 × 19.9 gives "59.70", which becomes 59.7.
			pay_price = Float.valueOf(String.format(Locale.US, "%.2f", number * price));

			((TextView) findViewById(R.id.tvServicePrice)).setText("¥"
					+ String.format("%.2f", price));
			((TextView) findViewById(R.id.tvServiceNumber)).setText("X"
					+ number);
			((TextView) findViewById(R.id.tvServiceTotalPrice)).setText("¥"
					+ String.format("%.2f", number * price));
			((TextView) findViewById(R.id.tvServiceTotalPrice2)).setText("¥"
					+ String.format("%.2f", number * price));
			// 服务节约
			float saveFee = (primePrice - price) * number;
			// The saving is clamped at zero when the original price is below the sale price. For
			// example, original 25, price 19.9, quantity 3 gives 15.30.
			if (saveFee < 0)
				saveFee = 0;

			((TextView) findViewById(R.id.tvSaveDesc)).setText("为您节省"
					+ String.format("%.2f", saveFee) + "元");

			point_total.setText("" + point);
			// Shows what the whole balance is worth: 5678 points at scale 1000 shows 5.68.
			point_money.setText("" + String.format("%.2f", point / scale));
			product_total_price.setText("￥" + String.valueOf(String.format(
					"%.2f", total_price)) );

			// 计算使用的bouns
			int bonusDeducted = orderInfo.getBonusDeducted();
			boolean isBonusDeducted = bonusDeducted > 0;
			boolean isPaid = !TextUtils.isEmpty(orderInfo.getTradeNo());

			// An order that already has points deducted, or already has a trade number, is treated
			// as committed. The chooser is hidden, and the recorded deduction is applied instead.
			boolean isPaySuccess = isBonusDeducted | isPaid;
			if (isPaySuccess) {
				point_layout3.setVisibility(View.INVISIBLE);
				line3.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.INVISIBLE);
				line1.setVisibility(View.INVISIBLE);
				point_layout1.setVisibility(View.VISIBLE);
				point_layout2.setVisibility(View.VISIBLE);

				// For example, 2000 deducted points at scale 1000 make pay_price total_price -
				// 2.00.
				pay_price = total_price - Float.valueOf(bonusDeducted) / scale;
				tvServiceTotalPrice2.setText("¥"
						+ String.format("%.2f", pay_price));
				point_use_price.setText("-￥"
						+ String.format("%.2f",
								Float.valueOf(bonusDeducted) / scale));

			}
			// Re-applied after the committed-order branch so bonus-disabled orders end with the
			// point section hidden.
			if (isBonus == 1) {
				point_layout3.setVisibility(View.INVISIBLE);
				line3.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.INVISIBLE);
				line1.setVisibility(View.INVISIBLE);
			}
			
		}

	}

	private String billingId;

	/**
	 * Moves to the screen that follows an Alipay result, passing whether the payment succeeded.
	 */
	private void toPayResultView(boolean isSuccuss) {
		// A renewal of a non-goods service returns to the service list with the renewal ids and
		// then sends the exit broadcast. Every other order opens the generic pay-result screen.
		if (null != billingId // 续费
				&& servertype != 2) { // 非商品
			Intent intent = new Intent(this,
					V2LinkageServiceMyServiceActivity.class);
			intent.putExtra("isPaySuccess", isSuccuss);
			intent.putExtra("RENEWAL_BILL_ID", billingId);
			intent.putExtra("RENEWAL_ORDER_ID", orderInfo.getTradeNo());
			startActivity(intent);
			Log("购买成功");
			sendExitBroadcast();
		} else {
			Intent intent = new Intent(this, LinkageServicePayResultActivity.class);
			intent.putExtra("isPaySuccess", isSuccuss);
			intent.putExtra("IS_FROM_DETAIL", isFromDetail);
			intent.putExtra("servertype", servertype);
			startActivity(intent);
		}
	}

	private void showWeixinPay() {
		findViewById(R.id.rlWeixinPayLay).setVisibility(View.VISIBLE);
		findViewById(R.id.viewWeixinPayLine).setVisibility(View.VISIBLE);

	}

	private void showBankPay() {
		findViewById(R.id.rlBankPayLay).setVisibility(View.VISIBLE);
		findViewById(R.id.viewBankPayLine).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		String point_str;
		// Handles the address row, the three pay-type rows, the +/- point buttons, the pay button,
		// and the cancel and confirm buttons of the device-lack popup.
		switch (v.getId()) {
		
		case R.id.address_layout:
			// The address can be changed only before an order number exists; request code 1 pairs
			// with onActivityResult.
			if(TextUtils.isEmpty(orderInfo.getTradeNo())){
				Intent intent = new Intent(this, AddressManageActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("address_message",addressMessage);
		        intent.putExtras(bundle);
		        intent.putExtra("is_from", "0");
                startActivityForResult(intent,1);
		        
			}
	        
			break;
		case R.id.rlAliPayLay:
			clearPayTypeSelect();
			currentPayType = ALI_PAY;
			ivAlipaySelect.setImageResource(R.drawable.service_pay_type_selected_h);
			break;
		case R.id.rlWeixinPayLay:
			clearPayTypeSelect();
			currentPayType = WEIXIN_PAY;
			ivWeixinpaySelect.setImageResource(R.drawable.service_pay_type_selected_h);
			break;
		case R.id.rlBankPayLay:
			clearPayTypeSelect();
			currentPayType = BANK_PAY;
			ivBankpaySelect.setImageResource(R.drawable.service_pay_type_selected_h);
			break;
		// Lowers the input by 10, with a floor of zero: 25 becomes 15, and 8 becomes 0. At 0 only
		// a toast is shown.
		case R.id.sub:
			point_str = input_point.getText().toString();
			if (TextUtils.isEmpty(point_str)) {
				point_str = "0";
			}
			if (Float.valueOf(point_str) == 0.0F) {
				toastShow("当前已是最低可选用积分");
			} else if (Float.valueOf(point_str) > 10) {
				input_point.setText(""
						+ (int) (Float.valueOf(point_str) - 10));
			} else {
				input_point.setText("0");
			}

			break;
		case R.id.add:
			point_str = input_point.getText().toString();
			if (TextUtils.isEmpty(point_str)) {
				point_str = "0";
			}
			// Raises the input by 10, limited by both the order cap and the balance, and then
			// rounds down to a multiple of ten.
			if (Float.valueOf(point_str) == point) {
				toastShow("当前已是最大积分");
			} else {
				if (Float.valueOf(point_str) == total_price * scale) {
					toastShow("当前积分已可以完成支付");
				} else {
					// Example with total 12.34 and scale 1000: the cap is 12340. Input 120 with a
					// balance of 135 gives 130, then it is clamped to 135, then rounded back to
					// 130.
					int max = (int) (total_price * scale);
					int xx = (int) (Float.valueOf(point_str) + 10);
					if(xx>max){
						xx = max;
					}
					if (xx > point) {
						xx = point;
					}
					xx = xx / 10 * 10;
					input_point.setText(""
							+  xx);
				}

			}

			break;
		case R.id.btnPay:

			pay_service_click();

			break;
			
		// These ids belong to the device-lack popup, whose buttons use this activity as their
		// click listener.
		case R.id.cancel:
			dismissDeviceLackAlertPopupWindow();
			break;

		case R.id.confirm:
			present_pay();
			break;

		}

	}

	/**
	 * Before paying, checks whether the service needs devices the user lacks. A null lack map
	 * skips the check.
	 */
	private void pay_service_click() {
		if (lack == null )// 是否缺少设备
		{
			present_pay();
		} 
		else {
			
			// For DIY orders, an empty device list gets a separate "no devices" popup; in all
			// other cases the lack message is built.
			if ( !isDiy || EPointFunction.getInstance(this).getEPointList()
					.size() != 0 ) {
				String s = "您目前缺少";
				for (Map.Entry<String, Integer> entry : lack.entrySet()) {
					s += EpConstants.getDesc(Integer.valueOf(entry.getKey())) + entry.getValue()
							+ "个,";
				}
				// 没有缺少的设备
				boolean b = "您目前缺少".equals(s);
				// Payment proceeds when nothing was appended to the message, when the order is
				// DIY, or when it is a goods order (servertype 2). Only a non-DIY service with
				// entries in the lack map shows the warning.
				b = b | isDiy;
				b = b | (servertype == 2) ;
				if (b) {
					 present_pay();
				} else {
					// Drops the trailing comma after the last "count + 个," entry.
					showDeviceLackAlertPopupWindow(s.substring(0, s.length() - 1));
				}
			} 
			else {
				showDeviceLackAlertPopupWindow("您目前没有设备");
			}
			
		}
	}

	ServiceAlertPopupWindow deviceLackAlertPopupWindow;

	/**
	 * Builds the warning popup with the given text and anchors it at the bottom of bottom_layout.
	 * Confirm leads to present_pay, and cancel closes the popup.
	 */
	private void showDeviceLackAlertPopupWindow( final String alert) {
		deviceLackAlertPopupWindow = new ServiceAlertPopupWindow(this,
				R.layout.linkage_service_buy_device_lack_alert,
				new ServiceAlertPopupWindow.InitPopupWindow() {

					public void init(View view) {
						TextView cancel = (TextView) view.findViewById(R.id.cancel);
						TextView confirm = (TextView) view.findViewById(R.id.confirm);
						TextView lack_device = (TextView) view.findViewById(R.id.lack_device);
						lack_device.setText(alert);

						if ("0".equals("1")) {
							confirm.setText("继续购买");
						} else {
							confirm.setText("继续付款");
						}

						cancel.setOnClickListener(ServiceBuyActivity.this);
						confirm.setOnClickListener(ServiceBuyActivity.this);

					}
				});
		// Showing is posted to the UI thread so the method can be called from any thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				deviceLackAlertPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
	}

	/**
	 * Clears the field after dismissal, so a later cancel with no popup does nothing.
	 */
	private void dismissDeviceLackAlertPopupWindow() {
		if (deviceLackAlertPopupWindow != null) {
			this.runOnUiThread(new Runnable() {

				public void run() {
					deviceLackAlertPopupWindow.dismiss();
					deviceLackAlertPopupWindow = null;

				}
			});
		}
	}

	/**
	 * content is the Alipay order string and sign is its server signature; alipay sends both.
	 */
	private String content;
	private String sign;
	/**
	 * Set when payment starts and cleared on each failure path and on the Alipay result, so
	 * repeated taps cannot start parallel orders.
	 */
	private boolean clickPay = false;

	/**
	 * Holds the last signing error so pay can show it when no signature came back.
	 */
	private String signCreateErrorMsg;

	/**
	 * Entry point for paying, reached from the pay button directly or from the popup's confirm
	 * button.
	 */
	private void present_pay() {
		if (clickPay) {
			return;
		}
		clickPay = true;
		// 未支付，先创建订单
		if (TextUtils.isEmpty(orderInfo.getTradeNo())) {
			// Without a trade number the order is created first, and its success callback
			// continues to signing.
			createOrder();
		} else
		// 已经有订单号，创建签名
		{

			// An order that already exists, for example one reopened for payment, goes straight to
			// signing.
			createSignature();

		}

	}

	private void clearPayTypeSelect() {
		ivAlipaySelect.setImageResource(R.drawable.service_pay_type_selected_n);
		ivWeixinpaySelect
				.setImageResource(R.drawable.service_pay_type_selected_n);
		ivBankpaySelect.setImageResource(R.drawable.service_pay_type_selected_n);
	}

	/**
	 * Sends the address as JSON (empty text when none is chosen), the goods and sku, and the
	 * points to deduct, to create the order on the server.
	 */
	private void createOrder() {
		/**
		 * 用户地址信息：
		 */
		String user_address_info = "";
		if (addressMessage != null) {

			JSONObject temp = new JSONObject();
			try {

				temp.put("province_name", ""
						+ addressMessage.getProvinceName());
				temp.put("province_code", "" + addressMessage.getProvinceCode());
				temp.put("city_name", "" + addressMessage.getCityName());
				temp.put("city_code", "" + addressMessage.getCityCode());
				temp.put("area_name", "" + addressMessage.getAreaName());
				temp.put("area_code", "" + addressMessage.getAreaCode());
				temp.put("phone", "" + addressMessage.getPhone());
				temp.put("consigner", "" + addressMessage.getConsigner());
				temp.put("zip_code", "" + addressMessage.getZipCode());
				temp.put("street", "" + addressMessage.getStreet());
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			user_address_info = temp.toString();
			
		}
		String point_selected = "";
		// Points are sent only while the toggle is on, and as the raw trimmed input text.
		if (point_toggle.isChecked()) {
			point_selected = input_point.getText().toString().trim();
		}

		new LinkageServiceOrderCreateRequest(getToken(),
				user_address_info,
				orderInfo.getGoods_list(),
				orderInfo.getSku_id(),
				new LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener() {

					@Override
					public void onRequestStart() {
						showLoadingDialog();
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						Log.d("", "---------> " + msg);
						toastShow(code,msg);
						dismissLoadingDialog();
						clickPay = false;

					}

					@Override
					public void onRequestException(ApiException exception) {
						Log.d("", "---------> exception");
						toastShow("抱歉，提交失败，请检查网络 ");
						clickPay = false;
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageServiceOrderCreateSuccess(
							LinkageOrderCreateResponse content) {
						Log.d("", "---------> " + content);
						dismissLoadingDialog();

						// A response without an order id stops here, with the dialog dismissed.
						if (content == null
								|| TextUtils.isEmpty(content.getOrderId())) {
							return;
						}

						String s = input_point.getText().toString().trim();
						if (TextUtils.isEmpty(s)) {
							s = "0";
						}

						// Recomputes the payable amount from the current input: total 12.34 with
						// 12340 points gives 0, which takes the free-order path below.
						float pay = total_price
								- Float.valueOf(s.toString()) / scale;// 积分抵现后支付的金额
						// The points the order took leave the saved total, as pushed points join it (MainActivity).
						try {
							// For example, a balance of 5678 after spending 5670 points leaves 8
							// saved locally.
							userMessage.setTotal_bonus(String.valueOf(point - Integer.valueOf(s)));
							AccountSP.getInstance(ServiceBuyActivity.this).save_user_msg(ServiceBuyActivity.this, userMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Orders with nothing left to pay, and free goods, skip Alipay and open
						// the order list on its second tab, then close this screen.
						boolean isEmptyFee = pay == 0;
						boolean isFreeCommodity = servertype == 2
								&& Float.parseFloat(orderInfo
										.getFavPrice()) == 0;

						if (isEmptyFee | isFreeCommodity) {//如果是0元，订单提交后，显示我的订单界面
							  Intent intent = new Intent(ServiceBuyActivity.this,LinkageServiceMyOrderActivity.class);
							  intent.putExtra("SHOW_SERVICE_FRAGMENT_POSITION", 1);
							  startActivity(intent);
							  finish();

						} else {
							// The new order id becomes the trade number, which createSignature
							// puts into the Alipay order string.
							orderInfo.setTradeNo(content.getOrderId());
							createSignature();
						}

					}

				}).setBonus_deducted(point_selected).build();
	}

	/**
	 * Runs after signing; an empty signature resets the guard and shows the stored error, and
	 * otherwise the selected channel runs.
	 */
	private void pay() {
		if (TextUtils.isEmpty(this.sign)) {
			clickPay = false;
			toastShow(signCreateErrorMsg);
		} else {
			if (currentPayType == ALI_PAY) {
				alipay();
			} else if (currentPayType == WEIXIN_PAY) {

			} else if (currentPayType == BANK_PAY) {

			}
		}
	}

	/**
	 * Builds the Alipay order string from the name, description, trade number and pay_price, then
	 * asks the server to sign it with sign type "1".
	 */
	private void createSignature() {
		final String sign_type = "1";

		String name = orderInfo.getName();
		String desc = orderInfo.getDesc();
		String tradeNo = orderInfo.getTradeNo();
		float favPrice = Float.parseFloat(orderInfo.getFavPrice());
		int number = Integer.parseInt(orderInfo.getNumber());

		float number1 = favPrice * number;

		// Locale.US keeps the amount in dot-decimal form, for example "6.67", whatever the device
		// locale.
		content = AlipayUtil.getOrderInfo(name, desc,
				String.format(Locale.US, "%.2f", pay_price)+"", tradeNo,getApplicationContext());

		new LinkageServiceAlipaySignRequest(getToken(), sign_type, content,
				new LinkageServiceAlipaySignRequest.onLinkageServiceAlipaySignRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String errorMessage) {
						Log.d("", "---------------> " + errorMessage);
						signCreateErrorMsg = errorMessage;
						toastShow(errorMessage);
						clickPay = false;
					}

					@Override
					public void onRequestException(ApiException exception) {
						Log.d("", "---------------> onRequestException");
						signCreateErrorMsg = res
								.getString(R.string.common_net_error);
						clickPay = false;
					}

					@Override
					public void onLinkageServiceAlipaySignSuccess(String content) {
						Log.d("", "---------------> " + content);

						// The signature is stored before pay runs on the UI thread. pay runs only
						// if clickPay is still set, that is, if no failure path has cleared it
						// since the tap.
						sign = content;

						ServiceBuyActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (clickPay) {
									pay();
								}
							}
						});

					}

				}).build();
	}

	/**
	 * Hands the signed order to the Alipay SDK through AlipayUtil. The callback clears the guard
	 * so the user can pay again after any result.
	 */
	private void alipay() {
		AlipayUtil alipayUtil = new AlipayUtil(new AlipayUtil.OnAlipayResult() {
			@Override
			public void onResult(String result) {

				clickPay = false;
				// Only the exact success text counts as paid; cancellation and every other result
				// open the result screen as failed.
				if (result.equals("支付成功")) {
					toPayResultView(true);
				} else if (result.equals("支付取消")) {
					toPayResultView(false);
				} else {
					toPayResultView(false);
				}

			}
		});
		PayTask alipay = new PayTask(ServiceBuyActivity.this);
		alipayUtil.alipay(getApplicationContext(),content, sign, alipay);

	}

	

	// 布局变化回调
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Layout changes where either bottom is 0 are ignored, since such a pass holds no keyboard
		// height change.
		if (!(oldBottom == 0 | bottom == 0)) {
			// A growth larger than keyHeight is read as the keyboard closing; with keyHeight 640,
			// a bottom going from 1200 to 1920 qualifies.
			if (bottom - oldBottom > keyHeight) {// 软键盘收起
				String str = input_point.getText().toString().trim();
				if(TextUtils.isEmpty(str)){
					str = "0";
				}
				int xx = Integer.valueOf(str);
				// Typed points are rounded down to a multiple of ten once editing ends, so 1234
				// becomes 1230; an empty field becomes 0.
				xx = xx / 10 * 10;
				input_point.setText(""
						+ xx);

			}
		}

	}

	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值

}
