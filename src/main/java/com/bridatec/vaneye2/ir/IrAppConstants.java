/*
 * Gathers the string constants the IR code shares: key and setting names such as POWER, MODE and
 * FAN, temperature and fan-speed values, labels whose values are Chinese text, database and
 * archive file names, and file-system paths. Most fields are compile-time constants. The paths
 * from PROTOCOL_ELEC_FULL_DIR onward depend on the external storage root, so they are computed
 * once, in declaration order, when the class is initialized. Several constants share one value, so
 * code that compares strings cannot tell which constant a value came from.
 */
package com.bridatec.vaneye2.ir;

import android.os.Environment;

import java.io.File;

public class IrAppConstants {
    public static final String DESC_CMD = "cmd";
    /**
     * Also used as a directory name in PROTOCOL_ELCE_SCAN_PROTOCOL_DIR, so changing this value
     * moves that directory as well.
     */
    public static final String PROTOCOL = "protocol"; 
    
    public static final String OK = "OK";
    
    public static final String ROBOT = "机器人";
    public static final String ROBOT_CLEAN = "CLEAN"; // 启动清扫
    
    /**
     * The values of AC, TV and STB are the same three literals IrScanAccessor.queryAllTypes keeps,
     * but that method compares against its own copies, so editing either side alone makes them
     * drift apart.
     */
    public static final String AC = "空调";
    /**
     * Same value as KEY, so equals cannot distinguish the two.
     */
    public static final String AC_KEY = "KEY";
    public static final String AC_NONE = "NONE"; // 无该项
    public static final String AC_WITHOUT = "WITHOUT"; // 无该功能
    public static final String AC_TEMP = "TEMP"; // 设置摄氏度数
    public static final String AC_STATIC_TEMP = "STATICTEMP"; // 定温兼容
    public static final String AC_VARIABLE_TEMP = "VARIABLETEMP"; // 变温兼容
    public static final String AC_MAX_TEMP = "MAXTEMP"; // 最大摄氏度数
    public static final String AC_MIN_TEMP = "MINTEMP"; // 最小摄氏度数
    
    public static final String AC_KEY_POWER = "POWER"; // 开关机
    public static final String AC_KEY_MODE = "MODE"; // 设置模式
    public static final String AC_MODE_COOL = "COOL"; // 冷却模式
    public static final String AC_MODE_HEAT = "HEAT"; // 加热模式
    public static final String AC_MODE_DEH = "DEH"; // 除湿模式
    public static final String AC_MODE_AIRNESS = "AIRNESS"; // 送风模式
    public static final String AC_MODE_AUTO = "AUTO"; // 自动模式
    
    public static final String AC_KEY_FAN = "FAN"; // 调解风速
    public static final String AC_STATIC_FAN = "STATICFAN"; // 定风兼容
    public static final String AC_VARIABLE_FAN = "VARIABLEFAN"; // 变风兼容
    /**
     * AC_KEY_FAN and AC_FAN both hold FAN. Likewise AC_KEY_MODE and MODE, AC_KEY_POWER and POWER,
     * AC_MODE_AUTO and AC_FAN_AUTO, and TV_FF/TV_FB and DPF_FF/DPF_FB share values. A string
     * switch that lists both of a pair as case labels fails to compile with a duplicate label.
     */
    public static final String AC_FAN = "FAN"; // 空调风速
    public static final String AC_FAN_HIGH = "HIGH"; // 高风速
    public static final String AC_FAN_MEDIUM = "MEDIUM"; // 中风速
    public static final String AC_FAN_LOW = "LOW"; // 低风速
    public static final String AC_FAN_AUTO = "AUTO"; // 自动风速
    
    public static final String AC_KEY_TEMPUP = "TEMPUP"; // 升温
    public static final String AC_KEY_TEMPDOWN = "TEMPDOWN"; // 降温
    
