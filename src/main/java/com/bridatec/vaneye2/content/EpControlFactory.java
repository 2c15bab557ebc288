/*
 * Maps an endpoint type number to class names read once from the epControlConfig.xml asset, then
 * builds or loads those classes by reflection. getEpBean returns a new CommEpCtrl instance, trying
 * an exact type match and then a four-digit category match. getEpControllerClass returns an
 * Activity class and uses the exact match only. Both fall back to CommEpCtrl or
 * CommonControlXActivity when no entry or class is found, and getInstance creates one shared
 * instance lazily.
 */
package com.bridatec.vaneye2.content;

import android.content.Context;
import android.text.TextUtils;

import com.bridatec.vaneye2.activity.common.CommonControlXActivity;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 端点Ui路由
 */
public class EpControlFactory {

	private static final String EP_CONTROL_CONFIG_PATH = "epControlConfig.xml";
	private static EpControlFactory mObj;
	private Context context;
	private List<EpController> controllerList = new ArrayList<EpController>();

	public static EpControlFactory getInstance(Context context) {
		if (mObj == null) {
			mObj = new EpControlFactory(context);
		}
		return mObj;
	}

	private EpControlFactory(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		InputStream in = null;

		try {
			SharedPreferencesUtils.getInstance(context)
					.getString("SERVER_URL");
			in = context.getAssets().open(EP_CONTROL_CONFIG_PATH);
			// If opening or parsing fails, the exception is printed and controllerList keeps its
			// empty initial list, so every lookup falls back to the defaults.
			controllerList = EpControlXml.getFromXml(in, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据端点类型获取相应的xml中的JAVAbeen
	 * 
	 * @param epType
	 *            如果是共享组类型 输入的epType只能为大类 如epType 10000为共享组
	 * @return 成功返回JAVA beenClass反射来的对象 如果epType没有相应的类，就会返回通用端点been
	 *         CommEpCtrl
	 */
	public CommEpCtrl getEpBean(int epType) {
		CommEpCtrl commEpBeen = null;
		String EPClsName = "";
		for (EpController controller : controllerList) {
			if (epType == controller.getEpType()) {
				EPClsName = controller.getEpBean();
				break;
			}
		}
		// 如果没有找到准确的匹配，按类型前四位查找
		if (TextUtils.isEmpty(EPClsName)) {
			for (EpController controller : controllerList) {
				// Falls back to the first four digits as a category, e.g. type 100012 looks up
				// 1000. A type with fewer than four digits skips this fallback.
				if ((epType + "").length() >= 4
						&& Integer.valueOf((epType + "").substring(0, 4)) == controller
						.getEpType()) {
					EPClsName = controller.getEpBean();
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(EPClsName)) {
			try {
				// The configured class needs a public no-argument constructor and must be a
				// CommEpCtrl. A missing class, a failed construction or a failed cast is caught,
				// and a plain CommEpCtrl is returned instead.
				commEpBeen = (CommEpCtrl) Class.forName(EPClsName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				commEpBeen = new CommEpCtrl();
			}
		} else {
			commEpBeen = new CommEpCtrl();
		}

		return commEpBeen;
	}

	/**
	 * 根据端点类型获取相应的xml中的JAVA activity类
	 * 
	 * @param epType
	 *            如果是共享组类型 输入的epType只能为大类 如epType 10000为共享组
	 * @return 成功返回JAVA activity Class如果类名不存在使用通用Activity
	 *         CommonControlXActivity
	 * */
	public Class<?> getEpControllerClass(int epType) {
		Class<?> aimClazz = null;
		String epController = "";
		for (EpController controller : controllerList) {
			// Only exact type matches count here, so a type such as 100012 that has only a 1000
			// entry gets CommonControlXActivity.
			if (epType == controller.getEpType()) {
				epController = controller.getEpControl();
				break;
			}
		}
		if (!TextUtils.isEmpty(epController)) {
			try {
				aimClazz = Class.forName(epController);
			} catch (Exception e) {
				e.printStackTrace();
				aimClazz = CommonControlXActivity.class;
			}
		} else {
			aimClazz = CommonControlXActivity.class;
		}
		return aimClazz;
	}

}
