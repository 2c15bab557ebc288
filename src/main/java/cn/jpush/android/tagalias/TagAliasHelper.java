/*
 * Sets a device's push alias and tags in two stages. setTagAlias runs in the caller: it answers at
 * once when push is stopped or not initialized, and otherwise gets a request id, stores the
 * listener under it with TagAliasOperator and hands the alias and a list copy of the tags to
 * ServiceInterface. handleRequest reads such a request from a Bundle, applies a rate limit shared
 * through requestTimes, validates alias and tags, builds a JSON body and gives a TagAliasRequest
 * to a RequestSender. Rate-limit and validation failures are reported by broadcasting an error
 * code with the request id. Log tags, Bundle keys and intent names all come from the strings table
 * built in the static initializer.
 */
package cn.jpush.android.tagalias;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.PushGlobals;
import cn.jpush.android.api.ErrorCode;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasCallbackInfo;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.TagAliasOperator;
import cn.jpush.android.util.ConfigChecker;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.TagAliasValidator;
import cn.jpush.protocol.TagAliasRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and requestTimes is the only state shared between calls.
 */
public final class TagAliasHelper {
    // Start times of the most recent requests, used for rate limiting
    private static ConcurrentLinkedQueue<Long> requestTimes = new ConcurrentLinkedQueue<>();

    /**
     * Only a null context throws. The listener may be null, in which case the stopped and
     * uninitialized outcomes are dropped silently. A dispatched request gets its result later
     * through the callback registered under its rid.
     */
    public static void setTagAlias(Context context, String alias, Set<String> tags, TagAliasCallback listener) {
        if (context == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        // The config check runs only in debug mode, and a failed check only logs, so the request
        // continues either way.
        if (JCoreInterface.getDebugMode() && !ConfigChecker.checkConfig(context)) {
            Logger.dd(strings[2], strings[0]);
        }
        TagAliasCallbackInfo callbackInfo = new TagAliasCallbackInfo(alias, tags, listener);
        // This is tested before the initialization check, so a stopped push service is reported as
        // PUSH_STOPPED even when push was never initialized.
        if (ServiceInterface.isPushStopped(context)) {
            if (!(callbackInfo == null || callbackInfo.callback == null)) {
                callbackInfo.callback.gotResult(ErrorCode.PUSH_STOPPED, callbackInfo.alias, callbackInfo.tags);
            }
            return;
        }
        // Swapping to the application context means the context given to TagAliasOperator and
        // ServiceInterface is not tied to one Activity's or Service's lifetime.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        if (PushGlobals.isInitialized(context)) {
            // The callback is registered under this rid before the request is dispatched. Without
            // a listener nothing is registered, but the request is still sent.
            long rid = JCoreInterface.getNextRid();
            if (!(callbackInfo == null || callbackInfo.callback == null)) {
                TagAliasOperator.getInstance().addCallback(Long.valueOf(rid), callbackInfo);
            }
            Logger.i(strings[2], new StringBuilder(strings[1]).append(rid).toString());
            TagAliasOperator.getInstance().init(context);
            // A null tag set is passed as null, while an empty set becomes an empty list.
            ServiceInterface.setAliasAndTags(context, alias, tags != null ? new ArrayList(tags) : null, rid);
        } else if (callbackInfo != null && callbackInfo.callback != null) {
            callbackInfo.callback.gotResult(ErrorCode.NOT_INITIALIZED, callbackInfo.alias, callbackInfo.tags);
        }
    }

