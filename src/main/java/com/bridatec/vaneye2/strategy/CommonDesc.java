/*
 * Turns device data values into Chinese display labels, names each data point, and maps some
 * labels back to numbers. Each lookup is keyed by an endpoint type code (eptype) and a data point
 * id (dpid). getCmdDesc labels values and getDpDesc names data points over largely the same
 * eptype/dpid pairs. getCurtainValue, getShakeSensorValue and getFxbSensorValue reverse label sets
 * that getCmdDesc produces, and getMethod labels comparison operators. The only stored state is
 * the singleton reference, so the methods can be called in any order.
 */
package com.bridatec.vaneye2.strategy;

public class CommonDesc {
	/**
	 * Stays null until the first getInstance call creates the shared object.
	 */
	private static CommonDesc mInstance;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static CommonDesc getInstance(){
		if (mInstance == null){
			mInstance = new CommonDesc();
		}
		return mInstance;
	}

	/**
	 * Switches on eptype, then on dpid. result starts as the text of state, so an unmatched type,
	 * dpid or enum value returns the raw value, such as "true" or "42". Branches that cast to
	 * Boolean throw ClassCastException for a non-Boolean state. Numeric branches run
	 * Integer.parseInt on the text and throw NumberFormatException for input like "1.5" or "true".
	 */
	public String getCmdDesc(int eptype, Object state, int dpid) {// value解析
		String result = state + "";// 默认当成字符串处理的
		switch (eptype) {
		case 1006:
		case 10070000://一路能量计量
			// Only dpid 6 is an on/off switch here. Dpids 1-5, which getDpDesc names as voltage,
			// current, energy, power and power factor, pass through as text.
			if (dpid == 6) {
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else {
				result = state + "";
			}
			break;
		case 2007:
		case 10150000:// 智能感应式小夜灯
			// Polarity differs by dpid: for dpid 1, true means night mode, while for dpid 5, true
			// means the day state.
			if (dpid == 1) {
				if((Boolean)state)
					result = "夜晚模式";
				else
					result = "白天模式";
			} else if (dpid == 2 || dpid == 6) {
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if (dpid == 3 || dpid == 4) {
				result = state + "";
			} else if (dpid == 5) {
				if((Boolean)state)
					result = "白天状态";
				else
					result = "夜晚状态";
			}
			break;
		case 10000002:// 小台灯RGB
			if (dpid == 1) {
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if (dpid == 2) {
				// Only 0 (auto) and 1 (sleep) get labels; any other number keeps its raw text,
				// e.g. 2 gives "2".
				int a10000002 = Integer.parseInt(state + "");
				switch (a10000002) {
				case 0:
					result = "自动";
					break;
				case 1:
					result = "睡眠";
					break;
				}
			}
			break;
		case 10020000:// 多功能探测器
			// Parsed only for the dpids that have labels below; other dpids keep the raw
			// string.
			int a10020000 = (dpid == 3 || dpid == 4) ? Integer.parseInt(state + "") : 0;
			if (dpid == 3) {
				// Humidity bands: 30 or below is dry, 70 or above is humid, and anything between
				// is normal. For example, 30 gives dry, 31 gives normal and 70 gives humid. These
				// bounds match the numbers getFxbSensorValue returns for dpid 3.
				if (a10020000 <= 30)
					result = "干燥";
				else if (a10020000 >= 70)
					result = "潮湿";
				else
					result = "正常";
			} else if (dpid == 4) {
				// Air quality 1 to 4 runs from poor to excellent, and getFxbSensorValue dpid 4
				// reverses this mapping. Other numbers keep the raw text.
				if (a10020000 == 1)
					result = "差";
				else if (a10020000 == 2)
					result = "中";
				else if (a10020000 == 3)
					result = "好";
				else if (a10020000 == 4)
					result = "优";
			}
			break;
		case 10030000://四路开关
		case 10080000: //门磁
		case 10100001: //一路复合探测器
		case 10110001: //一路天然气泄漏探测器
		case 10130001:
			// Every dpid of these types is read as a Boolean on/off value.
			if((Boolean)state){
				result = "打开";
			}else{
				result = "关闭";
			}
			break;
		case 10040000:
		case 10060000://窗帘
		case 10060001://窗帘
		case 10060002://窗帘
			// Applies to any dpid: 0 is pause, 1 is fully open and 2 is fully closed, and
			// getCurtainValue maps these labels back. Other numbers keep the raw text.
			int curtain = Integer.parseInt(state + "");
			if (curtain == 0)
				result = "暂停";
			else if (curtain == 1)
				result = "全开";
			else if (curtain == 2)
				result = "全关";
			break;
		case 10050000:
			if (dpid == 1) {
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else {
				result = state + "";
			}
			break;
		case 10180000: //双键智能手拉器
			// For dpid 5 the label is "shake" whatever the state, so state is not read.
			if (dpid == 5) {
				result = "晃动";
			} else if (dpid == 1) {
				// Dpid 1 takes either type. Any Boolean, even false, gives "open"; a number gives
				// "closed" only for 0. For example, false gives 打开, "0" gives 关闭 and "3" gives 打开.
				if (state instanceof Boolean)
					result = "打开";
				else if (Integer.parseInt(state + "") == 0)
					result = "关闭";
				else
					result = "打开";
			} else {
				// The remaining dpids must be Booleans.
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			}
			break;
		case 11000000://音乐播放器
			if(dpid == 1){
				// Commands match exact strings only, so an unknown command keeps its raw text.
				// Other dpids, such as volume, also keep the raw value.
				String cmd = state + "";
				if(cmd.equals("pause/play")){
					result = "暂停/播放";
				} else if(cmd.equals("start")){
					result = "播放";
				} else if(cmd.equals("pause")){
					result = "暂停";
				} else if(cmd.equals("prev")){
					result = "前一首";
				} else if(cmd.equals("next")){
					result = "后一首";
				}
			}
			break;
		case 10030001:// 智能四路开关
			if((Boolean)state){
				result = "打开";
			}else{
				result = "关闭";
			}
			break;
		case 10090003:// 一路摄像头模块
		case 100900004:// 一路带拍照功能的摄像头
		case 100900005:// 一路带拍照和视频的摄像头
			// Any exception from the cast or unboxing, whether from a non-Boolean or a null state,
			// is caught. The stack trace is printed and the label falls back to "开" (on), so the
			// string "1" yields 开.
			try {
				boolean opcodec = (Boolean)state;
				if(opcodec){
					result = "开";
				}else{
					result = "关";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "开";
			}
			break;
		case 10110000:
			// Dpid 4 is inverted: true gives 关闭 and false gives 打开. Dpids 1 and 5 use normal
			// polarity. Any other dpid gives 打开 without reading state.
			if (dpid == 4) {
				if((Boolean)state)
					result = "关闭";
				else
					result = "打开";
			} else if (dpid == 1 || dpid == 5) {
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else {
				result = "打开";
			}
			break;
		case 100000036:
			if (dpid == 1){
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if(dpid == 4){
				// Only 0 and 5 get labels; other numbers keep the raw text. The two ifs cannot
				// both match, so they act like an else-if.
				int a = Integer.parseInt(state+"");
				if(a == 0)
					result = "夜间模式";
				if(a ==5)
					result = "自动模式";
			}
			break;
		case 100100003:// 空气质量检测器
			// Unlike most tables here, these switches have a default branch, so an out-of-range
			// number still gets a label. For example, mode 9 under dpid 2 gives the 24-hour
			// ventilation mode.
			if (dpid == 1) {//电源
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if (dpid == 2) {//模式选择
				int a100100003 = Integer.parseInt(state + "");
				switch (a100100003) {
				case 0:
					result = "24小时换气模式";
					break;
				case 1:
					result = "非24小时换气模式";
					break;
				case 2:
					result = "制冷模式";
					break;
				case 3:
					result = "制热模式";
					break;
				case 4:
					result = "除湿模式";
					break;
				case 5:
					result = "热干燥模式";
					break;
				case 6:
					result = "换气模式";
					break;
				case 7:
					result = "干衣模式";
					break;
				default : 
					result = "24小时换气模式";
					break;
			}
			} else if (dpid == 3) {
				int a100100003 = Integer.parseInt(state + "");//COB灯开关控制
				switch (a100100003) {
				case 0:
					result = "关闭";
					break;
				case 1:
					result = "暖白";
					break;
				case 2:
					result = "正白";
					break;
				default : 
					result = "关闭";
					break;
			}
			} else if (dpid == 4) {//房间照明灯控制
				if((Boolean)state){
					result = "打开";
				}else{
					result = "关闭";
				}
			} else if (dpid == 5) {//是否有人
				if((Boolean)state){
					result = "有人";
				}else{
					result = "无人";
				}
			} else if (dpid == 6) {//环境温度
				// The unit sign is appended to the raw value, so 25 becomes "25℃".
				result = state + "℃";
			} else if (dpid == 8) {//环境湿度
				result = state + "%";
			} else if (dpid == 9) {//空气质量
				int a100100003 = Integer.parseInt(state + "");
				switch (a100100003) {
				case 0:
					result = "优";
					break;
				case 1:
					result = "良";
					break;
				case 2:
					result = "中";
					break;
				case 3:
					result = "差";
					break;
				default : 
					result = "优";
					break;
			}
			} else if (dpid == 10) {//温度设置
				result = state + "℃";
			} else if (dpid == 11) {//制冷、制热模式出风速度
				int a100100003 = Integer.parseInt(state + "");
				switch (a100100003) {
				case 1:
					result = "低速";
					break;
				case 2:
					result = "中速";
					break;
				case 3:
					result = "高速";
					break;
				default : 
					result = "低速";
					break;
			}
			} else if (dpid == 12) {//制冷、制热模式出风口方向
				result = state + "°";
			} else if (dpid == 13) {//换气风速
				int a100100003 = Integer.parseInt(state + "");
				switch (a100100003) {
				case 0:
					result = "关闭";
					break;
				case 1:
					result = "低速";
					break;
				case 2:
					result = "中速";
					break;
				case 3:
					result = "高速";
					break;
				default : 
					result = "关闭";
					break;
			}
			} else if (dpid == 19) {//清洗告警
				// The cleaning alarm always shows empty text. Unlisted dpids such as 7 or 15 keep
				// the raw value.
				result = "";
			}
			break;
		case 100600002:// 智能电动窗帘
			if (dpid == 7) {
				// Only dpid 7 is decoded, and only values 0-4 get labels; everything else keeps
				// the raw text.
				int a = Integer.parseInt(state+"");
				switch (a) {
				case 0:
					result = "开启";
					break;
				case 1:
					result = "关闭";
					break;
				case 2:
					result = "停止";
					break;
				case 3:
					result = "上微调";
					break;
				case 4:
					result = "下微调";
					break;
				}

			}
			break;
		case 10070001:
		case 100700014: // 五路射灯一路OF一体
		case 100700003:// 一路能量计量
		case 100700017:
			if (dpid == 1) {
				if((Boolean)state){
					result = "打开";
				}else{
					result = "关闭";
				}
			} else {
				result = state + "";
			}
			break;
		case 101000001:
		case 111100027:
			if(dpid == 1){
				// Here 1 means over the limit. The two gas types below use the same 0/2 labels but
				// call 1 a leak.
				int mode = Integer.parseInt(state + "");
				switch (mode) {
				case 0:
					result = "正常";
					break;
				case 1:
					result = "超标";
					break;
				case 2:
					result = "严重";
					break;
				}
			} 
			break;
		case 101100001:
			if(dpid == 1){
				int mode = Integer.parseInt(state + "");
				switch (mode) {
				case 0:
					result = "正常";
					break;
				case 1:
					result = "泄漏";
					break;
				case 2:
					result = "严重";
					break;
				}
			}
			break;
		case 101100004:
			if(dpid == 1){
				int mode = Integer.parseInt(state + "");
				switch (mode) {
				case 0:
					result = "正常";
					break;
				case 1:
					result = "泄漏";
					break;
				case 2:
					result = "严重";
					break;
				}
			}
			break;
		case 110200012://智能浴霸
			if (dpid == 9) {
				// Only value 3 (heating) is labeled.
				int a = Integer.parseInt(state + "");
				switch (a) {
				case 3:
					result = "取暖";
					break;
				}

			}
			break;
		case 111100013: //热水器
		case 111100020:
			// The state text is empty for every dpid of these types.
			result = "";
			break;
		case 111100015://排气扇
			if(dpid == 2){
				int a11100001_11 = Integer.parseInt(state + "");
				switch (a11100001_11) {
				case 0:
					result = "停止";
					break;
				case 1:
					result = "弱档";
					break;
				case 2:
					result = "中档";
					break;
				case 3:
					result = "强档";
					break;
				case 4:
					result = "超劲吸";
					break;
				}
			}
			break;
		case 111100018:
			// Dpids 1, 6 and 8 show empty text; other dpids keep the raw value.
			if(dpid == 6){
				result = "";
			} else if(dpid == 1){
				result = "";
			} else if(dpid == 8){
				result = "";
			}
			break;
		case 112100002:
			// Every dpid is cast to Boolean.
			if((Boolean)state)
				result = "打开";
			else
				result = "关闭";
			break;
		case 111100022: //集成灶
			if(dpid == 1){
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if(dpid == 2){
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			} else if(dpid == 3){
				// Dpids 3, 4, 9 and 10 show empty text, while 1 and 2 are Boolean switches.
				result = "";
			}else if(dpid == 4){
				result = "";
			}else if(dpid == 9){
				result = "";
			}else if(dpid == 10){
				result = "";
			}
			break;
		case 111100010://智能马桶
			if(dpid == 7){
				// For lid control, 0 is fully open, 1 is fully closed and 2 is lid open. For dpid
				// 1 only 3 (nobody) and 5 (seated) get labels.
				int b11100001_11 = Integer.parseInt(state + "");
				switch (b11100001_11) {
				case 0:
					result = "全开";
					break;
				case 1:
					result = "全关";
					break;
				case 2:
					result = "盖开";
					break;
				}
			} else if(dpid == 1){
				int b11100001_11 = Integer.parseInt(state + "");
				switch (b11100001_11) {
				case 3:
					result = "无人";
					break;
				case 5:
					result = "有人落座";
					break;
				}
			}
			break;
		case 111100003://系列化窗帘
			if(dpid == 11){
				// Motion codes: 0 is stop, 1 is up and 2 is down.
				int c11100001_11 = Integer.parseInt(state + "");
				switch (c11100001_11) {
				case 0:
					result = "停止";
					break;
				case 1:
					result = "上行";
					break;
				case 2:
					result = "下行";
					break;
				}
			} else if(dpid == 7){
				if((Boolean)state)
					result = "打开";
				else
					result = "关闭";
			}
			break;
		default:
			result = state + "";// 如果是布尔值的生成字符串
			break;
		}
		return result;
	}

	/**
	 * Names the data point for an eptype/dpid pair. result starts empty, so an unknown pair
	 * returns "", unlike getCmdDesc, which falls back to the raw value. A few types end with a
	 * catch-all else that gives a generic name for any dpid.
	 */
	public String getDpDesc(int eptype, int dpid) {
		String result = "";
		switch (eptype) {
		case 10000002:// 小台灯
			if (dpid == 1) {
				result = "电源状态";
			} else if (dpid == 2) {
				result = "工作模式";
			}
			break;
		case 10020000:// 多功能探测器
			if (dpid == 1)
				result = "红外码";
			else if (dpid == 2)
				result = "温度";
			else if (dpid == 3)
				result = "湿度";
			else if (dpid == 4)
				result = "空气质量";
			break;
		case 1006:
		case 10070000://一路能量计量
			if (dpid == 1)
				result = "计量电压上报";
			else if (dpid == 2)
				result = "计量电流上报";
			else if (dpid == 3)
				result = "计量电能上报";
			else if (dpid == 4)
				result = "计量功率上报";
			else if (dpid == 5)
				result = "计量功率因素上报";
			else if (dpid == 6)
				result = "开关";
			break;
		case 10100001://一路复合探测器
			// Each test is an exact match, so the unordered dpid sequence has no effect on the
			// result.
			if (dpid == 1)
				result = "电量低报警";
			else if (dpid == 3)
				result = "烟雾报警";
			else if (dpid == 4)
				result = "拆除报警";
			else if (dpid == 2)
				result = "心跳状态";
			break;
		case 10110000:
			if (dpid == 1)
				result = "阀门开关";
			else if (dpid == 2)
				result = "自检";
			else if (dpid == 3)
				result = "状态检查";
			else if (dpid == 4)
				result = "报警";
			else if (dpid == 5)
				result = "故障上报";
			break;
		case 10110001://天然气探测器
			if (dpid == 1)
				result = "电量低报警";
			else if (dpid == 3)
				result = "燃气报警";
			else if (dpid == 4)
				result = "拆除报警";
			else if (dpid == 2)
				result = "心跳状态";
			break;
		case 10120000://甲醛探测器
			if (dpid == 1)
				result = "空气质量";
			break;
		case 10130001:
			if (dpid == 1)
				result = "电量低报警";
			else if (dpid == 3)
				result = "红外报警";
			else if (dpid == 4)
				result = "拆除报警";
			else if (dpid == 2)
				result = "心跳状态";
			break;
		case 10070001:
		case 100700003:// 一路能量计量
		case 100700014:// 五路射灯一路on一体
		case 100700017:
			if (dpid == 1)
				result = "开关";
			break;
		case 10030000:// 四路开关
		case 10030001:// 智能四路开关
			if (dpid == 1)
				result = "一路开关";
			else if (dpid == 2)
				result = "二路开关";
			else if (dpid == 3)
				result = "三路开关";
			else if (dpid == 4)
				result = "四路开关";
			break;
		case 10040000:
			// Every dpid except 2 gets the generic window-opener name, dpid 1 included.
			if (dpid == 1)
				result = "开窗器";
			else if (dpid == 2)
				result = "二路开窗器";
			else
				result = "开窗器";
			break;
		case 10050000:
			if (dpid == 1)
				result = "开关";
			else if (dpid == 2)
				result = "亮度";
			break;
		case 10060000:
		case 10060001:
		case 10060002:
			if (dpid == 1)
				result = "一路窗帘";
			else if (dpid == 2)
				result = "二路窗帘";
			else if (dpid == 3)
				result = "开合度";
			else
				result = "窗帘";
			break;
		case 10080000: //门磁
			// The door sensor gets the same name for every dpid.
			result = "门磁";
			break;
		case 10090003:// 一路摄像头模块
		case 100900004:// 一路带拍照功能的摄像头
		case 100900005:// 一路带拍照和视频的摄像头
			if (dpid == 8) {
				result = "移动侦测";
			} else if (dpid == 2) {
				result = "摄像";
			} else if (dpid == 4) {
				result = "拍照";
			}
			break;
		case 10090001://摄像头
		case 10090002://摄像头
			if (dpid == 2) {
				result = "摄像头录像";
			} else if (dpid == 4) {
				result = "摄像头拍照";
			}
			break;
		case 2007:
		case 10150000:// 智能感应式小夜灯
			if (dpid == 1)
				result = "工作模式";
			else if (dpid == 2)
				result = "电源开关";
			else if (dpid == 3)
				result = "灵敏度调节";
			else if (dpid == 4)
				result = "继电器延时时间";
			else if (dpid == 5)
				result = "day";
			else if (dpid == 6)
				result = "红外报警状态";
			break;
		case 10180000://双键智能手拉器
			if (dpid == 1)
				result = "移动";
			else if (dpid == 2)
				result = "打开";
			else if (dpid == 3)
				result = "双击";
			else if (dpid == 4)
				result = "电量";
			else if (dpid == 5)
				result = "晃动";
			break;
		case 11000000://音乐播放器
			if (dpid == 1)
				result = "播放状态";
			else if (dpid == 2)
				result = "音量";
			else 
				result = "音乐播放器";
			break;
		case 100100003:// 空气质量检测器
			if (dpid == 1) {//电源
				result = "待机模式";
			} else if (dpid == 2) {//模式选择
				result = "工作模式";
			} else if (dpid == 3) {//COB灯开关控制
				result = "氛围灯";
			} else if (dpid == 4) {//房间照明灯控制
				result = "房间照明灯";
			} else if (dpid == 5) {//是否有人
				result = "是否有人";
			} else if (dpid == 6) {//环境温度
				result = "环境温度";
			} else if (dpid == 8) {//环境湿度
				result = "环境湿度";
			} else if (dpid == 9) {//空气质量
				result = "空气质量";
			} else if (dpid == 10) {//温度设置
				result = "温度设置";
			} else if (dpid == 11) {//制冷、制热模式出风风速
				result = "制冷、制热模式出风风速";
			} else if (dpid == 12) {//制冷、制热模式出风口方向
				result = "制冷、制热模式出风口方向";
			} else if (dpid == 13) {//换气风速
				result = "换气风速";
			} else if (dpid == 15) {//风机转数清零
				result = "风机转数清零";
			} else if (dpid == 18) {//设备状态查询
				result = "设备状态查询";
			} else if (dpid == 19) {//清洗告警
				result = "清洗告警";
			}
			break;
		case 110500001:
			if (dpid == 1) {
				result = "甲醛";//甲醛
			} else if (dpid == 2) {
				result = "温度";//温度
			} else if (dpid == 3) {
				result = "湿度";//湿度
			} else if (dpid == 4) {
				result = "PM2.5";//PM2.5
			}
			break;
		case 100600002:// 智能电动窗帘
			if (dpid == 7) {
				result = "窗帘";
			}
			break;
		case 101100001:
			if (dpid == 6) {
				result = "关闭燃气阀";
			} else if (dpid == 1) {
				result = "燃气探测";
			} else if (dpid == 9) {
				result = "紧急呼叫";
			}
			break;
		case 101100004:
			if (dpid == 5) {
				result = "关闭燃气阀";
			} else if (dpid == 1) {
				result = "燃气探测";
			} else if (dpid == 8) {
				result = "紧急呼叫";
			}
			break;
		case 101000001:
		case 111100027:
			if (dpid == 6) {
				result = "关闭燃气阀";
			} else if (dpid == 1) {
				result = "一氧化碳探测";
			} else if (dpid == 9) {
				result = "紧急呼叫";
			}
			break;
		case 110200012://智能浴霸
			if (dpid == 9) {
				result = "模式";
			}
			break;
		case 111100010://智能马桶
			if(dpid == 7){
				result = "座盖控制";
			} else if(dpid == 1){
				result = "模式";
			}
			break;
		case 111100003://系列化窗帘
			// These are two separate ifs, but a dpid can match only one, so they behave as an
			// else-if.
			if (dpid == 7) {
				result = "开关";
			}
			if (dpid == 11) {
				result = "窗帘";
			}
			break;
		case 111100018:
			if(dpid == 6){
				result = "出现故障";
			} else if(dpid == 1){
				result = "关闭壁挂炉";
			} else if(dpid == 8){
				result = "关闭壁挂炉";
			}
			break;
		case 111100013:
		case 111100020: //热水器
			if(dpid == 1){
				result = "热水器关闭";
			} else if(dpid == 7){
				result = "热水器故障";
			} else if(dpid == 8){
				result = "热水器关闭";
			}
			break;
		case 111100015://排气扇
			if(dpid == 2){
				result = "工作模式";
			}
			break;
		case 112100002:
			if(dpid == 1){
				result = "回家模式";
			} else if(dpid == 3){
				result = "观影模式";
			}else if(dpid == 5){
				result = " 卫浴模式";
			} 
			break;
		case 111100022: //集成灶
			// This case has no break and runs into default, which only breaks, so the chosen label
			// is kept.
			if(dpid == 1){
				result = "左炉开关";
			} else if(dpid == 2){
				result = "右炉开关";
			} else if(dpid == 3){
				result = "关闭左炉";
			}else if(dpid == 4){
				result = "关闭右炉";
			} else if(dpid == 9){
				result = "左炉残火故障";
			}else if(dpid == 10){
				result = "右炉残火故障";
			}
		default:
			break;
		}
		return result;
	}

	/**
	 * Reverses the curtain labels: pause or stop gives 0, full open or open gives 1, and close or
	 * full close gives 2. An unrecognized label also gives 0, the same as pause. A null al throws
	 * NullPointerException.
	 */
	public int getCurtainValue(String al) {
		int al_int = 0;

		if (al.equals("暂停") || al.equals("停止")) {
			al_int = 0;
		} else if (al.equals("全开") || al.equals("打开")) {
			al_int = 1;
		} else if (al.equals("关闭") || al.equals("全关")) {
			al_int = 2;
		}
		return al_int;
	}

	/**
	 * Closed gives 0 and open gives 1; any other label also gives 0.
	 */
	public int getShakeSensorValue(String al) {
		int al_int = 0;

		if (al.equals("关闭")) {
			al_int = 0;
		} else if (al.equals("打开")) {
			al_int = 1;
		}
		return al_int;
	}

	/**
	 * Turns a humidity or air-quality label plus an operator back into a threshold. ms is
	 * converted by string concatenation, so null becomes "null" and takes the non-"=" branches.
	 * For humidity, "=" picks a value inside the band (dry 15, humid 85, normal 50); otherwise the
	 * band edge is used. For example, ("正常", 3, "<") gives 30 and ("正常", 3, ">") gives 70.
	 */
	public int getFxbSensorValue(String al, int dpid, Object ms) {
		int al_int = 0;
		String method = ms + "";
		if (dpid == 3) {
			if (al.equals("干燥")) {
				if (method.equals("=")) {
					al_int = 15;
				} else
					al_int = 30;
			} else if (al.equals("潮湿")) {
				if (method.equals("=")) {
					al_int = 85;
				} else
					al_int = 70;
			} else if (al.equals("正常")) {
				if (method.equals("="))
					al_int = 50;
				else if (method.equals(">"))
					al_int = 70;
				else
					al_int = 30;
			}
		} else if (dpid == 4) {
			// Mirrors getCmdDesc type 10020000 dpid 4. Unknown labels and other dpids return 0.
			if (al.equals("优")) {
				al_int = 4;
			} else if (al.equals("好")) {
				al_int = 3;
			} else if (al.equals("中")) {
				al_int = 2;
			} else if (al.equals("差")) {
				al_int = 1;
			}
		}
		return al_int;
	}

	/**
	 * "<" gives less than and ">" gives greater than; any other input, "=" included, returns an
	 * empty string.
	 */
	public String getMethod(String me) {
		String al_int = "";

		if (me.equals("<")) {
			al_int = "小于";
		} else if (me.equals(">")) {
			al_int = "大于";
		}
		return al_int;
	}

}
