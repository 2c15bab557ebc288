/*
 * Runs the app as the KL build against the StandIns cloud: sign-in, the meter tab, the meter
 * pages, the score entry and a password change. The build is chosen by a system property set once
 * for the class. Each test then resets the process, starts StandIns, registers a fresh mobile
 * account and makes a fresh gas user number. Tests open MainActivity through home, switch tabs by
 * clicking the bottom layouts and find the visible tab with shown. next follows each started
 * screen, checking its class and returning the intent to build it from.
 */
package com.bridatec.vaneye2;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.activity.LogingKLActivity;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.activity.PwdModfiyActivity;
import com.bridatec.vaneye2.activity.UserInfoMgrActivity;
import com.bridatec.vaneye2.fragment.homeV2.DeviceListFragment;
import com.bridatec.vaneye2.fragment.homeV2.MeterFragment;
import com.bridatec.vaneye2.fragment.homeV2.UserKLInfoFragment;
import com.bridatec.vaneye2.fragment.utils.UrlActivity;
import com.bridatec.vaneye2.gasmeter.GasMeterAddActivity;
import com.bridatec.vaneye2.score.ScoreListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The KL build (vaneye.app.name set to VaneyeApp.app_KL) from its start. */
@RunWith(RobolectricTestRunner.class)
public class KLBuildTest {

    /**
     * Both are set fresh in each test. Every meter, check and work-order record is filed under
     * userNo, and the meter ids are made from it.
     */
    private String mobile;
    private String userNo;

    /** Runs before the app (and VaneyeApp) is loaded, as -Dvaneye.app.name does. */
    @BeforeClass
    public static void klBuild() {
        // The property is never cleared, so it stays set for the rest of the JVM and later test
        // classes in the same run see it too.
        System.setProperty("vaneye.app.name", VaneyeApp.app_KL);
    }

    @Before
    public void account() throws Exception {
        AppCoreTests.freshProcess();
        StandIns.start();
        mobile = AppCoreTests.newMobile();
        // This only creates the account. signInToKLHome signs in through the login screen, and the
        // other tests sign in through home.
        AppCoreTests.register(mobile, "kl0001");
        // nanoTime gives a number such as U123456789, from which the meter ids U123456789m1 and
        // U123456789m2 are made.
        userNo = "U" + System.nanoTime();
        AppCoreTests.bindVaneyeService();
    }

    /**
     * Among the fragments in home_content it returns the first that is added and not hidden, or
     * null when none is; the callers' waitFor conditions treat null as not yet.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_content && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * It throws if nothing was started, because the intent is null, and fails the assert if a
     * different screen was started.
     */
    private static Intent next(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Signing in comes first, before MainActivity is built and run through setup.
     */
    private MainActivity home() throws Exception {
        AppCoreTests.signedIn(mobile, "kl0001");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Two meters of the gas account, added from the meter tab's own "add". */
    private ViewPager addMeters(MainActivity main) throws Exception {
        // Two meter records go under userNo, with ids userNo+m1 and userNo+m2, which
        // meterPagesForChosenMeter looks for later.
        for (int i = 1; i <= 2; i++) {
            StandIns.post("standin/record", "{\"kind\":\"meter\",\"userNo\":\"" + userNo + "\",\"meterNo\":\"no" + i
                    + "\",\"meterId\":\"" + userNo + "m" + i + "\"}");
        }
        AppCoreTests.phoneKnowsWhereItIs();
        main.findViewById(R.id.ranqi_layout).performClick();
        // The tab switches asynchronously, so this waits for the meter fragment and its view
        // before the pager is looked up.
        assertTrue(waitFor(() -> shown(main) instanceof MeterFragment && shown(main).getView() != null));
        ViewPager cards = (ViewPager) shown(main).getView().findViewById(R.id.viewpager);
        // the only card is the "add" card
        cards.getChildAt(0).findViewById(R.id.content).performClick();
        // Only the user number is typed before submit. The pager is then expected to grow from the
        // single add card to 3: two meters plus the add card.
        GasMeterAddActivity add = Robolectric.buildActivity(GasMeterAddActivity.class, next(main, GasMeterAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.user_number)).setText(userNo);
        add.findViewById(R.id.submit).performClick();
        // the two meters' cards and the "add" card
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3));
        return cards;
    }

