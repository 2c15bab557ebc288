package com.bridatec.vaneye2.service;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridatec.configsdk.Gateway;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.LanGateway;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's background service: it scans the LAN for gateways and runs one session a gateway. */
@RunWith(RobolectricTestRunner.class)
public class VaneyeServiceTest {

    private final List<String> results = new CopyOnWriteArrayList<String>();

    private final VaneServiceCallback callback = new VaneServiceCallback() {
        @Override
        public void onSuccess(Gateway gw) {
            results.add("ok " + gw.getAppId());
        }

        @Override
        public void onFailed(int result, String gwId) {
            results.add("failed " + result);
        }

        @Override
        public void onContinue(int result, Gateway gw, String epId) {
        }

        @Override
        public void onWifiConfigSuccess(String ssId) {
        }
    };

    @Before
    public void fresh() throws Exception {
        AppCoreTests.freshProcess();
    }

    /** The LAN scan the service starts outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    /** The app's service, bound, once its LAN scan has found the gateway of this id. */
    private static VaneyeService boundServiceThatFinds(String gwId) throws Exception {
        VaneyeService service = AppCoreTests.bindVaneyeService();
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
        return service;
    }

    /**
     * Once bound, the service finds a powered-on gateway by itself; a request signs in to it and
     * hands back what the gateway tells of itself, and a wrong password is refused.
     */
    @Test
    public void serviceFindsGatewayAndSignsIn() throws Exception {
        String gwId = "gwsvc" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"APP" + gwId
                + "\",\"password\":\"pw8866\"}");
        VaneyeService service = boundServiceThatFinds(gwId);

        service.requestGateway("pw8866", gwId, callback);
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals("ok APP" + gwId, results.get(0));

        service.requestGateway("wrong", gwId, callback);
        assertTrue(waitFor(() -> results.size() == 2));
        assertEquals("failed 13", results.get(1));
    }

    /** A request made without a callback stops its timeout once it has finished. */
    @Test
    public void requestWithoutCallbackCancelsItsTimeout() throws Exception {
        String gwId = "gwnull" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"APP" + gwId
                + "\",\"password\":\"pw8866\"}");
        VaneyeService service = boundServiceThatFinds(gwId);

        Field mapField = VaneyeService.class.getDeclaredField("callbackMap");
        mapField.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) mapField.get(service);
        service.requestGateway("pw8866", gwId, null);
        Object holder = pending.get(gwId);
        Field timerField = holder.getClass().getField("timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(holder);
        assertTrue(waitFor(pending::isEmpty));
        try {
            // a cancelled timer takes no more tasks
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timeout still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    /** Stopping all sessions drops the pending request and opens no new connection. */
    @Test
    public void stopAllGatewayConnectEndsPendingSessions() throws Exception {
        String gwId = "gwstop" + System.nanoTime();
        try (LanGateway gateway = new LanGateway(gwId, "APP" + gwId, "客厅", "pwd123")) {
            VaneyeService service = boundServiceThatFinds(gwId);

            service.requestGateway("pwd123", gwId, callback);
            service.stopAllGatewayConnect();
            assertTrue(waitFor(() -> gateway.asked("connect") != null));
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            int connects = 0;
            for (String heard : gateway.heard) {
                connects += heard.startsWith("connect ") ? 1 : 0;
            }
            assertEquals(1, connects);
            assertEquals(null, gateway.asked("hello"));
            assertTrue(results.isEmpty());
        }
    }
}
