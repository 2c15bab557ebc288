/*
 * Static entry points for camera_table rows that wrap each operation in its own open, use and
 * close of the shared database. Each call runs CameraAccessorFactory.open, takes the accessor,
 * performs one accessor method, then runs close, so no handle stays open between calls. When the
 * accessor is null, writes do nothing and queries return their defaults.
 */
package com.bridatec.vaneye2.camera;

import android.content.Context;

import com.bridatec.vaneye2.content.HistroyData;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {

	/**
	 * 添加视频或者图片文件路径
	 * @param item
	 * @param context
	 */
	public static void insert(HistroyData item, Context context) {
		// Opening and closing on every call means the factory's static handle and accessor are
		// cleared after each method returns.
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			accessor.insert(item);
		}
		CameraAccessorFactory.close();
	}

	/**
	 * 删除视频或者图片文件路径
	 * @param item
	 * @param context
	 */
	public static void delete(HistroyData item, Context context) {
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			accessor.delete(item);
		}
		CameraAccessorFactory.close();
	}

	/*
	 * 删除设备连带的数据
	 */
	public static void delete_by_epid(String ep_id,Context context){
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			accessor.delete_by_epid(ep_id);
		}
		CameraAccessorFactory.close();
	}
	
	/**
	 * 更爱视频或者图片文件路径
	 * @param item
	 * @param context
	 */
	public static void update(HistroyData item, Context context) {
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			accessor.update(item);
		}
		CameraAccessorFactory.close();
	}

	/**
	 * 查询所有视频或者图片文件路径
	 * @param context
	 * @return
	 */
	public static List<HistroyData> queryAll(Context context) {
		// Starts as an empty list, so a missing accessor yields an empty result, not null.
		List<HistroyData> list = new ArrayList<HistroyData>();
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			list = accessor.queryAll();
		}
		CameraAccessorFactory.close();
		return list;
	}

	public static List<HistroyData> queryByEpId(Context context, String epId) {
		List<HistroyData> list = new ArrayList<HistroyData>();
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			// queryByEp can return null, which is passed back to the caller unchanged.
			list = accessor.queryByEp(epId);
		}
		CameraAccessorFactory.close();
		return list;
	}

	public static HistroyData query(HistroyData item, Context context) {
		// Null is returned when the accessor is missing or no row matches; otherwise the same item
		// object, filled from the database.
		HistroyData vi = null;
		CameraAccessorFactory.open(context);
		CameraAccessor accessor = CameraAccessorFactory.getVideoAccessor();
		if (null != accessor) {
			vi = accessor.queryByDpName(item);
		}
		CameraAccessorFactory.close();
		return vi;
	}

}
