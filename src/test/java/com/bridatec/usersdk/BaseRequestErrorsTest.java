package com.bridatec.usersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.request.GatawayListRequest;
import com.bridatec.usersdk.request.UserDeviceInfoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How failures reach a request's listener: server errors, bad JSON, no network, missing parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRequestErrorsTest {

    private TestCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new TestCloud();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    /**
     * Builds a gateway search with a Recorder as its listener and returns the arguments of the
     * expected callback.
     */
    private Object[] gatewayList(String token, String expectedCallback) throws InterruptedException {
        TestCloud.Recorder rec = new TestCloud.Recorder();
        new GatawayListRequest(token, rec.as(GatawayListRequest.onGataWayListRequestListener.class)).build();
        return rec.await(expectedCallback);
    }

    @Test
    public void errorBodiesMapToCodeAndMessage() throws Exception {
        // Each row is the body, the expected code and the expected message. These cases show
        // description taking precedence over error and msg, and error_code or code giving the
        // code.
        String[][] cases = {
                {"{\"error_code\":\"20001\",\"description\":\"bad token\",\"error\":\"x\"}", "20001", "bad token"},
                {"{\"code\":\"30\",\"msg\":\"busy\"}", "30", "busy"},
                {"{\"code\":\"31\",\"description\":\"gone\",\"msg\":\"m\"}", "31", "gone"},
                {"{\"error_code\":\"20002\",\"error\":\"expired\"}", "20002", "expired"},
        };
        for (String[] c : cases) {
            // The status is 401 every time, so only the body decides the code and message.
            cloud.answer("/gw/search_gw", 401, c[0]);
            assertArrayEquals(c[0], new Object[]{c[1], c[2]}, gatewayList("tok", "onRequestFailed"));
        }
    }

    @Test
    public void malformedBodiesAreParseExceptions() throws Exception {
        // An HTML body with a 500 status, and a cut-off JSON array with a 200 status, both give
        // the parse code -1000.
        cloud.answer("/gw/search_gw", 500, "<html>error</html>");
        assertEquals("-1000", ((ApiException) gatewayList("tok", "onRequestException")[0]).getErrorCode());

        cloud.answer("/gw/search_gw", 200, "[{\"app_id\":");
        assertEquals("-1000", ((ApiException) gatewayList("tok", "onRequestException")[0]).getErrorCode());
    }

    @Test
    public void deviceInfoBodyThatDoesNotParseIsParseException() throws Exception {
        cloud.answer("/query/get_all_info", 200, "{\"device_list\":");
        TestCloud.Recorder rec = new TestCloud.Recorder();
        new UserDeviceInfoRequest("tok", "ep", rec.as(UserDeviceInfoRequest.onUserDeviceInfoRequestListener.class)).build();
        assertEquals("-1000", ((ApiException) rec.await("onRequestException")[0]).getErrorCode());
    }

    /** An error answer with no body, like a server that can't be reached, is a network exception. */
    @Test
    public void unreachableServerIsNetworkException() throws Exception {
        // An error status with an empty body is reported as the network code -2000.
        cloud.answer("/gw/search_gw", 502, "");
        assertEquals("-2000", ((ApiException) gatewayList("tok", "onRequestException")[0]).getErrorCode());

        String closed = cloud.base();
        cloud.close();
        // Requests now go to the port of a closed server, and the result must be the same -2000.
        VaneConstant.BASE_URL = closed;
        ApiException e = (ApiException) gatewayList("tok", "onRequestException")[0];
        assertEquals("-2000", e.getErrorCode());
    }

    @Test
    public void missingParameterStopsTheRequestBeforeSending() throws Exception {
        cloud.answer("/gw/search_gw", 200, "[]");
        // An empty token gives an ApiRuleException with -1001. Its message ends with the
        // parameter's name, and cloud.method stays null because nothing was sent.
        ApiException e = (ApiException) gatewayList("", "onRequestException")[0];
        assertTrue(e instanceof ApiRuleException);
        assertEquals("-1001", e.getErrorCode());
        assertTrue(e.getMsg().endsWith("userToken"));
        assertNull(cloud.method);
    }
}
