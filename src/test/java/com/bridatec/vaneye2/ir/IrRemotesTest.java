package com.bridatec.vaneye2.ir;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ac.ACControlActivity;
import com.bridatec.vaneye2.fxbSensor.FxbSensorActivity;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.tv.TVControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * IR remotes of an IR sensor: an appliance added by matching its codes, and the TV and air
 * conditioner remotes sending their keys' codes, from the protocol that the cloud serves, to the
 * sensor's data point 1.
 */
@RunWith(RobolectricTestRunner.class)
public class IrRemotesTest {

	/**
	 * Current simulated sensor, replaced by each sensor() call. Its gateway and epId address the
	 * reads in sent().
	 */
	private DeviceScreens d;

	/** An IR sensor in the home, and the cloud's codes of a protocol. */
	private void sensor(String protocolId, String codes) throws Exception {
		d = new DeviceScreens(EpConstants.FXBSENSOR, DeviceScreens.dps(1, 2, 3, 4));
		// codes is spliced in raw, so it must already be JSON object text such as {"POWER":"11"}.
		StandIns.post("standin/record", "{\"kind\":\"ir\",\"protocol_id\":\"" + protocolId + "\",\"data\":" + codes + "}");
	}

	/** The last code the sensor was sent, as the cloud keeps it. */
	private byte[] sent() {
		// Asks the cloud for the last value on data point 1 of this sensor's endpoint and takes
		// the whole response body as the code bytes.
		try (InputStream in = new URL(StandIns.DATA_BASE_URL + "datapoint/get_last?access_id=" + d.gateway + "&ep_id="
				+ d.epId + "&dp_id=1").openStream()) {
			return in.readAllBytes();
		} catch (Exception none) {
			// Any failure, such as nothing sent yet, gives an empty array. That matches no
			// expected code, so callers using waitFor keep polling.
			return new byte[0];
		}
	}

	/** Whether the last code sent is the given one (in hexadecimal). */
	private boolean sent(String hex) {
		StringBuilder last = new StringBuilder();
		for (byte b : sent()) {
			// %02x on a Byte prints its unsigned value as two lowercase digits: byte 0xa1,
			// negative as a Java byte, becomes "a1", and 0x0b becomes "0b". The expected strings
			// must therefore be lowercase.
			last.append(String.format("%02x", b));
		}
		return hex.equals(last.toString());
	}

