/*
 * A shared singleton that filters log calls by a bitmask and writes them to logcat under a tag
 * picked from the mode's highest set bit. While an on-screen panel is attached and capture is on,
 * debug also appends timestamped lines to a TextView through a Handler and keeps them in a list.
 * setShowingText attaches the panel and buttons. The Start button toggles capture, the report
 * button defers to the Activity's IShareLogCallback, and saveReportInExternalStorage writes the
 * kept lines to one file per day, whose path getFilePath returns.
 */
package com.seltalin.omnicfglib.system;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltalin.omnicfglib.interfaces.IShareLogCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class DebugMessage  {

    public static final int DEBUG_NONE = -1;
    public static final int DEBUG_ALL = 0x00;
    public static final int DEBUG_NORMAL = 0x01;
    public static final int DEBUG_HTTP = 0x02;
    public static final int DEBUG_IO = 0x04;
    public static final int DEBUG_ACTIVITY = 0x08;
    public static final int DEBUG_EXCEPTION = 0x10;
    /**
     * decideTagLevel indexes this array by the position of the mode's highest set bit plus one.
     * Index 0 serves DEBUG_ALL, so the order must match the flag values above.
     */
    private static final String DEBUG_TAGS[] = {
            "DEBUG_OMNI",
            "DEBUG_NORMAL",
            "DEBUG_HTTP",
            "DEBUG_IO",
            "DEBUG_ACTIVITY",
            "DEBUG_EXCEPTION"};
    private static DebugMessage instance = null;
    private static final int APPEND_MESSAGE = 0;
    private static final int SET_MESSAGE = 1;
    /**
     * Holds only the lines captured while the panel was shown. This list is the content
     * saveReportInExternalStorage writes, and setShowingText clears it.
     */
    private ArrayList<String> listDebugInfo = new ArrayList<>();
    private TextView mText;
    private LinearLayout mLayout;
    private Button mStartBtn;
    private Button mReportBtn;
    /**
     * Gates capture in debug. Both setShowingText and the Start button change it.
     */
    private boolean bShowing = false;
    private MessageHandler msgHandler;

    private Activity mActivity;
    private String curFilePath;
    IShareLogCallback callback;

    public void setShowingText(LinearLayout layout, TextView text, Button startBtn, Button reportBtn, Activity activity) {

        listDebugInfo.clear();
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must run on a thread with a Looper. The appends then run on that thread, whichever
        // thread called debug.
        msgHandler = new MessageHandler(this);

        mLayout = layout;
        mText = text;

        mStartBtn = startBtn;
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStartBtn();
            }
        });

        mReportBtn = reportBtn;
        mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickReportBtn();
            }
        });

        mActivity = activity;
        // The Activity must implement IShareLogCallback, or this cast throws ClassCastException.
        callback = (IShareLogCallback) activity;
        bShowing = true;

        mLayout.setVisibility(View.VISIBLE);
        // make the text scrollable
        this.mText.setMovementMethod(new ScrollingMovementMethod());
    }

    public void removeShowingText() {

        if (null != mText && null != mLayout) {
            mText.setText("");
            // Nulling mLayout and mText makes debug stop both the on-screen appends and the
            // recording into listDebugInfo. msgHandler and mActivity are kept.
            mLayout.setVisibility(View.GONE);

            mLayout = null;
            mText = null;
            mStartBtn = null;
            mReportBtn = null;
            bShowing = false;
        }
    }

    private static class MessageHandler extends Handler{

        /**
         * Holds the target weakly, so messages handled after the target has been collected are
         * ignored.
         */
        private final WeakReference<DebugMessage> mTarget;

        MessageHandler(DebugMessage target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugMessage target = mTarget.get();

            if (null != target) {

                switch (msg.what) {
                    case APPEND_MESSAGE:
                        // Runs later on the handler thread; if removeShowingText has cleared mText
                        // by then the message is dropped.
                        if (null != target.mText) {
                            target.mText.append((String) msg.obj);
                        }
                        break;
                    case SET_MESSAGE:
                        target.mText.setText("");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void onClickStartBtn() {
        reverseShowingState();
    }

    private void reverseShowingState() {

        // Turning capture off keeps the attached panel but stops debug from appending or recording
        // lines. Needs mStartBtn, so it is only reachable after setShowingText.
        bShowing = !bShowing;

        if (bShowing) {
            this.mStartBtn.setText("Stop");
        } else {
            this.mStartBtn.setText("Start");
        }
    }

    private void onClickReportBtn() {
        callback.onClickShareBtn();
    }

    public void saveReportInExternalStorage() {

        if (!isExternalStorageWritable()) {
            Toast.makeText(mActivity, "Unable to save report info to external storage", Toast.LENGTH_SHORT).show();

        } else {
                // check folder on external storage is available
                String root = Environment.getExternalStorageDirectory().toString();
                // The folder is OMNICONFIG under the external storage root.
                final File mDir = new File(root + "/OMNICONFIG");

                if (!mDir.exists() && !mDir.mkdirs()) {
                    Toast.makeText(mActivity, "Unable to create file in external storage.", Toast.LENGTH_SHORT).show();

                } else {

                    // create file
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    // The name depends only on the date, so a second save on the same day
                    // overwrites that day's file with the current list.
                    String fileName = String.format("%s_report.txt", dateFormat.format(calendar.getTime()));

                    final File debugFile = new File(mDir, fileName);
                    // The path is recorded before writing, so getFilePath returns it even if the
                    // write below fails.
                    curFilePath = debugFile.getAbsolutePath();

                    // write info to file
                    try {
                        FileOutputStream outStream = new FileOutputStream(debugFile);

                        for (String debugInfo : listDebugInfo) {
                            // Lines already end in a newline from debug and are encoded with the
                            // platform default charset.
                            outStream.write(debugInfo.getBytes());
                        }

                        outStream.flush();
                        outStream.close();

                        Toast.makeText(mActivity, "Save log success", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Func:    单例
     */
    private DebugMessage() {}

    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static DebugMessage getInstance() {

        if (null == instance) {
            instance = new DebugMessage();
        }

        return instance;
    }

    /**
     * Returns null until saveReportInExternalStorage has reached the file-naming step.
     */
    public String getFilePath() {
        return curFilePath;
    }

    /**
     * Func:   log打印
     *
     * @param message - log信息
     */
    public void debug(String message, int mode) {

        // tagLevel is a shared field, so it is recomputed right before each use.
        decideTagLevel(mode);

        if (tagLevel == DEBUG_NONE) {
            return;
        }

        // Logs when the mode shares a bit with currentDebugMode, or when currentDebugMode is
        // DEBUG_ALL; nothing is logged when currentDebugMode is DEBUG_NONE.
        if (currentDebugMode != DEBUG_NONE
                && ((currentDebugMode & mode) != 0 || currentDebugMode == DEBUG_ALL)) {
            Log.d(DEBUG_TAGS[tagLevel], message);
        }

        // Recording happens only while the panel is attached and capture is on, so messages logged
        // before setShowingText are not in the report.
        if (null != mLayout && null != mText && bShowing) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();

            String msg = String.format("%s  %s\n", timeFormat.format(calendar.getTime()), message);

            Message handleMsg = Message.obtain();
            handleMsg.what = APPEND_MESSAGE;
            handleMsg.obj = msg;
            msgHandler.sendMessage(handleMsg);

            listDebugInfo.add(msg);
        }
    }

    /**
     * Func:    打印异常
     *
     * @param message - log信息
     * @param throwable - 异常信息
     */
    public void error(String message, int mode, Throwable throwable) {

        // Unlike debug, this method only writes to logcat and neither shows nor records the
        // message.
        decideTagLevel(mode);

        if (tagLevel == DEBUG_NONE) {
            return;
        }

        if (currentDebugMode != DEBUG_NONE
                && ((currentDebugMode & mode) != 0 || currentDebugMode == DEBUG_ALL)) {
            Log.e(DEBUG_TAGS[tagLevel], message, throwable);
        }
    }

    /**
     * Defaults to DEBUG_ALL, so everything is logged until setCurrentDebugMode narrows it.
     */
    private int currentDebugMode = DEBUG_ALL;
    private int tagLevel = DEBUG_ALL;

    public void setCurrentDebugMode(int mode) {
        this.currentDebugMode = mode;
    }

    private void decideTagLevel(int mode) {

        tagLevel = 0;

        // Counts shifts until mode reaches zero, which gives the highest set bit's position plus
        // one. For 0x04: 4→2→1→0 gives 3, the "DEBUG_IO" tag. 0x06 also gives 3. Zero or a
        // negative mode gives 0, the first tag.
        while (mode > 0) {
            mode = mode >> 1;
            tagLevel++;
        }

        // A mode of 0x20 or higher gives 6 or more, past the last tag, so the message is dropped.
        if (tagLevel >= DEBUG_TAGS.length) {
            System.out.println("tag level is " + tagLevel);
            tagLevel = DEBUG_NONE;
        }
    }

}
