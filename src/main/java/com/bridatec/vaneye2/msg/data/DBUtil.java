/*
 * Stores and reads BMessage records in a local database through xUtils DbUtils. getInstance
 * creates one shared DbUtils from the first context it gets, and one DBUtil, so it must be called
 * before any other method. Save, paged query and per-phone clear each catch DbException and print
 * it, so a failure shows only as an unchanged list or a false return.
 */
package com.bridatec.vaneye2.msg.data;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.bridatec.vaneye2.msg.bean.BMessage;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 本地少量数据库（消息数据库）
 * 
 * 
 */

public class DBUtil {

	private static DbUtils db;

	public static final String ACTION_MESSAGE_NOTICE = "action-message-notice";

	public static final String HAS_NEW_MESSAGE = "HAS_NEW_MESSAGE";

	private static DBUtil instance;

	public static DBUtil getInstance(Context context) {

		// Created only once; contexts passed to later calls are not used.
		if (null == db) {
			db = DbUtils.create(context);
		}

		if (null == instance) {
			instance = new DBUtil();
		}

		return instance;
	}

	/**
	 * 
	 * 保存一条数据
	 * 
	 * @param message
	 * 
	 */
	public void saveData(BMessage message) {
		try {
			db.save(message);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 保存多条数据
	 * 
	 * @param messages
	 * 
	 */
	public void saveDatas(List<BMessage> messages) {
		try {
			db.saveAll(messages);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页加载数据
	 * 
	 * @param currIndex
	 *            页码
	 * @param step
	 *            页大小
	 * @param msgType
	 *            消息类型
	 * @param list
	 * @return 查询到的消息数据
	 * 
	 */
	public List<BMessage> queryDatas(int currIndex, int step, int msgType, List<BMessage> list) {
		try {
			// 利用DbUtils进行数据库的查询
			List<BMessage> result = db.findAll(Selector.from(BMessage.class).limit(step).where("msgType", "=", msgType).offset(currIndex * step).orderBy("id", true));
			// 因为我们查出来的消息是从大到小的，所以这里要倒过来一下
			currIndex++;
			if (result != null) {
				// The page is reversed to oldest first and put at the front of the list, so each
				// older page stacks above the rows already loaded.
				Collections.reverse(result);
				list.addAll(0, result);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 
	 * 清空当前用户消息
	 * 
	 * @param phone
	 * @return 是否删除成功
	 * 
	 */
	public boolean clearDatas(String phone) {
		boolean flag = false;
		try {

			// 根据当前用户手机号进行删除
			db.delete(BMessage.class, WhereBuilder.b("phone", "=", phone));

			// True whenever the delete did not throw, including when no row matched the phone.
			flag = true;

		} catch (DbException e) {
			e.printStackTrace();
		}

		return flag;
	}
}