	/** Opens the IR sensor and walks through the first appliance type to its first brand's models. */
	private IRModelSelectActivity firstBrandsModels() throws Exception {
		sensor("01000001", "{\"POWER\":\"11\"}");
		FxbSensorActivity sensor = d.open(FxbSensorActivity.class);
		// The type screen reads the scan database, so the test waits until the sensor screen has
		// put that file in place.
		assertTrue(waitFor(() -> new File(IrAppConstants.PROTOCOL_ELCE_SCAN_DATABASE).exists()));
		IRTypeSelectActivity types = DeviceScreens.opens(sensor, R.id.sensor_bottom_btn, IRTypeSelectActivity.class);
		GridView typeGrid = (GridView) types.findViewById(R.id.ir_gridView);
		// populateItems makes the grid build its child views; without it getChildAt(0) would have
		// nothing to return.
		shadowOf(typeGrid).populateItems();
		typeGrid.performItemClick(typeGrid.getChildAt(0), 0, 0);
		// The brand screen is built from the intent the type click started, so it carries the
		// chosen type.
		IRBrandSelectActivity brands = Robolectric.buildActivity(IRBrandSelectActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		GridView brandGrid = (GridView) brands.findViewById(R.id.gridView);
		shadowOf(brandGrid).populateItems();
		// The click goes to a view inside the first brand cell, not to the grid itself.
		return DeviceScreens.opens(brandGrid.getChildAt(0), R.id.brand_select_rv, IRModelSelectActivity.class);
	}

	@Test
	public void applianceAddedByMatchingItsCodes() throws Exception {
		IRModelSelectActivity models = firstBrandsModels();
		models.findViewById(R.id.btn_ir_scan).performClick();
		Intent scanIntent = shadowOf(models).getNextStartedActivity();
		// The scan intent carries the brand of the first cell, the one brand set up for this type.
		assertEquals("海信", scanIntent.getStringExtra("elec-brand"));
		ActivityController<ScanIrElecActivity> scanning = Robolectric.buildActivity(ScanIrElecActivity.class, scanIntent).setup();
		ScanIrElecActivity scan = scanning.get();
		// the test code of the brand's first protocol goes out, then its confirm code
		scan.findViewById(R.id.ir_add_btn).performClick();
		// The expected bytes end in the protocol id recorded by sensor(), 01000001, with a1 before
		// it. The confirm code below has the same id with a2 before it.
		assertTrue(waitFor(() -> sent("a101000001")));
		scan.findViewById(R.id.ir_add_ok_btn).performClick();
		assertTrue(waitFor(() -> sent("a201000001")));
		// The remaining clicks finish the scan; what follows checks only its result.
		scan.findViewById(R.id.ir_add_ok_btn).performClick();
		scan.findViewById(R.id.ir_add_ok_btn).performClick();
		scan.findViewById(R.id.ir_add_scan_fail).performClick();
		// saved, its protocol downloaded and unpacked, and its remote opened
		assertTrue(waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null));
		Intent remote = shadowOf(scan).getNextStartedActivity();
		assertEquals(TVControlActivity.class.getName(), remote.getComponent().getClassName());
		// The scan screen is torn down before the appliance database is opened here, with that
		// screen as context, and closed again after the query.
		scanning.pause().stop().destroy();
		IrElecDBAccessorFactory.openIrElecDB(scan);
		List<IrElectric> saved = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor().getELectricAccessor().queryElectricByEpId(d.epId);
		IrElecDBAccessorFactory.closeIrElecDB();
		assertEquals(1, saved.size());
		// The appliance keeps the protocol without its leading zero, 1000001, while the downloaded
		// folder is named 01000001.
		assertEquals("1000001", saved.get(0).getProtocol());
		// The remote is opened for the row just saved: its elec-id extra equals that row's id, and
		// -1 is read if the extra is missing.
		assertEquals(saved.get(0).getId(), remote.getIntExtra("elec-id", -1));
		assertTrue(new File(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + "01000001").list().length > 0);
	}

	/** A match confirmed after "try next" has passed the brand's last code ends as a failed scan. */
	@Test
	public void confirmAfterTheLastCodeEndsTheScan() throws Exception {
		IRModelSelectActivity models = firstBrandsModels();
		ScanIrElecActivity scan = DeviceScreens.opens(models, R.id.btn_ir_scan, ScanIrElecActivity.class);
		scan.findViewById(R.id.ir_add_btn).performClick();
		// the brand has two codes: "try next" twice passes the last one
		scan.findViewById(R.id.ir_add_fail_btn).performClick();
		scan.findViewById(R.id.ir_add_fail_btn).performClick();
		scan.findViewById(R.id.ir_add_ok_btn).performClick();
		TextView told = (TextView) scan.findViewById(R.id.ir_add_fail_txt);
		// Instead of a remote opening, the failure text becomes visible with the message prefix
		// checked here.
		assertTrue(waitFor(() -> told.getVisibility() == View.VISIBLE && told.getText().toString().startsWith("我们还未能支持")));
	}

