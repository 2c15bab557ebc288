package com.bridatec.vaneye2.fragment.hotsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The hot-sale screen: its mall tab opens the mall page on the configured server. */
@RunWith(RobolectricTestRunner.class)
public class HotSaleFragmentTest {

    /** Stands where the home screen hosts the hot-sale screen and hears its menu. */
    public static class Host extends FragmentActivity implements BaseFragment.onMenuItemClickListener {
        @Override
        public void onMenuItemClick(boolean edit, int count, boolean selectedAll) {
        }
    }

    /** The hot-sale screen as the home screen shows it first, on its device tab. */
    private static FragmentActivity hotSale() {
        // The fragments' bind to the app's service stays pending, as before it completes.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), VaneyeService.class));
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(android.R.id.custom);
        host.setContentView(root);
        HotSaleFragment hotSale = new HotSaleFragment();
        Bundle args = new Bundle();
        args.putInt("ep_type", 0);
        hotSale.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, hotSale).commitNow();
        return host;
    }

    /** The device tab shows the sensor's arm switch. */
    @Test
    public void theDeviceTabShowsTheArmSwitch() {
        FragmentActivity host = hotSale();
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.findViewById(R.id.bfBtn));
    }

    @Test
    public void theMallTabLoadsTheMallPageFromTheServerSetting() {
        FragmentActivity host = hotSale();
        host.findViewById(R.id.hotsaleMall).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        assertEquals("商城", ((TextView) host.findViewById(R.id.hotsaleTitle)).getText().toString());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.hotsale_content) instanceof MallFragment);
        WebView page = (WebView) host.findViewById(R.id.hotsaleWebView);
        assertEquals(AppConstants.SERVER, shadowOf(page).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/", shadowOf(page).getLastLoadedUrl());
    }
}
