/*
 * Shows the user's gas meters as a paged card gallery with dot indicators, plus a row of function
 * buttons that open web pages for the selected card. The card list is rebuilt from
 * EPointFunction's endpoints, filtered by the gateways that UserFunction knows, and every rebuild
 * runs through initView. initView runs directly at view creation, or through handler message 1,
 * which is posted on endpoint changes and when the fragment is shown again. Data pushed by
 * VaneDataSdkClient updates the balance or reading values in the matching card's data points and
 * redraws the cards. The listeners registered in onCreateView are removed in onDestroy.
 */
package com.bridatec.vaneye2.fragment.homeV2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.fragment.utils.GalleryPagerAdapter;
import com.bridatec.vaneye2.fragment.utils.GalleyTransFormer;
import com.bridatec.vaneye2.fragment.utils.IndicationDotList;
import com.bridatec.vaneye2.fragment.utils.UrlActivity;
import com.bridatec.vaneye2.gasmeter.GasMeterAddActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeterFragment extends    BaseFragment
                            implements View.OnClickListener,
                                        VaneDataSdkListener.onDataPushMessageReceivedListener,
                                        EPointFunction.OnEPointFunctionListener{

    private View rootView;
    
    @ViewInject(R.id.back)    ImageView back;
    @ViewInject(R.id.fun00_layout)  View fun00_layout;
    @ViewInject(R.id.fun01_layout)  View fun01_layout;
    @ViewInject(R.id.fun02_layout)  View fun02_layout;
    @ViewInject(R.id.fun03_layout)  View fun03_layout;
    @ViewInject(R.id.fun04_layout)  View fun04_layout;
    @ViewInject(R.id.fun05_layout)  View fun05_layout;
    @ViewInject(R.id.line1)  View line1;
    @ViewInject(R.id.line2)  View line2;
    
    @ViewInject(R.id.viewpager)       ViewPager viewpager; 
    @ViewInject(R.id.dotList)         IndicationDotList dotList;
    GalleryPagerAdapter pagerAdapter;
    
    @ViewInject(R.id.add_gas_meter)   TextView add_gas_meter;
    @ViewInject(R.id.set)             ImageView set;

    /**
     * Message 1 is the only handled case and rebuilds the whole card view. Its exceptions are
     * printed and swallowed, so a failed refresh leaves the previous cards on screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        try {
                            initView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
    
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    private UserFunction userFunction = UserFunction.getInstance(getActivity());
    /**
     * Cards in pager order: the gas-meter entries, then a trailing null. Positions in the pager,
     * dot_positon and the dot list all index into this list.
     */
    private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>() ;
    
    /**
     * Used only as a set of the user's gateway app ids; the values are always empty strings.
     */
    private HashMap<String, String> mapForAppId = new HashMap<>();

    
    /**
     * The card under the pager's current position. It is null when the trailing add-meter card is
     * selected, and onClick uses that to tell "no meter" apart.
     */
    private CommEpCtrl selected;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        System.out.println("register mqtt ------- > ");
        // Registered before the view exists, so pushes and endpoint changes can arrive while the
        // fragment is being built. Both are removed again in onDestroy.
        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
        EPointFunction.getInstance(getActivity()).registOnEPointFunctionListener(this);
        
        rootView = inflater.inflate(R.layout.gas_meter_fragment, container, false);
        
        // Resets the stored "service_list_inited" flag to false every time the view is created.
        SharedPreferencesUtils.getInstance(getActivity()).saveBoolean("service_list_inited", false);
        ViewUtils.inject(this, rootView);
        initView();
        add_listener();
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        System.out.println("unregister mqtt ------- > ");
        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
        EPointFunction.getInstance(getActivity()).unregistOnEPointFunctionListener(this);
        super.onDestroy();
    }
    
    @Override
            public void onHiddenChanged(boolean hidden) {
                super.onHiddenChanged(hidden);
                // Each time the fragment is shown again, the cards are rebuilt after 1.5 seconds
                // through handler message 1, not right away.
                if (!hidden) {
                    mHandler.sendEmptyMessageDelayed(1, 1500);
                }
            }

    /**
     * The last selected page. It is kept across rebuilds so the pager returns to the same card
     * when possible.
     */
    int dot_positon = 0;
    private void initView() {
      init_data();
      // The count covers the trailing null too, so with two meters there are three dots and three
      // pages.
      if (listForView.size()>0) {
          dotList.setCount(listForView.size());
          viewpager.setVisibility(View.VISIBLE);
          add_gas_meter.setVisibility(View.GONE);
      }else{
          dotList.setCount(0);
          viewpager.setVisibility(View.GONE);
          add_gas_meter.setVisibility(View.VISIBLE);
      }
      viewpager.setPageTransformer(false, new GalleyTransFormer());
      // Keeping up to 5 pages on each side off screen keeps neighbouring cards built while the
      // gallery transformer scales them.
      viewpager.setOffscreenPageLimit(5);
      display_cards();
    }
    
    private void display_cards(){
      // A new adapter is created on every call, so each redraw reflects the current listForView
      // and also resets the pager.
      pagerAdapter = new GalleryPagerAdapter(getActivity(), listForView);
      viewpager.setAdapter(pagerAdapter);
      // Clamps a stale position. For example, three meters plus the null card is size 4; if
      // position 3 was selected and one meter disappears, the size becomes 3, so 3 > 2 and the
      // position falls back to 0.
      if (dot_positon>listForView.size()-1) {
          dot_positon = 0;
      }
      dotList.setIndex(dot_positon);
      viewpager.setCurrentItem(dot_positon);
      // The clamp guarantees a valid index here, so selected always matches the page the pager
      // shows.
      selected = listForView.get(dot_positon);
    }
    
    
    private void init_data(){
      // Both the list and the app id set are rebuilt from scratch, so removed gateways or
      // endpoints vanish from the cards.
      listForView.clear();
      mapForAppId = new HashMap<>();
      //查找列表
      for (Gataway gw : userFunction.getAccessIdList()) {
          mapForAppId.put(gw.getApp_id(),"");
      }
      
      List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getActivity()).getEPointList();
      for (EPointFunction.EPSummaryWithAppId ep : epList) {
          // Endpoints whose app id is not among the user's gateways are ignored.
          if (mapForAppId.containsKey(ep.mAppId)) {
              // Remote controls and outlets are skipped. Message endpoints are not shown as cards;
              // each one is saved to AccountSP instead, and a failed save is only printed.
              if (ep.mSummary.getEpType()==EpConstants.KPL_YAOKONGQI) {
                  continue;
              }else if(ep.mSummary.getEpType()==EpConstants.PT_CHA_ZUO){
                  continue;
              }else if(ep.mSummary.getEpType()==EpConstants.MESSAGE){
                  CommEpCtrl temp = new CommEpCtrl();
                  temp.setAppId(ep.mAppId);
                  temp.setSummary(ep.mSummary);
                  try {
                      AccountSP.getInstance(getActivity()).save_messager_CommEpCtrl(getActivity(),temp);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  continue;
              }
              CommEpCtrl epCtrl = new CommEpCtrl();
              epCtrl.setAppId(ep.mAppId);
              // Copies meta_datas from the gateway with the same app id. If several gateways share
              // that id, the last one wins; if none matches, meta_datas stays unset.
              for (Gataway gw : userFunction.getAccessIdList()) {
                  if (ep.mAppId.equals(gw.getApp_id())) {
                      epCtrl.setMeta_datas(gw.getMeta_datas());
                  }
              }
              
              epCtrl.setSummary(ep.mSummary);
              // Only GAS_METER endpoints reach the card list. Other types get a CommEpCtrl built
              // but not kept.
              if (ep.mSummary.getEpType() == EpConstants.GAS_METER) {
                  listForView.add(epCtrl);
              }
          }
      }
      // 末尾的空项对应添加燃气表的卡片
      listForView.add(null);
      
    } 
    
    private void add_listener() {
        back.setOnClickListener(this);
        add_gas_meter.setOnClickListener(this);
        fun00_layout.setOnClickListener(this);
        fun01_layout.setOnClickListener(this);
        fun02_layout.setOnClickListener(this);
        fun03_layout.setOnClickListener(this);
        fun04_layout.setOnClickListener(this);
        fun05_layout.setOnClickListener(this);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                System.out.println("arg0 ------- > " + arg0);
                // Keeps dot_positon, the dot indicator and selected in step with the page the user
                // swiped to. Any failure to read the list entry is swallowed, so selected then
                // keeps its old value.
                dot_positon = arg0;
                dotList.setIndex(arg0);
                try {
                    selected = listForView.get(arg0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

           
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
        
    }
    
    protected void display_listview() {
      if (getActivity()==null||getActivity().isFinishing()) {
          return;
      }
      getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
          }
      });
    }
    
    @Override
    public void onClick(View v) {
        
        String userNo = "";
        String meterID = "";
        
        // Meter data is read only when a real card is selected. With the add card selected, userNo
        // and meterID stay empty strings.
        if (selected!=null) {
            
            // meta_datas is parsed into MetaDatas on every click, whichever button was pressed. An
            // empty meter id is normalised to "" so it can be appended to a URL.
            MetaDatas metadatas = FastJsonTools.createJsonBean(selected.getMeta_datas(), MetaDatas.class);
            
            userNo = metadatas.getUserNo();
            meterID = metadatas.getMeterId();
            if (TextUtils.isEmpty(meterID)) {
                meterID = "";
            }
            
        }
        
        
        switch (v.getId()) {
            
            // Opens the add-meter screen with isFirstGuide set to false and the endpoint type
            // preset to gas meter. No selection is needed.
            case R.id.add_gas_meter:
                Intent gm = new Intent();
                gm.setClass(getActivity(), GasMeterAddActivity.class);
                gm.putExtra("isFirstGuide",false);
                gm.putExtra("ep_type", EpConstants.GAS_METER);
                startActivity(gm);
                break;
            // History and fee queries require a selected meter and show a toast instead of opening
            // a page when the add card is selected.
            case R.id.fun00_layout:
                //用气历史
                if (selected==null) {
                    showToast("请先选中或添加一块燃气表");
                    break;
                }
                
                // UrlActivity receives the page address in the "url" extra and the screen title in
                // "title". The query string carries meterId and userNo from the selected card's
                // metadata.
                Intent intent = new Intent(getActivity(), UrlActivity.class);
                intent.putExtra("url", AppConstants.SERVER + "expressdemo/"+
                        "bookQuery/history?"+
                        "meterId="+meterID+
                        "&userNo="+userNo);
                intent.putExtra("title", "用气历史");
                startActivity(intent);
                
                break;
            case R.id.fun01_layout:
                //远程抄表设置
                showToast("此功能尚未开通");
                break;
            case R.id.fun02_layout:
                //缴费查询
                if (selected==null) {
                    showToast("请先选中或添加一块燃气表");
                    break;
                }
                
                Intent intent2 = new Intent(getActivity(), UrlActivity.class);
                intent2.putExtra("url", AppConstants.SERVER + "expressdemo/"+
                        "chargeRecordQuery/feeQuery?"+
                        "meterId="+meterID+
                        "&userNo="+userNo);
                intent2.putExtra("title", "缴费查询");
                startActivity(intent2);
                break;
            // Service request and progress query send only userNo and have no selection check.
            // With the add card selected, userNo is an empty string.
            case R.id.fun03_layout:
                //服务申请
                Intent intent3 = new Intent(getActivity(), UrlActivity.class);
                intent3.putExtra("url", AppConstants.SERVER + "expressdemo/"+
                        "workOrder/serverAdd?"+
                        "userNo="+userNo);
                intent3.putExtra("title", "服务申请");
                startActivity(intent3);
                break;
            case R.id.fun04_layout:
                //进度查询
                Intent intent4 = new Intent(getActivity(), UrlActivity.class);
                intent4.putExtra("url", AppConstants.SERVER + "expressdemo/"+
                        "workOrder/serverSearch?"+
                        "userNo="+userNo);
                intent4.putExtra("title", "进度查询");
                startActivity(intent4);
                break;
            default:
                break;
        }
        
    }

    @Override
    public void onDataPushMessageReceived(String pushType, String epId,
            int dpId, String message, String bonusType, String bonusPoint) {
        System.out.println("epId ------- > "+epId+",dpId ------- > "+dpId+",message ------- > "+message);
        // Matches the pushed epId against every real card. Null entries are skipped, so the
        // trailing add card is never touched.
        for(CommEpCtrl commEpCtrl : listForView)
        {
          if(commEpCtrl != null && epId.equals(commEpCtrl.getSummary().getEpId()))
          {
              //加载数据
              Map<String, Object> map = null;
              try {
                // If the message is not valid JSON, map stays null. The later map lookup then
                // throws, and the catch in each case absorbs it, so the push is dropped.
                map = JsonHelper.json2Map(new JSONObject(message));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
              // Updates go into the data_value maps of the card's data-point list, which is the
              // data the cards are drawn from.
              List<DpContentInfo> dps = commEpCtrl.getSummary().getDperrorList();
              switch (dpId) {
              // Data point 1 carries meterBalanceAmt. The value is read through toString and
              // Integer.valueOf, so a numeric string or a number of any boxed type is accepted.
              case 1:
                  int meterBalanceAmt;
                  try {
                        meterBalanceAmt = Integer.valueOf(map.get("meterBalanceAmt").toString());
                        for(DpContentInfo info: dps){
                            if(Integer.valueOf(info.getDp_id())==1){
                                try {
                                    info.getData_value().put("meterBalanceAmt",meterBalanceAmt);
                                    // Each matching data point triggers a full redraw with a new
                                    // adapter.
                                    display_cards();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            
                  }
                  } catch (Exception e) {
                        e.printStackTrace();
                  }
                        
              break;
              case 5:
                  int meterReading;
                  try {
                        // Data point 5 carries meterReading. It is cast directly to Integer, so
                        // any other type throws and the catch below ignores the push.
                        meterReading = (Integer) map.get("meterReading");
                        
                        for(DpContentInfo info: dps){
                            if(Integer.valueOf(info.getDp_id())==5){
                                try {
                                    info.getData_value().put("meterReading",meterReading);
                                    display_cards();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            
                        }
                  } catch (Exception e) {
                        e.printStackTrace();
                  }
                  
              break;
              default:
                  break;
              }
          }
        }
        
    }

    @Override
    public void onEPointChange(String appId) {
        // Posts the rebuild to the handler with no delay, so the cards are rebuilt on the
        // handler's thread rather than inside the EPointFunction callback.
        mHandler.sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public void onEPointDetailChange(int result, String epId) {
        
    }
    
}