    public static final String KEY = "KEY";
    public static final String POWER = "POWER"; // 开关机
    public static final String VOLUP = "VOLUP"; // 音量加
    public static final String VOLDOWN = "VOLDOWN"; // 音量减
    public static final String UP = "UP";
    public static final String DOWN = "DOWN";
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    public static final String CHUP = "CHUP"; // 频道加
    public static final String CHDOWN = "CHDOWN"; // 频道减
    public static final String BACK = "BACK";
    public static final String HOME = "HOME";
    public static final String MENU = "MENU";
    public static final String AUDIO = "AUDIO"; // 声音
    public static final String VIDEO = "VIDEO"; // 画面
    public static final String STB = "机顶盒"; // 机顶盒
    /**
     * TV_TV is the ASCII text TV, while TV holds a Chinese label, so the two never compare equal.
     */
    public static final String TV_TV = "TV"; // 电视
    public static final String DVD = "DVD"; // DVD
    
    public static final String TV = "电视";
    public static final String TV_NEXT = "NEXT"; 
    public static final String TV_PREV = "PREV"; 
    public static final String TV_10PLUS = "10PLUS";
    public static final String TV_1_10 = "1_10";
    public static final String TV_NET = "NET";
    public static final String TV_FF = "FF";
    public static final String TV_FB = "FB";
    public static final String TV_SEARCH = "SEARCH";
    
    public static final String TV_AV = "AV";
    public static final String TV_CAPTION = "CAPTION";
    public static final String TV_PLAY_PAUSE = "PLAY_PAUSE";
    public static final String TV_REPART = "REPART";
    public static final String TV_SLOW = "SLOW";
    public static final String TV_INFO = "INFO";
    public static final String MUTE = "MUTE";
    public static final String TV_A_B = "A_B";
    public static final String TV_SC = "SC";
    public static final String TV_SCALE = "SCALE";
    public static final String TV_LIKE = "LIKE";
    public static final String TV_D_EMP = "D_EMP";
    
    public static final String TV_SIGNAL = "SIGNAL"; // 信号源
    public static final String TV_IN_OUT = "IN_OUT"; // 输入输出
    public static final String TV_TV_AV = "TV_AV"; // 电视&AV
    public static final String TV_ZOOM = "ZOOM"; // 缩放
    public static final String TV_SCREEN = "SCREEN"; // 荧幕
    
    public static final String MODE = "MODE"; // 模式
    public static final String CAMERA = "摄像头";
    public static final String SETTING = "SETTING"; // 设置
    public static final String DPF = "电子相框";
    public static final String DPF_FF = "FF"; // 快进
    public static final String DPF_FB = "FB"; // 后退
    public static final String DPF_ROTATE = "ROTATE"; // 翻转
    public static final String DPF_ZOOMUP = "ZOOMUP"; // 放大
    public static final String DPF_ZOOMDOWN = "ZOOMDOWN"; // 缩小
    public static final String CH = "CH"; // 频道
    
    public static final String AIRPURIFIER = "空气净化器";
    public static final String PROJECTOR = "投影仪";
    
    public static final String EF = "电扇";
    public static final String SENSOR = "传感器";
    public static final String CURTAIN = "电动窗帘";
    
    public static final String HDPLAYER = "高清播放机";
    public static final String MOTOROLA = "摩托罗拉";
    public static final String HUAWEI = "华为";
    public static final String HISENSE = "海信";
    public static final String CHANGHONG = "长虹";
    public static final String PANASONIC = "松下";
    public static final String FEIYUE = "飞越";
    public static final String GREE = "格力";
    public static final String STOP = "STOP";
    public static final String OPTION = "OPTION";
    
    public static final String MUSIC_PLAYER = "音乐播放器";
    public static final String SWITCH = "智能开关";
    public static final String POWER_ON = "ON";
    public static final String POWER_OFF = "OFF";
    
    public static final String IMAGE = "IMAGE"; // 跳转至设置图片界面
    public static final String PAUSE = "PAUSE"; // 情景模式暂停执行
    public static final String TOUCH_SWITCH = "触摸开关";
    
