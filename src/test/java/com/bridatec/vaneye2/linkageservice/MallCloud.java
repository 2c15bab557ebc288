/*
 * Gives the mall tests a working account and goods on the StandIns cloud, plus a polling wait.
 * signIn runs the SMS login in three calls: it asks for a code, reads that code back from the
 * cloud's "standin/code" endpoint, and exchanges it for a token that it stores in AccountSP. The
 * sellGood overloads all end in the three-argument form. That form records one goods JSON with two
 * SKUs of a "period" spec, and its id is derived from the same counter that signIn uses. await
 * drives the main looper between checks, because the screens' answers arrive through posted
 * callbacks.
 */
package com.bridatec.vaneye2.linkageservice;

import static org.junit.Assert.fail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.sp.AccountSP;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper for the mall screens: a signed-in user of the cloud stand-in, goods put on sale
 * there, and a wait that lets the main looper run until the screens have their answers.
 */
public final class MallCloud {

    /**
     * One counter for both mobile numbers and goods ids, seeded from the clock so each JVM starts
     * at a different value; incrementAndGet gives every call in a run a distinct number.
     */
    private static final AtomicInteger seq = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private MallCloud() {
    }

    /** Signs a new user in by SMS code and keeps the token where the screens read it. */
    public static String signIn(Context context) throws IOException {
        // The counter is zero-padded to eight digits: a value of 42 gives "13900000042", an
        // 11-digit number.
        String mobile = "139" + String.format("%08d", seq.incrementAndGet());
        StandIns.post("user/get_mobile_checknum", "{\"user_mobile_num\":\"" + mobile + "\"}");
        // The code request above must come first, since this call reads the code that request
        // produced for the same mobile.
        String code = JSON.parseObject(StandIns.post("standin/code?to=" + mobile, "{}")).getString("code");
        String token = JSON.parseObject(StandIns.post("user/quick_login",
                "{\"user_mobile_num\":\"" + mobile + "\",\"user_mobile_checknum\":\"" + code + "\"}")).getString("user_token");
        // The token is stored before returning, so screens built afterwards find the user already
        // signed in.
        AccountSP.getInstance(context).putToken(token);
        return token;
    }

    /**
     * Puts a linkage service on sale: one spec "period" with the values y1 (one year, 9.90, stock
     * 5) and y2 (two years, 18.00, stock 2). It is found by searching its name. Returns its id.
     */
    public static String sellGood(String name) throws IOException {
        return sellGood(name, "9.90");
    }

    /** The same with y1 at this price ("0.00": a free service). */
    public static String sellGood(String name, String y1Price) throws IOException {
        return sellGood(name, y1Price, "0");
    }

    /** The same with this isFree ("1": a paid service, which its detail sends to 确认订单). */
    public static String sellGood(String name, String y1Price, String isFree) throws IOException {
        // Goods ids look like "g43", and the SKU ids below extend them to "g43s1" and "g43s2", so
        // every sale gets fresh ids.
        String id = "g" + seq.incrementAndGet();
        // The y1 SKU takes the caller's price with stock 5; the y2 SKU is fixed at 18.00 with
        // stock 2.
        String skus = "[" + sku(id + "s1", y1Price, 5, "y1", "一年") + "," + sku(id + "s2", "18.00", 2, "y2", "两年") + "]";
        // The total "inventory" of 7 is the sum of the two SKU stocks, 5 + 2. The name is also
        // written into "searchStr", which is how a search by name finds the goods.
        String good = "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"goodsName\":\"" + name + "\",\"type\":12,\"goodsType\":\"2\","
                + "\"searchStr\":\"" + name + "\",\"isFree\":\"" + isFree + "\",\"isBonus\":0,\"currentPrice\":\"9.90\",\"originalPrice\":\"19.90\",\"price\":\"9.90\",\"sales\":\"0\","
                + "\"inventory\":7,\"smallPic\":{\"url\":\"\"},\"detailPic\":[],\"slidingPic\":[],\"serviceType\":\"1\",\"chargeUnit\":\"天\",\"times\":30,"
                + "\"sku\":" + skus + ","
                + "\"skuShow\":[{\"name\":\"period\",\"caption\":\"时长\",\"value\":[{\"name\":\"y1\",\"value\":{\"caption\":\"一年\"}},"
                + "{\"name\":\"y2\",\"value\":{\"caption\":\"两年\"}}]}]}";
        // Recorded under kind "goods". The id is returned so tests can find or open this exact
        // item.
        StandIns.post("standin/record?kind=goods", good);
        return id;
    }

    private static String sku(String id, String price, int inventory, String value, String caption) {
        return "{\"id\":\"" + id + "\",\"price\":\"" + price + "\",\"primePrice\":\"19.90\",\"inventory\":" + inventory
                + ",\"skuDetail\":[{\"name\":\"period\",\"value\":\"" + caption + "\",\"caption\":\"" + value + "\",\"sku_type\":\"0\"}]}";
    }

    /** Runs the main looper until the condition holds, or fails after a minute. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is one minute from now; the condition is still checked at least once even
        // if the clock has already passed it.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Each round first runs the pending main-looper work, so callbacks posted by the
            // screens land before the condition is read.
            ShadowLooper.idleMainLooper();
            // Boolean.TRUE.equals treats a null answer as not yet true instead of throwing on
            // unboxing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
                fail("timed out waiting for " + what);
            }
            // A 20 ms pause between rounds gives background threads time to post their results.
            Thread.sleep(20);
        }
    }
}
