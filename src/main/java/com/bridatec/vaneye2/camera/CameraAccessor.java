/*
 * Reads and writes rows of camera_table as HistroyData objects through a database handle supplied
 * by the caller. A row is identified by the epid, dpid and dpname triple for delete, update and
 * single lookup, and by epid alone for the per-device query and delete. Write methods are
 * synchronized on the accessor instance; the read methods are not. Every loaded item gets state 1
 * and a fresh DPHistroyData holding the row's dpname and date.
 */
package com.bridatec.vaneye2.camera;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.content.HistroyData;

import java.util.ArrayList;
import java.util.List;

public class CameraAccessor implements CameraConstants {
	/**
	 * Opened and closed by CameraAccessorFactory; this class never closes it.
	 */
	private SQLiteDatabase db;

	public CameraAccessor(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 添加数据
	 * 
	 * @param item
	 */
	public synchronized void insert(HistroyData item) {
		// The insert is committed because setTransactionSuccessful runs before endTransaction.
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(CAMERA_EPID, item.getEpId());
		cv.put(CAMERA_DPID, item.getDpId());
		// item.getData() must be non-null here, and again in delete, update and queryByDpName.
		cv.put(CAMERA_DPNAME, item.getData().getName());
		cv.put(CAMERA_DATE, item.getData().getDataTime());
		// Null or empty record time and thumbnail paths are left out, so an inserted row keeps
		// NULL in those columns.
		if (!TextUtils.isEmpty(item.getRecordTime())) {
			cv.put(RECORD_DATE, item.getRecordTime());
		}
		if (!TextUtils.isEmpty(item.getThumbPath())) {
			cv.put(CAMERA_THUMBNAIL, item.getThumbPath());
		}
		cv.put(CAMERA_FILE_PATH, item.getFilePath());
		db.insert(CAMERA_TABLE, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 删除数据
	 * 
	 * @param item
	 */
	public synchronized void delete(HistroyData item) {
		// Deletes every row that matches all three keys, so duplicate rows go together. dpId is
		// bound as its string form.
		db.delete(
				CAMERA_TABLE,
				CAMERA_EPID + " =? AND " + CAMERA_DPID + " =? AND "
						+ CAMERA_DPNAME + " =? ",  new String[] { item.getEpId(),
						String.valueOf(item.getDpId()), item.getData().getName() });
	}

	/**
	 * 升级数据
	 * 
	 * @param item
	 */
	public synchronized void update(HistroyData item) {
		ContentValues cv = new ContentValues();
		cv.put(CAMERA_EPID, item.getEpId());
		cv.put(CAMERA_DPID, item.getDpId());
		cv.put(CAMERA_DPNAME, item.getData().getName());
		cv.put(CAMERA_DATE, item.getData().getDataTime());
		// Leaving these out of an update keeps the stored values; an empty record time or
		// thumbnail never clears an existing one.
		if (!TextUtils.isEmpty(item.getRecordTime())) {
			cv.put(RECORD_DATE, item.getRecordTime());
		}
		if (!TextUtils.isEmpty(item.getThumbPath())) {
			cv.put(CAMERA_THUMBNAIL, item.getThumbPath());
		}
		cv.put(CAMERA_FILE_PATH, item.getFilePath());
		// The key columns are rewritten with the same values they were matched on, so only date,
		// optional fields and file path really change.
		db.update(
				CAMERA_TABLE,
				cv,
				CAMERA_EPID + " =? AND " + CAMERA_DPID + " =? AND "
						+ CAMERA_DPNAME + " =? ", new String[] { item.getEpId(),
						String.valueOf(item.getDpId()), item.getData().getName() });
	}

	/**
	 * 查询全部数据
	 * 
	 * @return
	 */
	public List<HistroyData> queryAll() {
		List<HistroyData> list = new ArrayList<HistroyData>();
		// Sorts by the date column as VARCHAR text, so order is lexicographic; e.g. "9" sorts
		// before "10" in descending order.
		Cursor cs = db.rawQuery("SELECT * FROM " + CAMERA_TABLE
				+ " ORDER BY date DESC", null);
		while (cs.moveToNext()) {
			HistroyData item = new HistroyData();
			DPHistroyData data = new DPHistroyData();
			data.setName(cs.getString(cs.getColumnIndex(CAMERA_DPNAME)));
			data.setDataTime(cs.getString(cs.getColumnIndex(CAMERA_DATE)));
			// getColumnIndex returns -1 for a column absent from the result, so the optional
			// fields are copied only when present.
			if(cs.getColumnIndex(RECORD_DATE)>=0){
				item.setRecordTime(cs.getString(cs.getColumnIndex(RECORD_DATE)));
			}
			if(cs.getColumnIndex(CAMERA_THUMBNAIL)>=0){
				item.setThumbPath(cs.getString(cs.getColumnIndex(CAMERA_THUMBNAIL)));
			}
			item.setData(data);
			item.setState(1);
			item.setEpId(cs.getString(cs.getColumnIndex(CAMERA_EPID)));
			item.setDpId(cs.getInt(cs.getColumnIndex(CAMERA_DPID)));
			item.setFilePath(cs.getString(cs.getColumnIndex(CAMERA_FILE_PATH)));
			list.add(item);
		}
		cs.close();
		return list;
	}

	/**
	 * 查询
	 * 
	 * @return
	 */
	public List<HistroyData> queryByEp(String epId) {
		// If the cursor throws IllegalStateException, the method returns null instead of a list.
		try {
			List<HistroyData> list = new ArrayList<HistroyData>();
			String where = CAMERA_EPID + " =? ";
			String[] whereValue = { epId };
			String orderBy = CAMERA_DATE + " DESC";
			Cursor cs = db.query(CAMERA_TABLE, null, where,
					whereValue, null, null, orderBy);
			while (cs.moveToNext()) {
				HistroyData item = new HistroyData();
				DPHistroyData data = new DPHistroyData();
				data.setName(cs.getString(cs.getColumnIndex(CAMERA_DPNAME)));
				data.setDataTime(cs.getString(cs.getColumnIndex(CAMERA_DATE)));
				if(cs.getColumnIndex(RECORD_DATE)>=0){
					item.setRecordTime(cs.getString(cs.getColumnIndex(RECORD_DATE)));
				}
				if(cs.getColumnIndex(CAMERA_THUMBNAIL)>=0){
					item.setThumbPath(cs.getString(cs.getColumnIndex(CAMERA_THUMBNAIL)));
				}
				item.setData(data);
				item.setState(1);
				item.setEpId(cs.getString(cs.getColumnIndex(CAMERA_EPID)));
				item.setDpId(cs.getInt(cs.getColumnIndex(CAMERA_DPID)));
				item.setFilePath(cs.getString(cs.getColumnIndex(CAMERA_FILE_PATH)));
				list.add(item);
			}
			cs.close();
			return list;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/**
	 * Fills the passed item in place from the newest matching row and returns that same instance.
	 * On no match it returns null and leaves the item unchanged.
	 */
	public HistroyData queryByDpName(HistroyData item) {
		HistroyData result = item;
		String where = CAMERA_EPID + " =? AND " + CAMERA_DPID + " =? AND "
				+ CAMERA_DPNAME + " =? ";
		String[] whereValue = { item.getEpId(),
				String.valueOf(item.getDpId()), item.getData().getName() };
		String orderBy = CAMERA_DATE + " DESC";
		Cursor cs = db.query(CAMERA_TABLE, null, where, whereValue,
				null, null, orderBy);
		if (cs.getCount() > 0) {
			// With date DESC ordering, the first row is the match with the greatest date string.
			cs.moveToFirst();
			DPHistroyData data = new DPHistroyData();
			data.setName(cs.getString(cs.getColumnIndex(CAMERA_DPNAME)));
			data.setDataTime(cs.getString(cs.getColumnIndex(CAMERA_DATE)));
			if(cs.getColumnIndex(RECORD_DATE)>=0){
				item.setRecordTime(cs.getString(cs.getColumnIndex(RECORD_DATE)));
			}
			if(cs.getColumnIndex(CAMERA_THUMBNAIL)>=0){
				item.setThumbPath(cs.getString(cs.getColumnIndex(CAMERA_THUMBNAIL)));
			}
			item.setData(data);
			item.setState(1);
			item.setEpId(cs.getString(cs.getColumnIndex(CAMERA_EPID)));
			item.setDpId(cs.getInt(cs.getColumnIndex(CAMERA_DPID)));
			item.setFilePath(cs.getString(cs.getColumnIndex(CAMERA_FILE_PATH)));
			// The cursor is closed on both branches.
			cs.close();
		} else {
			cs.close();
			result = null;
		}
		return result;
	}

	/**
	 * 删除设备连带视频
	 * @param ep_id
	 */
	public synchronized void delete_by_epid(String ep_id) {
		// Removes all rows for the device, whatever their dpid or dpname.
		db.delete(CAMERA_TABLE, CAMERA_EPID + " =?", new String[] { ep_id });
	}

}
