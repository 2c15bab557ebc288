package com.bridatec.datasdk.utils.push;

import android.text.TextUtils;
import android.util.Base64;

import com.bridatec.datasdk.bean.PointInfo;
import com.bridatec.datasdk.bean.push.VanePushMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataJsonParser {

	/**
	 * Returns null for empty input, "{}" or malformed JSON; otherwise the message is filled
	 * according to "type".
	 */
	public static VanePushMsg pushDataParseToVanePushMsg(final String jsonStr){
		
		if(TextUtils.isEmpty(jsonStr)||jsonStr.equals("{}")){
			return null;
		}
		VanePushMsg pushMsg = null;
		try {
			pushMsg = new VanePushMsg();
			JSONObject obj = new JSONObject(jsonStr);
			//type 
			int type = obj.optInt("type");	
			pushMsg.setType(type);	
			
			if(6==type){/*type为6时随心豆类型*/
				// The Base64 payload is itself JSON; an empty or missing data string decodes to
				// empty text and the JSONObject constructor then throws, giving null.
				String data = obj.optString("data");
				data = new String(Base64.decode("" + data, Base64.DEFAULT));
				obj = new JSONObject(data);			
				int bonusPoint = obj.optInt("bonusPoint");
				String bonusType = obj.optString("bonusType");
				PointInfo pointInfo = new PointInfo();
				pointInfo.setBonusPoint(""+bonusPoint);/* type为6时随心豆数据*/
				pointInfo.setBonusType(bonusType);
				pushMsg.setData(pointInfo);
				// Type 6 returns early, so its message has no ep id or dp id.
				return pushMsg;
			}

			//message
			if(1==type||0==type){
				String next = obj.optString("command");
				if(!TextUtils.isEmpty(next)){
					byte[] decode = Base64.decode(next, Base64.DEFAULT);
					String str = new String(decode);
					pushMsg.setMessage(str);
				}
			}else if(4==type){
				String next = obj.optString("command");
			if(!TextUtils.isEmpty(next)){
				pushMsg.setMessage(new String(Base64.decode(next, Base64.DEFAULT)));
			}else{
				// For type 4 without a command, "index" is stored instead of a message.
				next = obj.optString("index");
				pushMsg.setIndex(next);
			}
			}else{
				String next = obj.optString("message");
				pushMsg.setMessage(next);
			}
			
			
			//ep id and dp id
			String next = obj.optString("path");
			// A missing path gives "", so the ep id is "" and the dp id is "-1".
			String[] epIdDpId = next.split("/");
			
			pushMsg.setEpId(epIdDpId[0]);
			// "-1" marks a path with no dp part, e.g. "ep1" or "ep1/".
			if(epIdDpId.length==1||TextUtils.isEmpty(epIdDpId[1])){
				pushMsg.setDpId(String.valueOf(-1));
			}else{
				pushMsg.setDpId(epIdDpId[1]);
			}
			// For longer paths the last two segments win, e.g. "a/ep1/dp2" gives ep "ep1" and dp
			// "dp2".
			if(epIdDpId.length>2){
				pushMsg.setDpId(epIdDpId[epIdDpId.length-1]);
				pushMsg.setEpId(epIdDpId[epIdDpId.length-2]);
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return pushMsg;
	}
	
	
}