    /** The launcher signs the user in to the KL home: the meter tab and the KL user tab. */
    @Test
    public void signInToKLHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Activity login = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText("kl0001");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitFor(login::isFinishing));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ranqi_layout).getVisibility());
        main.findViewById(R.id.ranqi_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof MeterFragment && shown(main).getView() != null));
        main.findViewById(R.id.UserInfo_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof UserKLInfoFragment && shown(main).getView() != null));
        assertEquals(mobile, ((TextView) shown(main).getView().findViewById(R.id.userinfo_acount)).getText().toString());
    }

    /** The meter tab shows the gas account's two meters, added from its "add". */
    @Test
    public void meterTabShowsMeters() throws Exception {
        // A TreeSet collects the cards so their order does not matter, and only cards whose layout
        // is visible count, which leaves the add card out.
        ViewPager cards = addMeters(home());
        java.util.Set<String> shown = new java.util.TreeSet<String>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.findViewById(R.id.layout).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) card.findViewById(R.id.user_number)).getText() + " "
                        + ((TextView) card.findViewById(R.id.meter_number)).getText());
            }
        }
        // toString of the sorted set gives "[a, b]". The two text views carry their own label
        // prefixes, as the expected string shows.
        assertEquals("[户号:" + userNo + " 表号:no1, 户号:" + userNo + " 表号:no2]", shown.toString());
    }

    /** The meter pages open for the chosen meter from the cloud; with none chosen the app says so. */
    @Test
    public void meterPagesForChosenMeter() throws Exception {
        // Each meter gets one reading and one charge whose value contains its own meter id, such
        // as v-U123m1, so a page can be matched to the meter it was opened for. The work order is
        // filed per user number.
        for (int i = 1; i <= 2; i++) {
            String meterId = userNo + "m" + i;
            StandIns.post("standin/record", "{\"kind\":\"reading\",\"meterId\":\"" + meterId + "\",\"date\":\"2024-05\",\"value\":\"v-" + meterId + "\"}");
            StandIns.post("standin/record", "{\"kind\":\"charge\",\"meterId\":\"" + meterId + "\",\"date\":\"2024-06\",\"amount\":\"a-" + meterId + "\"}");
        }
        StandIns.post("standin/record", "{\"kind\":\"workorder\",\"userNo\":\"" + userNo + "\",\"id\":\"7\",\"date\":\"2024-07\",\"content\":\"漏气检查\",\"status\":\"已受理\"}");
        MainActivity main = home();
        ViewPager cards = addMeters(main);
        View meters = shown(main).getView();
        // buttons[i] pairs with pages[i]: the title that is expected, and a text the page's HTML
        // must contain. %s is filled with the meterId from the URL, and patterns without %s ignore
        // that argument.
        int[] buttons = {R.id.fun00_layout, R.id.fun02_layout, R.id.fun03_layout, R.id.fun04_layout};
        String[][] pages = {{"用气历史", "v-%s"}, {"缴费查询", "a-%s"}, {"服务申请", userNo}, {"进度查询", "漏气检查"}};
        java.util.Set<String> chosen = new java.util.TreeSet<String>();
        for (int card = 0; card < 2; card++) {
            // The pager's current card chooses the meter the buttons act on. Cards 0 and 1 are the
            // meters, and card 2 is the add card.
            cards.setCurrentItem(card);
            for (int i = 0; i < buttons.length; i++) {
                meters.findViewById(buttons[i]).performClick();
                UrlActivity screen = Robolectric.buildActivity(UrlActivity.class, next(main, UrlActivity.class)).setup().get();
                assertEquals(pages[i][0], ((TextView) screen.findViewById(R.id.title)).getText().toString());
                String url = shadowOf((WebView) screen.findViewById(R.id.help_webview)).getLastLoadedUrl();
                assertTrue(url, url.contains("userNo=" + userNo));
                // Pages whose URL has no meterId are left out of chosen. String.format then gets
                // null, but their patterns have no %s.
                String meterId = android.net.Uri.parse(url).getQueryParameter("meterId");
                if (meterId != null) {
                    chosen.add(meterId);
                }
                // The page is fetched straight from its URL, so the check covers what StandIns
                // serves for those parameters, not what the WebView showed.
                String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains(String.format(pages[i][1], meterId)));
            }
        }
        // Each meter must have been chosen by at least one button, which shows that the pager
        // position reaches the URL.
        assertEquals("[" + userNo + "m1, " + userNo + "m2]", chosen.toString());
        // the "add" card chooses no meter
        cards.setCurrentItem(2);
        // With the add card current, the button opens no page and only shows a toast.
        meters.findViewById(R.id.fun00_layout).performClick();
        assertEquals("请先选中或添加一块燃气表", ShadowToast.getTextOfLatestToast());
    }

    /** The device list's score entry opens the score list with the account's score and items. */
    @Test
    public void scoreEntryOpensScoreList() throws Exception {
        // The check is dated now in yyyy-MM-dd HH:mm:ss and has one item of problem level 1. The
        // list is then expected to show the score 85, and the score screen's count text to show
        // the single item.
        StandIns.post("standin/record", "{\"kind\":\"check\",\"userNo\":\"" + userNo + "\",\"checkDate\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())
                + "\",\"items\":[{\"sopRemark\":\"A01\",\"problemLevel\":1}]}");
        MainActivity main = home();
        // userNo enters the app only on the meter add screen, so meters are added before the
        // device list looks up the check filed under it.
        addMeters(main);
        main.findViewById(R.id.DeviceList_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof DeviceListFragment));
        View list = shown(main).getView();
        // The score text fills in after a load, so it is polled instead of read once.
        assertTrue(waitFor(() -> "85".equals(((TextView) list.findViewById(R.id.score_txt)).getText().toString())));
        list.findViewById(R.id.score_detail).performClick();
        ScoreListActivity scores = Robolectric.buildActivity(ScoreListActivity.class, next(main, ScoreListActivity.class)).setup().get();
        assertEquals("1项待优化", ((TextView) scores.findViewById(R.id.num)).getText().toString());
    }

    /** A new password signs the user out to the KL login screen. */
    @Test
    public void passwordChangeReturnsToKLLogin() throws Exception {
        // This follows the same flow as AccountScreensTest.changePassword, but in this build the
        // sign-out leads to LogingKLActivity.
        MainActivity main = home();
        main.findViewById(R.id.UserInfo_layout).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof UserKLInfoFragment && shown(main).getView() != null));
        shown(main).getView().findViewById(R.id.userinfo_set_layout).performClick();
        UserInfoMgrActivity settings = Robolectric.buildActivity(UserInfoMgrActivity.class, next(main, UserInfoMgrActivity.class)).setup().get();
        settings.findViewById(R.id.menu_pwd_setting).performClick();
        PwdModfiyActivity screen = Robolectric.buildActivity(PwdModfiyActivity.class, next(settings, PwdModfiyActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.old)).setText("kl0001");
        ((EditText) screen.findViewById(R.id.new1)).setText("kl0002");
        ((EditText) screen.findViewById(R.id.new2)).setText("kl0002");
        screen.findViewById(R.id.done).performClick();
        assertTrue(waitFor(screen::isFinishing));
        // Building the login screen from its intent shows it can start. The new password is then
        // checked directly against StandIns.
        Robolectric.buildActivity(LogingKLActivity.class, next(screen, LogingKLActivity.class)).setup();
        assertTrue(AppCoreTests.canSignIn(mobile, "kl0002"));
    }
}
