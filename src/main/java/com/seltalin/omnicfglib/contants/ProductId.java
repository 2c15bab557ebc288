/*
 * Keeps the known product ids and looks up image and name resources for a vendor/product pair.
 * Both lookups build the same resource name and differ only in the resource type. The lookups
 * return -1 only when an exception is thrown, so callers must also handle 0.
 */
package com.seltalin.omnicfglib.contants;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Func:    对产品的pid进行维护
 */
public class ProductId {

    private static final int PRODUCT_TV = 0x0001;
    private static final int PRODUCT_CAMERA = 0xFFFF;

    /**
     * Returns the live list, so a caller that changes it changes the result of isHavePid.
     */
    private static ArrayList<Integer> listProductId = new ArrayList<Integer>() {{
        add(PRODUCT_TV);
        add(PRODUCT_CAMERA);
    }};

    public static ArrayList<Integer> getListProductId() {
        return listProductId;
    }

    public static boolean isHavePid(int pid) {
        // The int is boxed, so contains compares by value.
        return listProductId.contains(pid);
    }

    /**
     * Func:    通过对应厂商PID的名字获取对应厂商PID显示的图片&名字资源ID
     */
    public static int getImageId(int vendorId, int productId, Activity activity) {

        int imageId = -1;

        try {
            // For vendorId 0x1 and productId 0xFFFF the name is "vid_0001_pid_ffff". A value above
            // 0xFFFF gives more than four hex digits.
            imageId = getResId(String.format("vid_%04x_pid_%04x", vendorId, productId), "mipmap", activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageId;
    }

    public static int getNameId(int vendorId, int productId, Activity activity) {

        int nameId = -1;

        try {
            nameId = getResId(String.format("vid_%04x_pid_%04x", vendorId, productId), "string", activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nameId;
    }

    public static int getResId(String resName, String resType, Activity activity) {

        int resId = -1;

        try {
            // Android's getIdentifier returns 0 when no resource matches, so a missing resource
            // gives 0 rather than -1.
            resId = activity.getResources().getIdentifier(resName, resType, activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

}
