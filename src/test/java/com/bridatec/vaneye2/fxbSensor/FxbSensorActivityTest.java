/*
 * Two Robolectric tests of the IR sensor screen, opened through DeviceScreens. The first reports a
 * temperature and a humidity, checks both labels, and lowers the humidity to move the label into
 * the other band. It then waits for the scan database file to exist and walks the appliance chain:
 * type grid, brand grid, model list. Each screen is built by hand from the Intent the previous one
 * started. The second writes seven appliances for the endpoint straight into the IR database,
 * closes it, and only then opens the screen to count the page dots.
 */
package com.bridatec.vaneye2.fxbSensor;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.ir.IRBrandSelectActivity;
import com.bridatec.vaneye2.ir.IRModelSelectActivity;
import com.bridatec.vaneye2.ir.IRTypeSelectActivity;
import com.bridatec.vaneye2.ir.IrAppConstants;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxbSensorActivityTest {

	/**
	 * The IR sensor shows the room's temperature and its humidity band (above 70 damp, below 30
	 * dry); adding an appliance lists the types, brands and models of the scan database.
	 */
	@Test
	public void climateShownAndApplianceAdd() throws Exception {
		DeviceScreens d = new DeviceScreens(10020000, DeviceScreens.dps(1, 2, 3, 4));
		d.report(2, "{\"temp\":25}");
		d.report(3, "{\"humidty\":80}");
		FxbSensorActivity screen = d.open(FxbSensorActivity.class);
		TextView temp = (TextView) screen.findViewById(R.id.fxb_sensor_temperature);
		TextView humidity = (TextView) screen.findViewById(R.id.fxb_sensor_humidity);
		assertTrue(waitFor(() -> "25".equals(temp.getText().toString()) && "潮湿".equals(humidity.getText().toString())));
		// 20 is below the lower band edge of 30, so the humidity label must switch from the damp
		// text to the dry text.
		d.report(3, "{\"humidty\":20}");
		assertTrue(waitFor(() -> "干燥".equals(humidity.getText().toString())));
		// the scan package the app carries is unpacked for the appliance lists
		assertTrue(waitFor(() -> new File(IrAppConstants.PROTOCOL_ELCE_SCAN_DATABASE).exists()));
		IRTypeSelectActivity types = DeviceScreens.opens(screen, R.id.sensor_bottom_btn, IRTypeSelectActivity.class);
		GridView typeGrid = (GridView) types.findViewById(R.id.ir_gridView);
		assertEquals(3, typeGrid.getAdapter().getCount());
		// populateItems makes the grid create its child views, so getChildAt(0) is not null when
		// the first cell is clicked.
		shadowOf(typeGrid).populateItems();
		typeGrid.performItemClick(typeGrid.getChildAt(0), 0, 0);
		// Robolectric only records the Intent the click started; its extra names the chosen type,
		// and it is then used to build the brand screen.
		Intent brands = shadowOf(types).getNextStartedActivity();
		assertEquals("电视", brands.getStringExtra("elec-type"));
		IRBrandSelectActivity brandScreen = Robolectric.buildActivity(IRBrandSelectActivity.class, brands).setup().get();
		assertEquals("共有2种品牌", ((TextView) brandScreen.findViewById(R.id.ir_brand_count)).getText().toString());
		GridView brandGrid = (GridView) brandScreen.findViewById(R.id.gridView);
		shadowOf(brandGrid).populateItems();
		// Each brand cell holds its own brand_select_rv view, so the tap is looked up inside the
		// first cell rather than in the whole window.
		IRModelSelectActivity models = DeviceScreens.opens(brandGrid.getChildAt(0), R.id.brand_select_rv, IRModelSelectActivity.class);
		assertEquals(2, ((ListView) models.findViewById(R.id.modeList)).getAdapter().getCount());
	}

	/** Seven appliances of the sensor take two pages of six, and the pager shows a dot for each page. */
	@Test
	public void appliancesPastOnePageGetAPageDotEach() throws Exception {
		DeviceScreens d = new DeviceScreens(10020000, DeviceScreens.dps(1, 2, 3, 4));
		// The database is opened for these writes and closed before the screen is built, so the
		// rows are already stored when the screen reads them.
		IrElecDBAccessorFactory.openIrElecDB(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 7; i++) {
			IrElectric e = new IrElectric();
			e.setName("电视" + i);
			e.setType("电视");
			e.setBrand("格力");
			e.setProtocol("1000003");
			// Each appliance carries this endpoint's epId, which ties it to the sensor being
			// opened.
			e.setEpid(d.epId);
			IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor().getELectricAccessor().saveOrModifyElectric(e);
		}
		IrElecDBAccessorFactory.closeIrElecDB();
		FxbSensorActivity screen = d.open(FxbSensorActivity.class);
		// Seven appliances at six per page make ceil(7 / 6) = 2 pages, so the dot layout must hold
		// exactly two children.
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.dot)).getChildCount());
	}
}
