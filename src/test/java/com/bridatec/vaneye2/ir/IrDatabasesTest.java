/*
 * Tests the two IR databases through their factories: the scan database of types, brands,
 * type-brand pairs, protocols and models, and the database of appliances saved per controller
 * endpoint. scanDb() opens the scan database through its factory, then writes fixture rows through
 * a separate helper connection. close() shuts both factory databases after each test, so the next
 * test opens them anew.
 */
package com.bridatec.vaneye2.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IR scan database (appliance types, brands, models and their protocol files) and the saved
 * appliances of an IR controller.
 */
@RunWith(RobolectricTestRunner.class)
public class IrDatabasesTest {

	/**
	 * Writable connection from IrScanDBHelper, set by scanDb(). row() inserts through it, so
	 * scanDb() must set it first.
	 */
	private SQLiteDatabase db;

	@After
	public void close() {
		IrScanDBAccessorFactory.closeIrScanDB();
		IrElecDBAccessorFactory.closeIrElecDB();
	}

	/**
	 * kv alternates column name and value: ("typeid", 3, "brandid", 5) fills two columns. Every
	 * value is stored as its String.valueOf text, and an odd count runs past the end of the array.
	 * Returns insert's new row id, or -1 if the insert failed.
	 */
	private long row(String table, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return db.insert(table, null, v);
	}

	private IrScanAccessor scanDb() {
		IrScanDBAccessorFactory.openIrScanDB(RuntimeEnvironment.getApplication());
		// The accessor is taken right after the factory opens. The fixture rows are written
		// afterwards and are still found by its queries.
		IrScanAccessor scan = IrScanDBAccessorFactory.getBridaTecIrScanDBAccessor().getIrScanAccessor();
		db = new IrScanDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		long tv = row("types", "type_value", "电视");
		long projector = row("types", "type_value", "投影仪");
		long brand = row("brand", "brand_value", "海信");
		// Two type-brand rows link the one brand to both types. Both protocols hang off the TV
		// pair only.
		long tvBrand = row("type_brand", "typeid", tv, "brandid", brand);
		row("type_brand", "typeid", projector, "brandid", brand);
		long p1 = row("protocols", "protocols_uri", "0100001", "typebrandid", tvBrand);
		long p2 = row("protocols", "protocols_uri", "0100002", "typebrandid", tvBrand);
		// LED42 sits on both p1 and p2 and LED55 only on p2; the lookups below rely on this split.
		row("models", "model_value", "LED42", "typebrand_id", tvBrand, "protocolid", p1);
		row("models", "model_value", "LED42", "typebrand_id", tvBrand, "protocolid", p2);
		row("models", "model_value", "LED55", "typebrand_id", tvBrand, "protocolid", p2);
		return scan;
	}

	@Test
	public void scanLookups() {
		IrScanAccessor scan = scanDb();
		// only TV, set-top box and air conditioner are offered
		assertEquals(Arrays.asList("电视"), scan.queryAllTypes());
		assertEquals(Arrays.asList("海信"), scan.queryBrandByType("电视"));
		// a model on two protocols is listed once
		assertEquals(Arrays.asList("LED42", "LED55"), scan.queryModels("电视", "海信"));
		assertEquals("0100002", scan.queryProtocolUri("电视", "海信", "LED55"));
		// A name containing a single quote matches no model and yields null rather than an
		// exception.
		assertNull(scan.queryProtocolUri("电视", "海信", "O'Brien"));
	}

	@Test
	public void protocolIdKnownOrAdded() {
		IrScanAccessor scan = scanDb();
		// known is an existing protocol's id. The unknown uri is inserted for the pair, so its id
		// is higher, and asking again returns that same id instead of adding a duplicate.
		int known = scan.getProtocolId("电视", "海信", "0100001");
		int added = scan.getProtocolId("电视", "海信", "0100009");
		assertTrue(known > 0 && added > known);
		assertEquals(added, scan.getProtocolId("电视", "海信", "0100009"));
		assertTrue(scan.queryProtocolUris("电视", "海信").contains("0100009"));
		// no type-brand pair for an unknown brand: nothing to attach it to
		assertEquals(0, scan.getProtocolId("电视", "无名", "0100010"));
		// A missing type-brand pair is reported as -1 here, while getProtocolId above reports it
		// as 0.
		assertEquals(-1, scan.getType_Brand_Id("电视", "无名"));
	}

	@Test
	public void savedAppliances() {
		IrElecDBAccessorFactory.openIrElecDB(RuntimeEnvironment.getApplication());
		ELectricAccessor elec = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor().getELectricAccessor();
		IrElectric tv = new IrElectric();
		tv.setName("客厅电视");
		tv.setType("电视");
		tv.setBrand("海信");
		tv.setProtocol("0100001");
		tv.setEpid("ir1");
		// The save returns the new row's id, cast to int so it can be compared with getId() later.
		int id = (int) elec.saveOrModifyElectric(tv);
		tv.setType("空调");
		tv.setEpid("ir2");
		// The final count of two shows that this call adds a second row, an air conditioner on
		// ir2, rather than changing the first.
		elec.saveOrModifyElectric(tv);
		// With the first id set, the save rewrites that row, making it again a TV on ir1, now with
		// the new name.
		tv.setId(id);
		tv.setName("卧室电视");
		tv.setType("电视");
		tv.setEpid("ir1");
		elec.saveOrModifyElectric(tv);
		assertEquals("卧室电视", elec.queryElectricById(id).getName());
		assertEquals(1, elec.queryElectricByEpId("ir1").size());
		assertEquals(2, elec.queryAllElectric().size());
		elec.deleteElectricByEpId("ir2");
		assertEquals(0, elec.queryElectricByType("空调").size());
		// An empty ep id matches no saved appliance, so the remaining TV is kept.
		elec.deleteElectricByEpId("");
		assertEquals(1, elec.queryAllElectric().size());
	}
}
