/*
 * Static helpers: endpoint alias lookup, a fault score for devices, a check on how old a date is,
 * and push dates kept in SharedPreferences. get_score is the main path. It loads scoring rules
 * from the faults.txt asset, splits each error data point's value on commas, and asks get_dp_score
 * for the first matching rule for each part. It then adds every rule whose code equals a check
 * item's SOP remark, and returns the matched rules and their summed scores as a KLScore.
 */
package com.bridatec.vaneye2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.bridatec.datasdk.api.domain.DpContentInfo;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.linkageservice.widget.ServiceAlertPopupWindow;
import com.bridatec.vaneye2.score.CheckItemMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UtilCollection {

    /**
     * Compares epID with each endpoint's ID, ignoring case, and takes the first match. It returns
     * epID itself when nothing matches or the matched alias is empty.
     */
    public static String getEpAliasByID(Context aContext, String epID) {
        List<EPointFunction.EPSummaryWithAppId> summaryWithAppIds = EPointFunction.getInstance(aContext).getEPointList();
        EPointFunction.EPSummaryWithAppId epSelected = null;
        for (EPointFunction.EPSummaryWithAppId temp : summaryWithAppIds) {
            if (epID.toLowerCase().equals(temp.mSummary.getEpId().toLowerCase())) {
                epSelected = temp;
                break;
            }
        }
        
        String s;
        if (epSelected == null) {
            s = "";
        } else {
            s = epSelected.mSummary.getEpStatus().getAlias();
        }
        return TextUtils.isEmpty(s) ? epID : s;
    }
    
    /** Largest of the values, 0 for none. */
    public static double getMax(List<Double> values) {
        // Starting at 0 means a list of only negative values also yields 0. Null elements are
        // skipped.
        double max = 0;
        for (Double v : values) {
            if (v != null && v > max) {
                max = v;
            }
        }
        return max;
    }

    static ServiceAlertPopupWindow deviceLackAlertPopupWindow;
    
    public static void showAlertPopupWindow(Activity aContext, View bottom_layout, String epId) {
    }
    
    public static KLScore get_score(Context aContext, List<CommEpCtrl> listForView, List<CheckItemMessage> checkItemMessages) {
        KLScore result = null;
        float score = 0f;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = aContext.getAssets().open("faults.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Each FaultScore rule supplies the name, method, dp_value, code and score used below.
        List<FaultScore> faultScores = FastJsonTools.createJsonToListBean(sb.toString(), FaultScore.class);
        List<FaultScore> faultes = new ArrayList<FaultScore>();
        for (CommEpCtrl temp : listForView) {
            for (DpContentInfo aErrorInfo : temp.getSummary().getDperrorList()) {
                Map<String, Object> data = aErrorInfo.getData_value();
                Object value = null;
                try {
                    // Keeps only the value reached last in iteration, which for a one-entry map is
                    // its only value. Any exception, such as one from a null map, leaves value
                    // null, and the next step turns null into an empty string.
                    Iterator<Object> iterator = data.values().iterator();
                    while (iterator.hasNext()) {
                        value = iterator.next();
                    }
                } catch (Exception e) {
                }
                
                if (value == null) {
                    value = "";
                }
                
                // A value such as "3,5" yields "3" and "5", each scored on its own, so one data
                // point can add several rules.
                String[] value_array = value.toString().split(",");
                for (String aDPValue : value_array) {
                    FaultScore fault = get_dp_score(temp.getSummary().getEpType(), aErrorInfo.getDp_id(), aDPValue, faultScores);
                    if (fault != null) {
                        faultes.add(fault);
                        score = score + Float.valueOf(fault.getScore());
                    }
                }
                
            }
        }
        
        for (CheckItemMessage temp : checkItemMessages) {
            for (FaultScore faultScore : faultScores) {
                // Unlike data points, each check item adds every rule whose code equals its
                // remark, not only the first. getSopRemark must be non-null.
                if (temp.getSopRemark().equals(faultScore.getCode())) {
                    faultes.add(faultScore);
                    score = score + Float.valueOf(faultScore.getScore());
                }
            }
        }

        result = new KLScore();
        result.setFaultScores(faultes);
        result.setScore(score);
        return result;
    }
    
    /**
     * Returns the first rule in list order that matches the key typeId_dpId_value, or null. An
     * empty value matches nothing, and a rule whose method is not "=", "!=" or "<" never matches.
     * For type 7, data point 12 and value 3, the key is 7_12_3 and the prefix is 7_12.
     */
    private static FaultScore get_dp_score(int ep_type_id, String dp_id, Object dp_value, List<FaultScore> faultScores) {
        FaultScore temp = null;
        if (!TextUtils.isEmpty(dp_value.toString())) {
            for (FaultScore item : faultScores) {
                String method = item.getMethod();
                String name = new StringBuilder().append(ep_type_id).append("_").append(dp_id).append("_").append(dp_value).toString();
                String name_pre = new StringBuilder().append(ep_type_id).append("_").append(dp_id).toString();

                boolean flag = false;
                if ("=".equals(method)) {
                    flag = name.equals(item.getName());
                } else if ("!=".equals(method)) {
                    // With "!=", any rule for the same prefix whose name differs from the key
                    // matches, for example 7_12_4 when the key is 7_12_3.
                    if (name.equals(item.getName())) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else if ("<".equals(method)) {
                    int x = 0;
                    int y = 0;
                    try {
                        x = Integer.valueOf(dp_value.toString());
                        y = Integer.valueOf(item.getDp_value().toString());
                    } catch (NumberFormatException e) {
                        // Skips a rule when either the value or the rule's dp_value is not an
                        // integer, and goes on to the next rule.
                        continue;
                    }

                    // Evaluates to 1 when x equals y or x is less than y, so the test passes when
                    // x <= y. For example, x 3 with y 5 passes, and so does x 5 with y 5, but x 6
                    // with y 5 fails.
                    int flag_x_y = ((x - y == 0) ? 1 : 0) | ((x < y) ? 1 : 0);
                    flag = (flag_x_y == 1);
                }
                
                // A rule matches only if its name also contains the type_dp prefix. contains is a
                // substring test, so the prefix may also sit inside a longer name.
                if (flag && item.getName().contains(name_pre)) {
                    temp = item;
                    break;
                }
            }
        }
        return temp;
    }

    public static final String TIME = "time";
    /**
     * Returns true for a null or empty date. For any other date it parses the text as yyyy-MM-dd
     * and returns true when time_diff_day between that date and now exceeds 6, so a result of 7
     * gives true and 6 gives false. It returns false when parsing fails.
     */
    public static boolean isDeviceLack(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                long diff = ConstructTimeConditionUtil.time_diff_day(ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", date), new Date());
                return diff > 6;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Reads the value for key from the named private preferences file, or an empty string when the
     * key is absent.
     */
    public static String getPushDate(Context aContext, String name, String key) {
        String date = "";
        SharedPreferences sp = aContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        date = sp.getString(key, "");
        return date;
    }
    
    public static void putPushDate(Context aContext, String name, String key, String date) {
        SharedPreferences sp = aContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, date);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        editor.commit();
    }
    
	public static void show_time_log(Context aContext, TimeLog timeLog) {
	}
}
