/*
 * Checks endpoint-type routing two ways. First, it parses epControlConfig.xml from the app's
 * assets with EpControlXml and checks that every named screen and bean class has a source file
 * under src/main/java, plus three fixed type-to-screen mappings. Second, it checks that
 * EpControlFactory gives CommonControlXActivity and a CommEpCtrl bean for a type with no route.
 */
package com.bridatec.vaneye2.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.activity.common.CommonControlXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EpControlFactoryTest {

    @Before
    public void fresh() throws Exception {
        // Each test starts from a reset process state.
        AppCoreTests.freshProcess();
    }

    /** The shipped routing names an existing screen and bean class for each endpoint type. */
    @Test
    public void routingNamesTheAppsClasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<EpController> routes;
        try (InputStream in = context.getAssets().open("epControlConfig.xml")) {
            routes = EpControlXml.getFromXml(in, "utf-8");
        }
        Map<Integer, String> screens = new HashMap<Integer, String>();
        for (EpController r : routes) {
            // If a type is routed twice, the later route overwrites the earlier one in this map.
            screens.put(r.getEpType(), r.getEpControl());
            // The check is by source file and relies on user.dir being the module directory;
            // "a.b.C" becomes a/b/C.java.
            String base = System.getProperty("user.dir") + "/src/main/java/";
            assertTrue(r.getEpControl(), new java.io.File(base + r.getEpControl().replace('.', '/') + ".java").exists());
            // A route may name no bean, and then only the screen is checked.
            if (r.getEpBean() != null) {
                assertTrue(r.getEpBean(), new java.io.File(base + r.getEpBean().replace('.', '/') + ".java").exists());
            }
        }
        assertEquals("com.bridatec.vaneye2.light.LightControlActivity", screens.get(10050000));
        assertEquals("com.bridatec.vaneye2.gasalarm.GasAlarmMainActivity", screens.get(101100001));
        assertEquals("com.bridatec.vaneye2.mobilesensors.MobileSensorsMainActivity", screens.get(10180000));
    }

    /** A type with no route, or whose class cannot be loaded, gets the common screen and bean. */
    @Test
    public void unknownTypesFallBackToCommonScreen() {
        EpControlFactory factory = EpControlFactory.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(CommonControlXActivity.class, factory.getEpControllerClass(19990001));
        assertEquals(CommEpCtrl.class, factory.getEpBean(19990001).getClass());
    }
}
