/*
 * Parses the endpoint control XML with Android's pull parser into a list of EpController entries.
 * A configs element starts the list, and each config element starts a new entry that is appended
 * at its end tag. The eptype, epbean and controller elements inside a config fill that entry's
 * fields.
 */
package com.bridatec.vaneye2.content;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 端点控制xml
 */
public class EpControlXml {

	private final static String TAG_CONFIGS = "configs";
	private final static String TAG_CONFIG = "config";

	private final static String TAG_EPTYPE = "eptype";
	private final static String TAG_EPBEAN = "epbean";
	private final static String TAG_CONTROLLER = "controller";

	private EpControlXml() {
	}

	/**
	 * 解析端点控制xml
	 * 
	 * @param ins
	 * @param encoding
	 * @return 解析到的端点控制列表
	 * @throws Exception
	 */
	public static List<EpController> getFromXml(InputStream ins, String encoding)
			throws Exception {

		List<EpController> controllerList = null;
		EpController EpControllerTemp = null;

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(ins, encoding);

		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (TAG_CONFIGS.equals(pullParser.getName())) {
					// 初始化列表
					controllerList = new ArrayList<EpController>();
				} else if (TAG_CONFIG.equals(pullParser.getName())) {
					// 初始化Bean
					EpControllerTemp = new EpController();
				} else if (null != EpControllerTemp) {
					// These child tags are read only while a config element is open and are
					// ignored outside one. nextText consumes the element's text, and a non-numeric
					// eptype throws NumberFormatException out of getFromXml.
					if (TAG_EPTYPE.equals(pullParser.getName())) {
						EpControllerTemp.setEpType(Integer.valueOf(pullParser
								.nextText()));
					} else if (TAG_EPBEAN.equals(pullParser.getName())) {
						EpControllerTemp.setEpBean(pullParser.nextText());
					}else if (TAG_CONTROLLER.equals(pullParser.getName())) {
						EpControllerTemp.setEpControl(pullParser.nextText());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// 如果遇到结束标签
				if (TAG_CONFIG.equals(pullParser.getName())) {
					controllerList.add(EpControllerTemp);
					EpControllerTemp = null;
				} else if (TAG_CONFIGS.equals(pullParser.getName())) {

				}
				break;
			}
			event = pullParser.next();
		}
		return controllerList;
	}
}