    /**
     * Checks run in this order: rate limit, alias validity, tag validity, both missing, tag byte
     * length. The first failure broadcasts its code with the rid and returns. The rid defaults to
     * 0 when the Bundle lacks it.
     */
    public static void handleRequest(Context context, Bundle info, RequestSender sender) {
        String alias = info.getString(strings[12]);
        ArrayList<String> tags = info.getStringArrayList(strings[11]);
        long rId = info.getLong(strings[10], 0);
        HashSet<String> tagSet = null;
        if (tags != null) {
            tagSet = new HashSet(tags);
        }
        // The rate limit is applied first, so a request later rejected for a bad alias or tags
        // still uses up a slot in requestTimes.
        if (!checkRateLimit(System.currentTimeMillis())) {
            Logger.w(strings[2], strings[9]);
            sendResultBroadcast(context, ErrorCode.TOO_FREQUENT, rId);
            return;
        }
        // A null alias skips validation and is left out of the JSON. Any nonzero code from
        // checkAlias is broadcast as the error code itself.
        if (alias != null) {
            int aliasParaCode = TagAliasValidator.checkAlias(alias);
            if (aliasParaCode != 0) {
                Logger.dd(strings[2], new StringBuilder(strings[16]).append(alias).append(strings[7]).toString());
                sendResultBroadcast(context, aliasParaCode, rId);
                return;
            }
        }
        // Same pattern as the alias: a null set is skipped, and a nonzero checkTags code is
        // broadcast unchanged.
        if (tagSet != null) {
            int tagsParaCode = TagAliasValidator.checkTags(tagSet);
            if (tagsParaCode != 0) {
                Logger.dd(strings[2], strings[6]);
                sendResultBroadcast(context, tagsParaCode, rId);
                return;
            }
        }
        // joinTags returns null for a null set but a non-null value for an empty set, so an empty
        // tag set passes the missing check below.
        String tagStr = joinTags(tagSet);
        // Fails only when both are absent. For example, alias null with tags null gives
        // NULL_ALIAS_AND_TAGS, while alias "a" with null tags proceeds.
        if (alias == null && tagStr == null) {
            Logger.ee(strings[2], strings[8]);
            sendResultBroadcast(context, ErrorCode.NULL_ALIAS_AND_TAGS, rId);
            return;
        }
        if (tagStr != null) {
            String zeroTagsStr = tagStr.replaceAll("", "");
            // Length is counted in bytes from getBytes() in the default charset (UTF-8 on
            // Android), not in characters. For example, 3600 characters that each take two bytes
            // measure 7200 and are rejected with TAGS_TOO_LONG.
            int tlength = 0;
            if (!TextUtils.isEmpty(zeroTagsStr)) {
                tlength = 0 + zeroTagsStr.getBytes().length;
            }
            Logger.v(strings[2], new StringBuilder(strings[17]).append(tlength).toString());
            if (!(tlength <= 7000)) {
                sendResultBroadcast(context, ErrorCode.TAGS_TOO_LONG, rId);
                Logger.ww(strings[2], strings[14]);
                return;
            }
        }
        // Only fields that are present go into the JSON, under the same keys used to read them
        // from the Bundle.
        Logger.dd(strings[2], new StringBuilder(strings[15]).append(alias).append(strings[5]).append(tagStr).toString());
        JSONObject content = new JSONObject();
        try {
            if (alias != null) {
                content.put(strings[12], alias);
            }
            if (tagStr != null) {
                content.put(strings[11], tagStr);
            }
            String contentString = content.toString();
            // The rid from the Bundle and the app key from JCoreInterface travel with the JSON
            // text.
            TagAliasRequest request = new TagAliasRequest(rId, JCoreInterface.getAppKey(), contentString);
            // With no sender, the request is only logged and no result is broadcast, although its
            // rate-limit slot is already spent.
            if (sender != null) {
                sender.send(request, 20000);
            } else {
                Logger.e(strings[2], strings[4]);
            }
        } catch (JSONException e) {
            Logger.w(strings[2], new StringBuilder(strings[13]).append(e.getMessage()).toString());
        }
    }

    // Allows at most 10 requests within 10 seconds
    private static boolean checkRateLimit(long rId) {
        // While fewer than 10 times are recorded, each call is recorded and allowed. The parameter
        // named rId receives the current time in milliseconds from handleRequest.
        if (requestTimes.size() < 10) {
            requestTimes.offer(Long.valueOf(rId));
            return true;
        } else if (rId - ((Long) requestTimes.element()).longValue() <= 10000) {
            return false;
        } else {
            // The head is trimmed until 9 entries remain, then the new time is recorded, so the
            // queue never holds more than 10. Continuing the example, a call at 10001 drops 0,
            // leaving 1000…9000 plus 10001. The next call then passes only after 11000, since
            // 11000 - 1000 = 10000 is still rejected.
            while (requestTimes.size() >= 10) {
                requestTimes.poll();
            }
            requestTimes.offer(Long.valueOf(rId));
            return true;
        }
    }

    /**
     * The intent carries the app's package name as its category, with code and rid as extras. Any
     * Throwable while building or sending it is logged and swallowed, so callers never see an
     * exception from here.
     */
    private static void sendResultBroadcast(Context context, int code, long rid) {
        try {
            Intent i = new Intent();
            i.addCategory(PushGlobals.packageName);
            i.setAction(strings[22]);
            i.putExtra(strings[23], code);
            i.putExtra(strings[24], rid);
            context.sendBroadcast(i);
        } catch (Throwable e) {
            Logger.ww(strings[2], new StringBuilder(strings[21]).append(e.getMessage()).toString());
        }
    }

