/*
 * Reads and writes rows of elec_table through an SQLiteDatabase supplied by the caller, mapping
 * each row to an IrElectric with the same seven fields. The three list queries differ only in
 * their WHERE clause and return an empty list when nothing matches; the lookup by ID returns null
 * instead. Writes use replace, and deletes go by device ID or by controller ID. The write methods
 * are synchronized on the accessor instance. The constructor is protected, so instances are
 * created from this package or from subclasses.
 */
package com.bridatec.vaneye2.ir;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ELectricAccessor implements ApplicationDBConstants {

	/**
	 * This class never opens or closes the database; its lifetime belongs to whoever passes it in.
	 */
	private final SQLiteDatabase db;

	protected ELectricAccessor(SQLiteDatabase db) {
		this.db = db;
	}

	// =================查询============================

	/**
	 * 查询所有设备
	 * 
	 * @return
	 */
	public List<IrElectric> queryAllElectric() {
		List<IrElectric> list = new ArrayList<IrElectric>();
		// distinct is true and a null column list selects every column, with no filter or
		// ordering, so rows come back in SQLite's order.
		Cursor c = this.db.query(true, ELEC_TABLE, null, null, null, null,
				null, null, null);
		// moveToFirst is false on an empty cursor, so the loop is skipped and an empty list is
		// returned.
		if (c.moveToFirst()) {
			do {
				IrElectric electric = new IrElectric();
				// Columns are looked up by name, so the order of columns in the table does not
				// matter.
				electric.setId(c.getInt(c.getColumnIndex(ELEC_ID)));
				electric.setName(c.getString(c.getColumnIndex(ELEC_NAME)));
				electric.setType(c.getString(c.getColumnIndex(ELEC_TYPE)));
				electric.setBrand(c.getString(c.getColumnIndex(ELEC_BRAND)));
				electric.setModel(c.getString(c.getColumnIndex(ELEC_MODEL)));
				electric.setProtocol(c
						.getString(c.getColumnIndex(ELEC_PROTOCOL)));
				electric.setEpid(c.getString(c.getColumnIndex(ELEC_EPID)));

				list.add(electric);
			} while (c.moveToNext());
		}

		c.close();
		return list;
	}
	
	/**
	 * 按类型查询设备
	 * @param type     类型
	 * @return
	 */
	public List<IrElectric> queryElectricByType(String type) {
		List<IrElectric> list = new ArrayList<IrElectric>();

		String where = ELEC_TYPE + " = ?";
		// The type is passed as a bind argument rather than concatenated into the WHERE clause.
		Cursor c = db.query(true, ELEC_TABLE, null, where,
				new String[] { type }, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				IrElectric electric = new IrElectric();
				electric.setId(c.getInt(c.getColumnIndex(ELEC_ID)));
				electric.setName(c.getString(c.getColumnIndex(ELEC_NAME)));
				electric.setType(c.getString(c.getColumnIndex(ELEC_TYPE)));
				electric.setBrand(c.getString(c.getColumnIndex(ELEC_BRAND)));
				electric.setModel(c.getString(c.getColumnIndex(ELEC_MODEL)));
				electric.setProtocol(c
						.getString(c.getColumnIndex(ELEC_PROTOCOL)));
				electric.setEpid(c.getString(c.getColumnIndex(ELEC_EPID)));

				list.add(electric);
			} while (c.moveToNext());
		}

		c.close();
		return list;
	}
	
	/**
	 * 按控制器ID查询设备
	 * 
	 * @return
	 */
	public List<IrElectric> queryElectricByEpId(String epId) {
		List<IrElectric> list = new ArrayList<IrElectric>();
		
		String where = ELEC_EPID + " = ?";
		// Same mapping as queryAllElectric, restricted to rows whose epid equals epId.
		Cursor c = this.db.query(true, ELEC_TABLE, null, where, new String[]{
				epId}, null,
				null, null, null);
		if (c.moveToFirst()) {
			do {
				IrElectric electric = new IrElectric();
				electric.setId(c.getInt(c.getColumnIndex(ELEC_ID)));
				electric.setName(c.getString(c.getColumnIndex(ELEC_NAME)));
				electric.setType(c.getString(c.getColumnIndex(ELEC_TYPE)));
				electric.setBrand(c.getString(c.getColumnIndex(ELEC_BRAND)));
				electric.setModel(c.getString(c.getColumnIndex(ELEC_MODEL)));
				electric.setProtocol(c
						.getString(c.getColumnIndex(ELEC_PROTOCOL)));
				electric.setEpid(c.getString(c.getColumnIndex(ELEC_EPID)));

				list.add(electric);
			} while (c.moveToNext());
		}

		c.close();
		return list;
	}

	/**
	 * 按ID查询设备
	 * 
	 * @param electId
	 * @return
	 */
	public IrElectric queryElectricById(int electId) {
		IrElectric electric = null;

		String where = ELEC_ID + " = ?";
		// The integer ID is converted to text for the bind argument; only the first matching row
		// is read.
		Cursor c = db.query(true, ELEC_TABLE, null, where,
				new String[] { String.valueOf(electId) }, null, null, null,
				null);
		if (c.moveToFirst()) {
			electric = new IrElectric();
			electric.setId(c.getInt(c.getColumnIndex(ELEC_ID)));
			electric.setName(c.getString(c.getColumnIndex(ELEC_NAME)));
			electric.setType(c.getString(c.getColumnIndex(ELEC_TYPE)));
			electric.setBrand(c.getString(c.getColumnIndex(ELEC_BRAND)));
			electric.setModel(c.getString(c.getColumnIndex(ELEC_MODEL)));
			electric.setProtocol(c.getString(c.getColumnIndex(ELEC_PROTOCOL)));
			electric.setEpid(c.getString(c.getColumnIndex(ELEC_EPID)));

		}

		c.close();
		// Null means no row has that id.
		return electric;
	}

	/**
	 * 保存或者修改
	 * 
	 * @param electric
	 * @return
	 */
	public synchronized long saveOrModifyElectric(IrElectric electric) {
		ContentValues initialValues = new ContentValues();
		
		// When the ID is 0 or negative the id column is left out, so the row is written without an
		// explicit id. With a positive ID, replace removes any existing row that conflicts on a
		// unique column, such as id if the table defines it unique, before inserting.
		if(electric.getId() > 0){
			initialValues.put(ELEC_ID, electric.getId());
		}
		initialValues.put(ELEC_NAME, electric.getName());
		initialValues.put(ELEC_TYPE, electric.getType());
		initialValues.put(ELEC_BRAND, electric.getBrand());
		initialValues.put(ELEC_MODEL, electric.getModel());
		initialValues.put(ELEC_PROTOCOL, electric.getProtocol());
		initialValues.put(ELEC_EPID, electric.getEpid());
		
		// SQLiteDatabase.replace returns the new row ID, or -1 on error.
		return db.replace(ELEC_TABLE, null, initialValues);
	}
	
	/**
	 * 通过ID删除设备
	 * 
	 * @param electId
	 */
	public synchronized void deleteElectricByElecId(int electId) {
		// IDs of 0 or below are ignored.
		if (electId > 0) {
			this.db.delete(ELEC_TABLE, ELEC_ID + "=?",
					new String[] { String.valueOf(electId) });
		}
	}
	
	/**
	 * 通过控制器ID删除设备
	 * 
	 * @param epId
	 */
	public synchronized void deleteElectricByEpId(String epId) {
		// A null or empty epId deletes nothing. Exceptions are printed, not thrown; in that case
		// endTransaction rolls back, because setTransactionSuccessful was never reached.
		if (!TextUtils.isEmpty(epId)) {
			try {
				db.beginTransaction();
				this.db.delete(ELEC_TABLE, ELEC_EPID + "=?",
						new String[] { epId });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
}
