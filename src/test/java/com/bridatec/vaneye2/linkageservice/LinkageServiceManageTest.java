/*
 * Exercises the manage screen of a bought linkage service against the StandIns backend. Each test
 * signs in, puts a good on sale and activates it with a coupon, which creates a bill. It then
 * opens LinkageServiceV2ManageActivity for that bill through manage, taps through dialogs and
 * follow-on screens, and polls the backend's bills or orders until they reflect the action.
 * Robolectric only records the screens an activity starts, so the tests rebuild those screens from
 * the captured intents. The device tests first load endpoints into EPointFunction and idle the
 * main looper, so the screen can find them.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.linkageservice.widget.SelectSkuPopupWindow;
import com.bridatec.vaneye2.service.VaneyeService;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managing a bought service: stop it, then reset it; renew it from an unused one, or through the package pop-up
 * (paid, free); swap its device; open a saved rule again.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageServiceManageTest {

    /**
     * Set at the start of every test from signIn. activate, bill, bills and orders all send it as
     * user_token, so none of them may run before it is set.
     */
    private String token;

    @Test
    public void stopThenResetAService() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("夜间照明");
        // The coupon key is a prefix plus the good id. The different prefixes keep two coupons for
        // the same good apart, as MR and MU are in the renewal test.
        activate(goodId, "MG");
        LinkageServiceV2ManageActivity activity = manage(goodId, bill());
        assertEquals("剩余时间：30天", ((TextView) activity.findViewById(R.id.left_day)).getText().toString());

        activity.findViewById(R.id.operate_service).performClick();
        // Stopping, and resetting below, each ask for confirmation in a pop-up; the latest
        // pop-up's confirm button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        // The backend marks a stopped bill with operation stop. A reset drops the operation key
        // entirely, which is what the next await checks.
        MallCloud.await("the stopped service", () -> "stop".equals(bill().getString("operation")));

        activity.findViewById(R.id.reset_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the reset service", () -> !bill().containsKey("operation"));
    }

    @Test
    public void renewFromAnUnusedServiceOfTheSameKind() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("门窗联动");
        activate(goodId, "MR");
        // A second coupon for the same good gives an unused service of the same kind, which is
        // what the renewal screen offers.
        activate(goodId, "MU");
        // Taken as index 0 after both activations. It is the bill that is managed, and its id is
        // checked again after the renewal.
        final JSONObject kept = bill();
        LinkageServiceV2ManageActivity activity = manage(goodId, kept);
        activity.findViewById(R.id.renewal).performClick();
        MallCloud.await("the renewal screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        LinkageServiceRenewalActivity renewal = Robolectric.buildActivity(LinkageServiceRenewalActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView unused = (ListView) renewal.findViewById(R.id.listView);
        // Of the two bills, only one is listed, so the managed service is not offered for its own
        // renewal.
        assertEquals(1, unused.getAdapter().getCount());
        ((CheckBox) unused.getAdapter().getView(0, null, unused).findViewById(R.id.status)).setChecked(true);
        renewal.findViewById(R.id.renewal).performClick();
        // Renewal merges the unused service into the kept one: remainderNum becomes 60, the kept
        // bill keeps its id, and only one bill remains.
        MallCloud.await("the renewed service", () -> "60".equals(bill().getString("remainderNum")));
        assertEquals(kept.getString("id"), bill().getString("id"));
        assertEquals(1, bills().size());
    }

    /**
     * A paid service renewed through its package pop-up goes to payment, which answers unpaid; My
     * services, which opens then, deletes the unpaid order.
     */
    @Test
    public void renewingAPaidServiceGoesToPayment() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        String goodId = MallCloud.sellGood("燃气报警");
        activate(goodId, "MP");
        LinkageServiceV2ManageActivity activity = manage(goodId, bill());
        renewInThePopUp(activity);
        // renewInThePopUp leaves the payment screen's intent queued; it is built here from that
        // intent.
        ServiceBuyActivity buy = Robolectric.buildActivity(ServiceBuyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        buy.findViewById(R.id.btnPay).performClick();
        MallCloud.await("the pay result", () -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent result = shadowOf(buy).getNextStartedActivity();
        // The default of true means the check passes only when the extra is present and false.
        assertEquals(false, result.getBooleanExtra("isPaySuccess", true));
        // Status 1 is the unpaid state; the order created by the pop-up is still open.
        assertEquals("1", orders().getJSONObject(0).getString("status"));
        // its fragments' bind to the app's service stays pending, as before it completes
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VaneyeService.class));
        // Built from the pay result intent, and kept unable to bind to VaneyeService by the line
        // above. The test then waits only for the backend's order list to become empty.
        Robolectric.buildActivity(V2LinkageServiceMyServiceActivity.class, result).setup();
        MallCloud.await("the unpaid order deleted", () -> orders().isEmpty());
    }

    /**
     * Returns this token's orders from result.orders_list on the backend.
     */
    private JSONArray orders() throws Exception {
        return JSON.parseObject(StandIns.post("orders/list_orders", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("orders_list");
    }

    /** A free service renewed through its package pop-up opens its manage screen again. */
    @Test
    public void renewingAFreeServiceOpensItsManageScreenAgain() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        // A price of 0.00 makes the good free. In that case the pop-up leads back to the manage
        // screen instead of to payment.
        String goodId = MallCloud.sellGood("免费照明", "0.00");
        activate(goodId, "MF");
        LinkageServiceV2ManageActivity activity = manage(goodId, bill());
        renewInThePopUp(activity);
        MallCloud.await("the screen that follows", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is rebuilt as a new manage screen, and its title must show the good's
        // name.
        LinkageServiceV2ManageActivity again = Robolectric.buildActivity(LinkageServiceV2ManageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("免费照明", ((TextView) again.findViewById(R.id.title)).getText().toString());
    }

    /** Taps renewal (hidden for a free service, as the screen has it) and buys in the package pop-up. */
    private static void renewInThePopUp(LinkageServiceV2ManageActivity activity) throws Exception {
        // Awaited because the pop-up appears only once its packages are ready. The instanceof
        // check tells it apart from any earlier pop-up that is still recorded as the latest.
        activity.findViewById(R.id.renewal).performClick();
        MallCloud.await("the package pop-up",
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SelectSkuPopupWindow);
        // buy_layout is the pop-up's buy action; what follows depends on whether the good is paid
        // or free.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy_layout).performClick();
    }

    @Test
    public void swappingTheDeviceReleasesTheOldOne() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        // Both endpoints share the music type, so either one can fill the template's single
        // condition.
        int type = EpConstants.MUSIC_EPTYPE;
        List<EPSummary> eps = new ArrayList<EPSummary>();
        eps.add(ep("music1", type));
        eps.add(ep("music2", type));
        Map<String, List<EPSummary>> home = new HashMap<String, List<EPSummary>>();
        home.put("gw1", eps);
        // The endpoints are registered under gateway gw1, and the main looper is idled so work
        // posted by setEPointList has run before the screen looks for them.
        EPointFunction.getInstance(RuntimeEnvironment.getApplication()).setEPointList(home, "gw1");
        ShadowLooper.idleMainLooper();
        String goodId = templatedGood(type);
        activate(goodId, "MB");
        // Builds the rule directly on the backend, with template t1, condition id c1, music1 on
        // data point 1, and empty actions and alerts, matching templatedGood. The config is a JSON
        // string nested twice, hence the layered escaping.
        StandIns.post("linkage/build_rule", "{\"user_token\":\"" + token + "\",\"billing_id\":\"" + bill().getString("id")
                + "\",\"template_id\":\"t1\",\"line_config\":\"{\\\"line_config\\\":{\\\"condition\\\":[{\\\"access_id\\\":\\\"gw1\\\","
                + "\\\"ep_id\\\":\\\"music1\\\",\\\"ep_type\\\":\\\"" + type + "\\\",\\\"dp_id\\\":\\\"1\\\",\\\"id\\\":\\\"c1\\\"}],"
                + "\\\"actions\\\":[],\\\"alerts\\\":[]}}\"}");
        LinkageServiceV2ManageActivity activity = manage(goodId, bill());
        final ListView conditions = (ListView) activity.findViewById(R.id.condition_listview);
        // One row in the condition list shows that the rule's device has loaded.
        MallCloud.await("the bound device", () -> conditions.getAdapter() != null && conditions.getAdapter().getCount() == 1);
        // The rule shows the device first; saving also needs the service's template, which comes next.
        MallCloud.await("the service's template", () -> ReflectionHelpers.getField(activity, "template") != null);

        // The first edit tap makes the condition rows pickable, so the item click opens the device
        // picker. The second edit tap, after the result, saves.
        activity.findViewById(R.id.edit).performClick();
        conditions.performItemClick(conditions.getAdapter().getView(0, null, conditions), 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkageServiceV2SelectDeviceActivity.class.getName(), pick.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("appid", "gw1").putExtra("summary", eps.get(1));
        // Feeds back the picker's answer with request code 1, carrying gw1 under appid and
        // music2's summary under summary.
        shadowOf(activity).receiveResult(pick, 1, chosen);
        activity.findViewById(R.id.edit).performClick();
        // The swap is saved once the bill's first condition names music2 instead of music1.
        MallCloud.await("the swapped device", () -> "music2".equals(bill().getJSONObject("line_config")
                .getJSONArray("condition").getJSONObject(0).getString("ep_id")));
    }

    /**
     * A rule saved on the manage screen opens there again with its device as the cloud knows it
     * (type and name), and so does its alert page, whose message is then saved.
     */
    @Test
    public void aSavedRuleOpensAgainWithItsDeviceAndItsAlertPage() throws Exception {
        token = MallCloud.signIn(RuntimeEnvironment.getApplication());
        int type = EpConstants.MUSIC_EPTYPE;
        // A gateway id unique to this run, so its endpoint record and gateway binding cannot clash
        // with other tests.
        String gw = "gw" + System.nanoTime();
        // Records music1 on the backend with an alias, then binds the gateway to this user, so the
        // cloud can name the device later.
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gw + "\",\"ep_id\":\"music1\",\"ep_type\":" + type + ",\"alias\":\"卧室音箱\"}");
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":\"[{\\\"app_id\\\":\\\"" + gw + "\\\"}]\"}");
        List<EPSummary> eps = new ArrayList<EPSummary>();
        eps.add(ep("music1", type));
        Map<String, List<EPSummary>> home = new HashMap<String, List<EPSummary>>();
        home.put(gw, eps);
        EPointFunction.getInstance(RuntimeEnvironment.getApplication()).setEPointList(home, gw);
        ShadowLooper.idleMainLooper();
        String goodId = templatedGood(type);
        activate(goodId, "MA");
        // Opened with bill status 1 instead of the default 2. With this status, operate_service
        // followed by confirm saves a rule, whereas with status 2 in stopThenResetAService the
        // same taps stop the service.
        LinkageServiceV2ManageActivity setUp = manage(goodId, bill(), "1");
        // The template has to be loaded before the confirm, because the rule is saved from it.
        MallCloud.await("the service's template", () -> ReflectionHelpers.getField(setUp, "template") != null);
        setUp.findViewById(R.id.operate_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        MallCloud.await("the saved rule", () -> bill().get("line_config") != null);

        // Reopened with status 2. The condition row must now show the alias recorded on the
        // backend, not the endpoint id.
        LinkageServiceV2ManageActivity again = manage(goodId, bill(), "2");
        final ListView conditions = (ListView) again.findViewById(R.id.condition_listview);
        MallCloud.await("the rule's device", () -> conditions.getAdapter() != null && conditions.getAdapter().getCount() == 1);
        assertEquals("卧室音箱", ((TextView) conditions.getAdapter().getView(0, null, conditions).findViewById(R.id.name)).getText().toString());
        MallCloud.await("the service's template", () -> ReflectionHelpers.getField(again, "template") != null);

        again.findViewById(R.id.edit_service_msg).performClick();
        LinkageServiceV2ManageAlertActivity alert = Robolectric.buildActivity(LinkageServiceV2ManageAlertActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // Waits for the alert page's own template before editing. It then turns push on, types the
        // message and saves through bottom_layout.
        MallCloud.await("the alert page's template", () -> ReflectionHelpers.getField(alert, "template") != null);
        ((ToggleButton) alert.findViewById(R.id.msg_push_toggle_button)).setToggleOn();
        ((EditText) alert.findViewById(R.id.message_input)).setText("音乐响起");
        alert.findViewById(R.id.bottom_layout).performClick();
        // The alert is saved as the message of the first entry under line_config alerts.
        MallCloud.await("the saved alert", () -> "音乐响起".equals(bill().getJSONObject("line_config")
                .getJSONArray("alerts").getJSONObject(0).getString("message")));
    }

    /** A service whose template takes one device of the type as its condition and no device as its action. */
    private static String templatedGood(int type) throws Exception {
        // The id is unique per call through nanoTime. Its single package is id plus s1, matching
        // what activate and manage assume.
        String goodId = "u" + System.nanoTime();
        // The good is sold for 30 units of its charge unit at 9.90. Template t1 has condition c1
        // for the given type on data point 1, and one action entry whose type, endpoint and data
        // point are all 0.
        StandIns.post("standin/record?kind=goods", "{\"id\":\"" + goodId + "\",\"name\":\"音乐唤醒\",\"times\":30,\"chargeUnit\":\"天\","
                + "\"serviceType\":\"1\",\"smallPic\":{\"url\":\"\"},\"sku\":[{\"id\":\"" + goodId + "s1\",\"price\":\"9.90\",\"template\":{\"id\":\"t1\","
                + "\"condition\":[{\"1\":[{\"id\":\"c1\",\"epType\":\"" + type + "\",\"epInfoId\":\"e1\",\"dpInfoId\":\"1\"}]}],"
                + "\"actions\":[{\"0\":[{\"id\":\"a0\",\"epType\":\"0\",\"epInfoId\":\"0\",\"dpInfoId\":\"0\"}]}]}}]}");
        return goodId;
    }

    /**
     * A minimal summary with id, type and status, built for EPointFunction and for the picker's
     * result.
     */
    private static EPSummary ep(String id, int type) {
        EPSummary s = new EPSummary();
        s.setEpId(id);
        s.setEpType(type);
        s.setEpStatus(new EPStatus(100, 100, true, id, 0));
        return s;
    }

    /**
     * Records a coupon for the good's s1 package keyed by prefix plus good id, then activates it
     * for this token's user, which creates one bill.
     */
    private void activate(String goodId, String key) throws Exception {
        StandIns.post("standin/record?kind=coupon", "{\"coupon_key\":\"" + key + goodId + "\",\"sku_id\":\"" + goodId + "s1\"}");
        StandIns.post("coupon/active", "{\"user_token\":\"" + token + "\",\"coupon_key\":\"" + key + goodId + "\"}");
    }

    /**
     * Same as the three-argument form with bill status 2.
     */
    private static LinkageServiceV2ManageActivity manage(String goodId, JSONObject bill) {
        return manage(goodId, bill, "2");
    }

    private static LinkageServiceV2ManageActivity manage(String goodId, JSONObject bill, String status) {
        // The bill JSON is parsed into a LinkageServiceBill, so the screen receives the typed bill
        // alongside the ids. The package is always the good id plus s1, and the service type is
        // always 1.
        LinkageServiceBill lsb = JSON.parseObject(bill.toJSONString(), LinkageServiceBill.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkageServiceV2ManageActivity.class);
        intent.putExtra(LinkageServiceUtil.BILL_STATUS, status);
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS, "all");
        intent.putExtra(LinkageServiceUtil.GOODS_ID, goodId);
        intent.putExtra(LinkageServiceUtil.BILL_ID, bill.getString("id"));
        intent.putExtra(LinkageServiceUtil.SKU_ID, goodId + "s1");
        intent.putExtra(LinkageServiceUtil.SERVICE_TYPE, "1");
        intent.putExtra(LinkageServiceUtil.LINKAGE_SERVICE_BILL, lsb);
        return Robolectric.buildActivity(LinkageServiceV2ManageActivity.class, intent).setup().get();
    }

    /**
     * Always index 0 of bills(); the tests that create two bills rely on the managed one being
     * first.
     */
    private JSONObject bill() throws Exception {
        return bills().getJSONObject(0);
    }

    private JSONArray bills() throws Exception {
        return JSON.parseObject(StandIns.post("bills/list_bills", "{\"user_token\":\"" + token + "\"}"))
                .getJSONObject("result").getJSONArray("bills_list");
    }
}