	/**
	 * An appliance of the sensor: its first tap downloads the protocol, the next opens its remote.
	 */
	private <T extends Activity> T remote(String type, String protocol, String codes, Class<T> screen) throws Exception {
		// The cloud record and the protocol folder use the protocol with a leading zero, and the
		// saved appliance uses it without one. For example, 1000003 becomes 01000003, the same
		// split the scan test shows.
		sensor("0" + protocol, codes);
		IrElecDBAccessorFactory.openIrElecDB(RuntimeEnvironment.getApplication());
		IrElectric e = new IrElectric();
		e.setName(type);
		e.setType(type);
		e.setBrand("格力");
		e.setProtocol(protocol);
		e.setEpid(d.epId);
		// The appliance is saved before the sensor screen opens, so its grid lists it as the first
		// cell.
		IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor().getELectricAccessor().saveOrModifyElectric(e);
		IrElecDBAccessorFactory.closeIrElecDB();
		FxbSensorActivity sensor = d.open(FxbSensorActivity.class);
		GridView grid = (GridView) sensor.findViewById(R.id.gridView);
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.elec_item_layout).performClick();
		// The first click only downloads the protocol. Once its folder exists, a second click on
		// the same cell opens the remote.
		assertTrue(waitFor(() -> new File(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + "0" + protocol).isDirectory()));
		return DeviceScreens.opens(grid.getChildAt(0), R.id.elec_item_layout, screen);
	}

	@Test
	public void tvRemoteSendsTheKeysCode() throws Exception {
		// The up key must leave VOLUP's 5b as the last code, not POWER's 5a.
		TVControlActivity tv = remote("电视", "1000003", "{\"POWER\":\"5a\",\"VOLUP\":\"5b\"}", TVControlActivity.class);
		tv.findViewById(R.id.tv_up).performClick();
		assertTrue(waitFor(() -> sent("5b")));
	}

	/** A code that reads as "{" (0x7b) is kept as sent. */
	@Test
	public void tvRemoteVolumeUpOf7bIsKeptAsSent() throws Exception {
		TVControlActivity tv = remote("电视", "1000004", "{\"VOLUP\":\"7b\"}", TVControlActivity.class);
		tv.findViewById(R.id.tv_up).performClick();
		assertTrue(waitFor(() -> sent("7b")));
	}

	@Test
	public void airConditionerSendsItsWholeState() throws Exception {
		ACControlActivity ac = remote("空调", "1000007", new JSONObject().put("FAN.AUTO", "46").put("MODE.AUTO", "4d")
				.put("TEMP.18", "12").put("POWER.ON", "01").put("POWER.OFF", "00").put("KEY.POWER", "50").toString(),
				ACControlActivity.class);
		// AppCoreTests.showWords is given the power, fan-speed and mode buttons of the window
		// before any click.
		AppCoreTests.showWords(ac.getWindow().getDecorView(), R.id.btn_ac_power, R.id.btn_wind_silent, R.id.btn_wind_low,
				R.id.btn_wind_mid, R.id.btn_wind_high, R.id.mode_ac_cool, R.id.mode_ac_hot, R.id.mode_ac_wind,
				R.id.mode_ac_humidify, R.id.mode_ac_auto);
		// power on: the fan, mode, temperature and power states, then the key pressed
		ac.findViewById(R.id.btn_ac_power).performClick();
		// Traced from the codes above: FAN.AUTO 46, MODE.AUTO 4d, TEMP.18 12 and POWER.ON 01, then
		// KEY.POWER 50, together give 464d120150.
		assertTrue(waitFor(() -> sent("464d120150")));
	}

	/** The remote reopened at a saved 24 in COOL: a step down sends 23 with the TEMPDOWN key. */
	@Test
	public void airConditionerReopenedStepsDown() throws Exception {
		ACControlActivity ac = remote("空调", "1000008", new JSONObject().put("FAN.AUTO", "46").put("MODE.COOL", "43")
				.put("TEMP.24", "18").put("TEMP.23", "17").put("POWER.OFF", "00").put("KEY.TEMPUP", "55")
				.put("KEY.TEMPDOWN", "44").toString(), ACControlActivity.class);
		ac.findViewById(R.id.mode_ac_cool).performClick();
		// Selecting COOL sends FAN.AUTO 46, MODE.COOL 43, TEMP.24 18 and POWER.OFF 00, followed by
		// 55, the code stored under KEY.TEMPUP.
		assertTrue(waitFor(() -> sent("4643180055")));
		// Reopened from the same intent, the new screen starts from the state the first one left:
		// 24 in COOL.
		ACControlActivity again = Robolectric.buildActivity(ACControlActivity.class, ac.getIntent()).setup().get();
		again.findViewById(R.id.btn_ac_temp_down).performClick();
		// One step down gives 23: TEMP.23's 17 replaces 18, and KEY.TEMPDOWN's 44 ends the code,
		// giving 4643170044.
		assertTrue(waitFor(() -> sent("4643170044")));
	}
}
