package com.bridatec.usersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.domain.linkage.AddressList;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageOrderCreateResponse;
import com.bridatec.usersdk.domain.linkage.LinkageServiceGoodsList;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.request.AddressesQueryRequest;
import com.bridatec.usersdk.request.GatawayListRequest;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageServiceOrderCreateRequest;
import com.bridatec.usersdk.request.LoginRequest;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.usersdk.request.UserMessageUpdateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request of each family through the real VaneUserSdk against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSdkRequestsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TestCloud cloud;
    private TestCloud.Recorder rec;

    @Before
    public void setUp() throws Exception {
        cloud = new TestCloud();
        rec = new TestCloud.Recorder();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    @Test
    public void accountLoginPostsFormAndDeliversToken() throws Exception {
        cloud.answer("/user/login", 200, "{\"user_token\":\"tok-1\",\"token_expired\":7200}");
        new LoginRequest(RuntimeEnvironment.getApplication(), "13800000000", "secret",
                rec.as(LoginRequest.onLoginRequestListener.class)).build();

        Object[] args = rec.await("onLoginSuccess");
        assertEquals("tok-1", args[0]);
        assertEquals(7200L, args[1]);
        assertTrue(rec.called("onRequestStart"));
        assertEquals("POST", cloud.method);
        assertTrue(cloud.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("13800000000", cloud.param("user_mobile_num"));
        assertEquals("secret", cloud.param("user_passwd"));
    }

    @Test
    public void gatewayListIsGetWithTokenInQuery() throws Exception {
        cloud.answer("/gw/search_gw", 200, "[{\"app_id\":\"gw-1\",\"meta_datas\":\"{}\",\"status\":1}]");
        new GatawayListRequest("tok", rec.as(GatawayListRequest.onGataWayListRequestListener.class)).build();

        @SuppressWarnings("unchecked")
        List<Gataway> gateways = (List<Gataway>) rec.await("onGataWayListSuccess")[0];
        assertEquals("GET", cloud.method);
        assertEquals("tok", cloud.param("user_token"));
        assertEquals("gw-1", gateways.get(0).getApp_id());
        assertEquals(1, gateways.get(0).getStatus());
    }

    @Test
    public void linkageCreateSendsRuleContentAndReturnsRuleId() throws Exception {
        cloud.answer("/rule/build_rule", 200, "{\"rule_id\":42}");
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("switch", 1);
        LinkageCondition condition = new LinkageCondition("eq", "on",
                Arrays.<Object>asList(new LinkageConditionArgsTypeData(cmd)));
        Linkage linkage = new Linkage("lamp", Collections.singletonList(condition),
                Collections.singletonList(new LinkageSummaryMode(3, "mode 3")), "ET");
        new LinkageCreateRequest("tok", linkage, rec.as(LinkageCreateRequest.onLinkageCreateRequestListener.class)).build();

        assertEquals(42, rec.await("onLinkageCreateSuccess")[0]);
        JSONObject sent = JSON.parseObject(cloud.param("rule_content"));
        assertEquals(3, sent.getJSONArray("modes").getJSONObject(0).getIntValue("mode_id"));
        JSONObject sentCondition = sent.getJSONArray("condition").getJSONObject(0);
        assertEquals("eq", sentCondition.getString("method"));
        assertEquals("data", sentCondition.getJSONArray("args").getJSONObject(0).getString("type"));
        assertEquals(1, sentCondition.getJSONArray("args").getJSONObject(0).getJSONObject("data").getIntValue("switch"));
    }

    @Test
    public void modeDetailParsesActionsAndAlerts() throws Exception {
        cloud.answer("/mode/query_mode", 200, "{\"desc\":\"home\",\"actions\":[{\"cmd\":\"{}\",\"desc\":\"a\","
                + "\"dest\":{}}],\"alerts\":[{\"type\":2,\"message\":\"door open\",\"sound\":\"default\","
                + "\"extras\":{\"epinfos\":\"a/b/1\"}}]}");
        new ModeDetailRequest("tok", 7, rec.as(ModeDetailRequest.onModeDetailRequestListener.class)).build();

        Mode mode = (Mode) rec.await("onModeDetailSuccess")[0];
        assertEquals("7", cloud.param("mode_id"));
        assertEquals("home", mode.getDesc());
        assertEquals(1, mode.getActions().size());
        ModeAlert alert = mode.getAlerts().get(0);
        assertEquals(2, alert.getType());
        assertEquals("door open", alert.getMessage());
        assertEquals("default", alert.getSound());
    }

    @Test
    public void mallOrderCreateGoesToMallBase() throws Exception {
        cloud.answer("/vmall/goods/buy_goods", 200, "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"orderId\":\"o-1\"}}");
        new LinkageServiceOrderCreateRequest("tok", Collections.singletonList(new LinkageServiceGoodsList("g-1", 2, "s-1")),
                "s-1", rec.as(LinkageServiceOrderCreateRequest.onLinkageServiceOrderCreateRequestListener.class)).build();

        LinkageOrderCreateResponse response = (LinkageOrderCreateResponse) rec.await("onLinkageServiceOrderCreateSuccess")[0];
        assertEquals("o-1", response.getOrderId());
        assertEquals("POST", cloud.method);
        JSONObject goods = JSON.parseObject(cloud.param("goods_list")).getJSONArray("goods_list").getJSONObject(0);
        assertEquals("g-1", goods.getString("goods_id"));
        assertEquals(2, goods.getIntValue("num"));
        assertEquals("s-1", goods.getString("sku_id"));
    }

    @Test
    public void addressQueryParsesAddressList() throws Exception {
        cloud.answer("/vmall/addressManage/get_user_address_info", 200, "{\"code\":\"0\",\"msg\":\"\",\"result\":"
                + "{\"userAddressList\":[{\"id\":\"a-1\",\"consigner\":\"Li\",\"provinceName\":\"Beijing\"}]}}");
        new AddressesQueryRequest("1", "tok", rec.as(AddressesQueryRequest.onAddressesQueryRequestListener.class)).build();

        AddressList list = (AddressList) rec.await("onAddressesQuerySuccess")[0];
        assertEquals("1", cloud.param("page"));
        assertEquals("a-1", list.getUserAddressList().get(0).getId());
        assertEquals("Li", list.getUserAddressList().get(0).getConsigner());
        assertEquals("Beijing", list.getUserAddressList().get(0).getProvinceName());
    }

    @Test
    public void uploadSendsMultipartWithTextAndFileParts() throws Exception {
        File avatar = tmp.newFile("head.png");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, 4});
        cloud.answer("/user/extended_user_modify", 200, "{\"code\":\"0\",\"msg\":\"saved\"}");
        new UserMessageUpdateRequest("tok", "Nick", "", "", "1", new FileItem(avatar.getAbsolutePath()),
                rec.as(UserMessageUpdateRequest.onUserMessageUpdateRequestListener.class)).build();

        assertEquals("saved", rec.await("onUserMessageUpdateSuccess")[0]);
        assertTrue(cloud.contentType.startsWith("multipart/form-data; boundary="));
        String body = new String(cloud.body, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"nick_name\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nNick\r\n"));
        assertTrue(body.contains("name=\"avatar\"; filename=\"head.png\"\r\nContent-Type: image/png\r\n\r\n\u0001\u0002\u0003\u0004\r\n"));
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        byte[] code = new byte[20000];
        Arrays.fill(code, (byte) 7);
        cloud.answer("/protocol/get_ircode", 200, code);
        File dir = new File(tmp.getRoot(), "ir");
        new IrProtocolDownloadRequest("tok", "p-9", dir.getAbsolutePath(), "p-9.bin",
                rec.as(IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener.class)).build();

        rec.await("onIrProtocolDownloadSuccess");
        assertEquals("GET", cloud.method);
        assertEquals("p-9", cloud.param("protocol_id"));
        assertArrayEquals(code, Files.readAllBytes(new File(dir, "p-9.bin").toPath()));
        Object[] percent = rec.await("onIrProtocolDownloadPercent");
        assertEquals(20000, percent[0]);
        assertEquals(20000, percent[1]);
    }
}
