package com.bridatec.vaneye2.gasmeter;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.UserFunction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GasMeterAddActivityTest {

	/** A gas account's meter, found at the gas company by the account number, joins the user's devices. */
	@Test
	public void meterAddedByAccountNumber() throws Exception {
		AppCoreTests.freshProcess();
		StandIns.start();
		String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "meter01");
		// Both numbers carry System.nanoTime(), so each run records a meter that no earlier run
		// left behind.
		String userNo = "U" + System.nanoTime();
		String meterId = "99" + System.nanoTime();
		StandIns.post("standin/record", "{\"kind\":\"meter\",\"userNo\":\"" + userNo + "\",\"meterNo\":\"201710271604\",\"meterId\":\"" + meterId + "\"}");
		// the phone knows where it is (the meter is added with the place)
		AppCoreTests.phoneKnowsWhereItIs();

		// the home screen hands the account to the app's user functions at its start
		UserFunction.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
		GasMeterAddActivity screen = Robolectric.buildActivity(GasMeterAddActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.user_number)).setText(userNo);
		screen.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(() -> {
			try {
				JSONArray gws = new JSONArray(StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}"));
				return gws.toString().contains(meterId);
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/** An account number the gas company does not know is told with its answer's description. */
	@Test
	public void unknownAccountNumberIsTold() throws Exception {
		AppCoreTests.freshProcess();
		StandIns.start();
		UserFunction.getInstance(RuntimeEnvironment.getApplication()).setToken(AppCoreTests.signedIn(AppCoreTests.newMobile(), "meter02"));
		GasMeterAddActivity screen = Robolectric.buildActivity(GasMeterAddActivity.class).setup().get();
		String userNo = "N" + System.nanoTime();
		((EditText) screen.findViewById(R.id.user_number)).setText(userNo);
		screen.findViewById(R.id.submit).performClick();
		// The expected toast is built from the same userNo that was typed in.
		assertTrue(waitFor(() -> ("未找到户号 " + userNo + " 的燃气表").equals(ShadowToast.getTextOfLatestToast())));
	}
}