    /**
     * Null or empty input is returned as the same instance. Otherwise a new insertion-ordered set
     * holds the valid non-empty tags in input iteration order, capped at 1000. For example, 1005
     * valid tags keep the first 1000.
     */
    public static Set<String> filterTags(Set<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return tags;
        }
        Set<String> setTags = new LinkedHashSet();
        int count = 0;
        for (String oneTag : tags) {
            if (TextUtils.isEmpty(oneTag) || !TagAliasValidator.isValidTag(oneTag)) {
                Logger.ee(strings[2], new StringBuilder(strings[19]).append(oneTag).toString());
            } else {
                setTags.add(oneTag);
                count++;
                // Only accepted tags count toward the cap, so invalid tags logged above do not
                // shorten the result.
                if (count >= 1000) {
                    Logger.ww(strings[2], strings[20]);
                    break;
                }
            }
        }
        return setTags;
    }

    /**
     * Null input gives null, and empty input gives a non-null result. Otherwise valid non-empty
     * tags are concatenated in iteration order, up to 1000, with the literal shown between
     * neighbours. If every tag is invalid, the result stays null, just as for a null set.
     */
    public static String joinTags(Set<String> inputTags) {
        if (inputTags == null) {
            return null;
        }
        if (inputTags.isEmpty()) {
            return "";
        }
        String tagStr = null;
        int count = 0;
        for (String oneTag : inputTags) {
            if (TextUtils.isEmpty(oneTag) || !TagAliasValidator.isValidTag(oneTag)) {
                Logger.ee(strings[2], new StringBuilder(strings[18]).append(oneTag).toString());
            } else {
                // The first accepted tag starts the string, so no literal comes before it.
                if (tagStr == null) {
                    tagStr = oneTag;
                } else {
                    tagStr = tagStr + "" + oneTag;
                }
                count++;
                // As in filterTags, only accepted tags count, and tags past the cap are dropped
                // without a log.
                if (count >= 1000) {
                    break;
                }
            }
        }
        return tagStr;
    }

    /**
     * Holds 25 entries read by index. [2] is the log tag for every Logger call, [10] to [12] are
     * the Bundle keys for rid, tags and alias ([11] and [12] also serve as JSON keys), and [22] to
     * [24] are the broadcast action and extra names. The rest are log and exception messages.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        // Entries are filled in order 0 to 24, and index names the slot the current string will
        // fill.
        String[] decoded = new String[25];
        int index = 0;
        String encoded = "";
        // Step -1 routes the first string to the default branch. Each later case stores one
        // result, advances index and step, loads the next encoded text and restarts decodeLoop.
        int step = -1;
        decodeLoop:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int done;
            // done chooses between transforming the next character (0) and checking whether the
            // string is finished (1). A string of one character starts in transform mode, while
            // longer ones start with the end check.
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // The key depends on the character's position modulo 5, cycling through
                        // five constants. For example, position 7 gives 7 % 5 = 2 and key 56.
                        switch (keyPos % 5) {
                            case 0:
                                key = 91;
                                break;
                            case 1:
                                key = 81;
                                break;
                            case 2:
                                key = 56;
                                break;
                            case 3:
                                key = 7;
                                break;
                            default:
                                key = 89;
                                break;
                        }
                        // XOR with the key, and XOR with the same key again restores the input.
                        buffer[pos] = (char) (key ^ c);
                        pos = keyPos + 1;
                        // For a non-empty array this exits after one character, so each character
                        // is transformed exactly once between end checks.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                // Once pos reaches length, every character of the array has been transformed.
                if (length <= pos) {
                    // Interning makes each table entry the canonical instance for equal string
                    // values.
                    String result = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = result;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decodeLoop;
                        case 1:
                            decoded[index] = result;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decodeLoop;
                        case 2:
                            decoded[index] = result;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decodeLoop;
                        case 3:
                            decoded[index] = result;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decodeLoop;
                        case 4:
                            decoded[index] = result;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decodeLoop;
                        case 5:
                            decoded[index] = result;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decodeLoop;
                        case 6:
                            decoded[index] = result;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decodeLoop;
                        case 7:
                            decoded[index] = result;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decodeLoop;
                        case 8:
                            decoded[index] = result;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decodeLoop;
                        case 9:
                            decoded[index] = result;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decodeLoop;
                        case 10:
                            decoded[index] = result;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decodeLoop;
                        case 11:
                            decoded[index] = result;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue decodeLoop;
                        case 12:
                            decoded[index] = result;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue decodeLoop;
                        case 13:
                            decoded[index] = result;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue decodeLoop;
                        case 14:
                            decoded[index] = result;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue decodeLoop;
                        case 15:
                            decoded[index] = result;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue decodeLoop;
                        case 16:
                            decoded[index] = result;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue decodeLoop;
                        case 17:
                            decoded[index] = result;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue decodeLoop;
                        case 18:
                            decoded[index] = result;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue decodeLoop;
                        case 19:
                            decoded[index] = result;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue decodeLoop;
                        case 20:
                            decoded[index] = result;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue decodeLoop;
                        case 21:
                            decoded[index] = result;
                            index = 23;
                            encoded = "";
                            step = 22;
                            continue decodeLoop;
                        case 22:
                            decoded[index] = result;
                            index = 24;
                            encoded = "";
                            step = 23;
                            continue decodeLoop;
                        case 23:
                            decoded[index] = result;
                            // The final field is assigned only after all 25 slots are filled, and
                            // the break ends the initializer.
                            strings = decoded;
                            break decodeLoop;
                        // The default branch handles the first string (step -1) and stores slot 0.
                        default:
                            decoded[index] = result;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decodeLoop;
                    }
                }
                done = 0;
            }
        }
    }
}
