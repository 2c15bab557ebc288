/*
 * Reads a data-point config document with an Android pull parser into a list of DpController
 * objects. The configs element creates the list, each eptype element starts a controller with its
 * type attribute, and each dpcontent element starts a DpItem filled from the text of its child
 * elements. Closing dpcontent appends the item to the current controller's list, and closing
 * eptype attaches that list and adds the controller.
 */
package com.bridatec.vaneye2.content;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DpControlXml {
	
	/**
	 * Tag names are compared case-sensitively with equals.
	 */
	private static final String TAG_Configs = "configs";
	private static final String TAG_EpType = "eptype";
	private static final String TAG_DpContent = "dpcontent";
	private static final String TAG_DpId = "dpid";
	private static final String TAG_ErrorName = "errorname";
	private static final String TAG_ErrorCode = "errorcode";
	private static final String TAG_ErrorCondition = "errorcondition";
	private static final String TAG_ErrorTip = "errortip";
	
	private DpControlXml() {
	}
	
	/**
	 * With a null encoding the parser detects the encoding itself; the result is null when no
	 * configs element appears.
	 */
	public static List<DpController> getFromXml(InputStream ins, String encoding) throws Exception{
		List<DpController> controllerList = null;
		DpController controller = null;
		List<DpController.DpItem> dpcontent = null;
		DpController.DpItem dpItem = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(ins, encoding);

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {

			switch (type) {
			case XmlPullParser.START_TAG:
				if (TAG_Configs.equals(parser.getName())) {
					controllerList = new ArrayList<DpController>();
				}else if (TAG_EpType.equals(parser.getName())) {
					controller = new DpController();
					// The type is taken only when the first attribute is named "type"; an eptype
					// with no attributes makes getAttributeName(0) throw
					// IndexOutOfBoundsException.
					String tag = parser.getAttributeName(0);
					if("type".equals(tag)){
						controller.setEpType(parser.getAttributeValue(0));
					}
					dpcontent = new ArrayList<DpController.DpItem>();
				}else if (TAG_DpContent.equals(parser.getName())) {
					dpItem = new DpController.DpItem();
				}else if (TAG_DpId.equals(parser.getName())) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which parser.next then moves past.
					String dpid = parser.nextText();
					dpItem.setDpid(dpid);
				}else if (TAG_ErrorName.equals(parser.getName())) {
					String errorname = parser.nextText();
					dpItem.setErrorname(errorname);
				}else if (TAG_ErrorCode.equals(parser.getName())) {
					String errorcode = parser.nextText();
					dpItem.setErrorcode(errorcode);
				}else if (TAG_ErrorCondition.equals(parser.getName())) {
					String errorcondition = parser.nextText();
					dpItem.setErrorcondition(errorcondition);
				}else if (TAG_ErrorTip.equals(parser.getName())) {
					String errortip = parser.nextText();
					dpItem.setErrortip(errortip);
				}
				break;

			case XmlPullParser.END_TAG:
				if (TAG_DpContent.equals(parser.getName())) {
					dpcontent.add(dpItem);
					dpItem = null;
				}else if (TAG_EpType.equals(parser.getName())) {
					controller.setDpcontent(dpcontent);
					controllerList.add(controller);
					controller = null;
				}
				break;
			}
			type = parser.next();
		}
		// For example, <configs><eptype
		// type="A"><dpcontent><dpid>3</dpid></dpcontent></eptype></configs> yields one controller
		// with epType "A" holding one item whose dpid is "3".
		return controllerList;
	}
	
	
}