    public static final String EXIT = "EXIT";
    
    /**
     * Equal to the file name IrElecDBHelper passes to SQLiteOpenHelper, which keeps its own
     * private copy rather than reading this one.
     */
    public static final String IR_ELCE_DATABASE_NAME = "irElectrical.db";
    /**
     * PROTOCOL_ELCE_SCAN_DATABASE places this file name inside the scan_protocol directory.
     */
    public static final String IR_SCAN_DATABASE_NAME = "bridatec.db";
    public static final String IR_SCAN_PROTOCOL_ZIP_NAME = "scan_protocol.zip";
    /**
     * Reads the external storage root on each call, but it is only called while initializing
     * PROTOCOL_ELEC_FULL_DIR, so a later change of storage root is not reflected in any path here.
     */
    private static String getRootDir()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }
    /**
     * Relative to the external storage root, e.g.
     * "Android/data/com.bridatec.vaneye2/files/IRProtocol/" on a '/' separator platform.
     */
    public static final String PROTOCOL_ELCE_FILENAME_DIR = "Android" + File.separator + "data" + File.separator + "com.bridatec.vaneye2" + File.separator + "files" + File.separator + "IRProtocol" + File.separator;
    /**
     * Built as root + separator + relative dir, e.g. "/storage/emulated/0" gives
     * "/storage/emulated/0/Android/data/com.bridatec.vaneye2/files/IRProtocol/". It ends with a
     * separator, so file names are appended directly.
     */
    public static final String PROTOCOL_ELEC_FULL_DIR = getRootDir() + File.separator + PROTOCOL_ELCE_FILENAME_DIR;
    /**
     * With the example root above this is .../IRProtocol/scan_protocol.zip, a sibling of the
     * scan_protocol directory rather than a file inside it.
     */
    public static final String PROTOCOL_SCAN_ZIP_FILE = PROTOCOL_ELEC_FULL_DIR + IR_SCAN_PROTOCOL_ZIP_NAME;
    
    /**
     * With the same root this is .../IRProtocol/scan_protocol/, again ending with a separator.
     */
    public static final String PROTOCOL_ELCE_SCAN_FILENAME_DIR = PROTOCOL_ELEC_FULL_DIR + "scan_protocol" + File.separator;
    /**
     * Nested one level below the scan directory and named after PROTOCOL:
     * .../scan_protocol/protocol/.
     */
    public static final String PROTOCOL_ELCE_SCAN_PROTOCOL_DIR = PROTOCOL_ELCE_SCAN_FILENAME_DIR + PROTOCOL + File.separator;
    /**
     * Full path of the scan database file: .../scan_protocol/bridatec.db.
     */
    public static final String PROTOCOL_ELCE_SCAN_DATABASE = PROTOCOL_ELCE_SCAN_FILENAME_DIR + IR_SCAN_DATABASE_NAME;
    
    /**
     * Sibling of the scan directory: .../IRProtocol/elec_protocol/.
     */
    public static final String PROTOCOL_ELEC_PROTOCOL_DIR = PROTOCOL_ELEC_FULL_DIR + "elec_protocol" + File.separator;
    
    /**
     * Holds elecid without a hyphen, unlike EXTRA_ELEC_ID's elec-id, so the two keys are not
     * interchangeable.
     */
    public static final String ELECID = "elecid";
    
    public static final String EXTRA_SCANER_RESULT_PROTOCOL = "scaner-protocol";
    
    /**
     * Each value is elec- plus the field, so lookups must use these exact strings.
     */
    public static final String EXTRA_ELEC_ID = "elec-id";
    public static final String EXTRA_ELE_NAME = "elec-name";
    public static final String EXTRA_ELEC_TYPE = "elec-type";
    public static final String EXTRA_ELEC_BRAND = "elec-brand";
    public static final String EXTRA_ELEC_MODEL = "elec-model";
}
