/*
 * Configures devices over Wi-Fi by writing each command into the SSID of a temporary open, hidden
 * network configuration, starting a scan, and reading device replies from the SSIDs and BSSIDs of
 * scan results that carry the same prefix. Devices are also found through a JmDNS Bonjour listener
 * and through UDP broadcasts. Every source is merged by device MAC into the shared receivers list.
 * The state field picks which step a matching reply advances, and busy lets only one public
 * command run at a time. A polling thread posts to BonjourHandler every two seconds to start
 * discovery windows, and one-key mode drives all found devices in parallel through per-device
 * stage lists. Results and failures are reported through IWifiSenderCallback.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.seltalin.omnicfgprivatelib.contants.Constants;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import com.seltalin.omnicfglib.system.DebugMessage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the UDP server callback so broadcasts reach onReceiveBroadcastInfo, and Runnable so
 * startThread can run the two-second polling loop in run() on its own thread.
 */
public class OmniCfgSender implements UdpServer.IUdpServerCallback,Runnable {
    /**
     * Detailed Wi-Fi status codes reported by a device. handleWifiStatus marks the device
     * connected on 2, treats 3 to 7 as failures that clear its status and may report the apply
     * failure, and ignores 0 and 8.
     */
    public static final int GET_STATUS_NOT_AVAILABLE = 0;
    public static final int GET_STATUS_CONNECT_SUCCESS = 2;
    public static final int GET_STATUS_AP_NOT_FOUND = 3;
    public static final int GET_STATUS_PASS_ERROR = 4;
    public static final int GET_STATUS_NO_IP_GOT = 5;
    public static final int GET_STATUS_IP_CONNECT_FAIL = 6;
    public static final int GET_STATUS_DEVICE_TIMEOUT = 7;
    public static final int GET_STATUS_PRE_NOT_AP = 8;
    /**
     * Nonce purposes passed by the caller to setNonce. They are echoed back in onSetNonceSuccess
     * and choose which failure callback fires when the nonce step returns an error.
     */
    public static final int SET_NONCE_AUTH = 0;
    public static final int SET_NONCE_CHANGE = 1;
    public static final int SET_NONCE_APPLY_WIFI = 2;
    // Service type
    private static final String SERVICE_TYPE = "_omnicfg._tcp.local.";
    /**
     * Prefix of every command SSID and of every device reply the scan handlers accept;
     * clearNetworkId also deletes any saved network whose SSID starts with it.
     */
    protected static final String CMD_START_STR = "OMNI";
    /**
     * STATUS_RUNNING (1) is the first stage given to each device in startConfigAllDevices, and
     * sendConfigNetworks treats stage 1 as "send nonce command".
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_RUNNING = 1;

    /**
     * Fixed-value constants kept for the command flow; only STEP-free values used elsewhere are
     * STATE_*, RESPONSE_* and the three codes below.
     */
    private static final int INVALID_RESPONSE = -1;
    private static final int STEP_START = 0;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_SET_NONCE = 1;
    private static final int ACTION_SET_WIFI = 2;
    /**
     * These three values sit outside the 0 to 9 range of STATE_*, so they can share the state
     * field. CMD_ENCRYPTED_APPLY (20) is both the encrypted apply command number and the state
     * while one-key devices are being configured. ERROR_CONNECT_FAILED (21) is both the final
     * per-device stage and the state once every device has reached it. MODE_SMART_CONFIG is the
     * state during smart configuration.
     */
    private static final int CMD_ENCRYPTED_APPLY = 20;
    private static final int ERROR_CONNECT_FAILED = 21;
    private static final int MODE_SMART_CONFIG = 22;

    /**
     * Values of the state field. handleProbeScanResults switches on them to route a successful
     * reply, and sendCommand uses them to decide what it appends to the data.
     */
    private static final int STATE_PROBE = 0;
    private static final int STATE_SET_NONCE = 1;
    private static final int STATE_SET_WIFI = 2;
    private static final int STATE_APPLY = 3;
    private static final int STATE_GET_STATUS = 4;
    private static final int STATE_GET_ADDRESS = 5;
    private static final int STATE_SET_PASS = 6;
    private static final int STATE_AUTH_PASS = 7;
    private static final int STATE_CHANGE_PASS = 8;
    private static final int STATE_CHANGE_DEVICE = 9;

    /**
     * In one-key mode RESPONSE_NEXT (1) and RESPONSE_FAIL (2) are used as per-device stages: stage
     * 1 sends the nonce command, stage 2 sends Wi-Fi info chunks, 3 sends apply, and 21 is done.
     */
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_NEXT = 1;
    private static final int RESPONSE_FAIL = 2;
    //Friendly names of Wifi state,which are returned by service
    private static final HashMap<Integer,String> wifiStateNames;
    /**
     * Maps the status number from a reply to a name for onGetDeviceStatusSuccess. Statuses with no
     * entry, such as 3, make HashMap.get return null, and null is what the callback receives.
     */
    static
    {
        wifiStateNames=new HashMap<>();
        wifiStateNames.put(0,"COMPLETED");
        wifiStateNames.put(1,"SCANNING");
        wifiStateNames.put(2,"DISCONNECTED");
        wifiStateNames.put(4,"UNKNOWN");
    }
    /**
     * Counts resends during apply (device mode 9) and during one-key rounds; once it exceeds
     * APPLY_RETRY_COUNT, the code falls back to service discovery.
     */
    private int retryCount=0;
    /**
     * Set by updateByBroadcast when the device named by applyMac announces itself during an apply
     * discovery window. checkProbeState then finishes the apply instead of resending it.
     */
    private boolean deviceResponded=false;
    // MAC of the device whose apply was retried too often
    private String applyMac;
    /**
     * Number of pass chunks still to send and index of the current one. Both are shared by
     * setDevicePass and setChangePass, so only one of those flows may run at a time.
     */
    private int chunkTotal=0;
    private int chunkIndex=0;
    private IWifiSenderCallback callback;
    // Current step of the command flow, -1 when idle
    private int state = -1;
    /**
     * True while a public command is in progress. Every public starter returns early (or returns
     * false) when it is set, and each finish or failure path clears it.
     */
    private boolean busy=false;
    /**
     * Set just before startScan so that the next scan-results broadcast is consumed once by the
     * probe or one-key handler. The handler clears it before parsing, so later broadcasts are
     * ignored.
     */
    private boolean scanPending=false;
    /**
     * One-shot flag that makes sendCommand send the data unchanged, because lastCmdData already
     * has targetMac and the mode appended. sendCommand clears it after reading it.
     */
    private boolean skipDataAppend=false;
    /**
     * Remembers the purpose given to setNonce, so that the success callback and the failure branch
     * can report it.
     */
    private int nonceType=SET_NONCE_AUTH;
    /**
     * Loop flag for run(); stopThread clears it and then joins the thread.
     */
    private boolean running=false;
    /**
     * When true, scan results go to handleStatusScanResults instead of handleProbeScanResults
     * (outside one-key mode), and run() starts polling.
     */
    private boolean listening = false;
    /**
     * gotScanResult is set when sendStatusProbes starts a scan, and oneKeyScanPending by each
     * polling tick. handleStatusScanResults only parses when listening and one of them is set.
     */
    private boolean gotScanResult=false;
    private boolean oneKeyScanPending=false;
    /**
     * 0 makes the next polling tick send status probes; 1 makes it post a discovery window. Status
     * handling sets it to 1, and checkProbeState in STATE_GET_STATUS resets it to 0, so the two
     * alternate.
     */
    private int pollPhase=0;
    private Thread workerThread;
    private WifiManager wifiManager;
    private JmDNS jmDns;
    private ServiceListener serviceListener = null;
    private boolean listenerRegistered=false;
    /**
     * Handler created with no Looper argument, so it binds to the Looper of the thread that
     * constructs this sender. Messages from the polling thread, the JmDNS listener and the UDP
     * callback all run their work there.
     */
    private BonjourHandler bonjourHandler = new BonjourHandler(this);
    /**
     * Acquired once by initJmDNS and released by stopJmDNS, which also sets it back to null so a
     * later initJmDNS acquires it again.
     */
    private WifiManager.MulticastLock multicastLock;
    /**
     * Most recent reply that matched the current single-device step. Its success flag, nonce,
     * status and address feed the step finishers after handleProbeScanResults returns.
     */
    private OmniCfgReceiver lastReceiver;
    /**
     * All known devices, one per MAC, filled by probe replies, Bonjour and UDP broadcasts.
     * itemIndex selects the target of single-device commands, and per-device sequence numbers live
     * on each entry.
     */
    private ArrayList<OmniCfgReceiver> receivers=new ArrayList<>();
    /**
     * Connected devices already reported with onConfigDeviceSuccess; List.contains on it keeps
     * that callback to once per device until updateByBroadcast removes an entry.
     */
    private ArrayList<OmniCfgReceiver> configuredReceivers=new ArrayList<>();
    /**
     * Interface address JmDNS binds to; refreshed by changeJmDnsLocalHost.
     */
    private InetAddress localAddress;
    // External settings
    private String vid = "";
    /**
     * Together with vid, this filters devices found by broadcast or Bonjour during probing; when
     * both are empty, any device passes.
     */
    private String pid = "";
    /**
     * Last command number and data actually sent, with appended fields, so retries and discovery
     * timeouts can resend it verbatim.
     */
    private String lastCmdData;
    private int lastCmdId;
    /**
     * Time the last probe scan was scheduled, used to space scans at least PROBE_MIN_INTERVAL_TIME
     * apart.
     */
    private long lastProbeTime;
    /**
     * Start of the current probe or one-key search window, compared with PROBE_DEVICE_PERIOD and
     * SEARCH_LEAVE_SNIFFER_DEVICE_TIME.
     */
    private long probeStartTime;
    /**
     * MAC appended to command data in the single-device states, and compared with the reply SSID
     * to recognize that device's answers.
     */
    private String targetMac;
    /**
     * Index into receivers of the device targeted by single-device commands. Callers must set it
     * within range before setNonce and the later steps.
     */
    private int itemIndex ;
    // Set while a device found by Bonjour is being delivered to the handler
    private boolean bonjourFound=false;

    /**
     * Routes each scan-results broadcast: one-key mode goes to its own handler; otherwise the
     * listening flag chooses between command replies and status polling.
     */
    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (OmniSetting.IS_NEED_LEAVE_SNIFFER) {
                handleOneKeyScanResults();
            } else {
                if (!listening) {
                    handleProbeScanResults();
                } else {
                    handleStatusScanResults();
                }
            }
        }

    };

    /**
     * Set when broadcast or Bonjour data changed a known receiver, so the next checkProbeState
     * pushes fresh info to the caller.
     */
    private boolean needRefresh = false;
    /**+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * Components used to "One-Key Configuration"
     --------------------------------------------------------------------------------------------*/
    private int wifiChunkTotal = 0;
    /**
     * Number of Wi-Fi info chunks still to send and the current chunk index for setWifiInfo.
     */
    private int wifiChunkIndex = 0;
    /**
     * Parallel lists indexed like receivers during one-key configuration: stage, AES key,
     * remaining chunk count, chunk index and encrypted payload for each device. removeDeviceAt
     * removes from all of them so the indexes stay aligned.
     */
    private ArrayList<Integer> deviceStages = new ArrayList<>();
    private ArrayList<byte[]> deviceKeys = new ArrayList<>();
    private ArrayList<Integer> deviceInfoCounts = new ArrayList<>();
    private ArrayList<Integer> deviceInfoIndexes = new ArrayList<>();
    private ArrayList<String> deviceInfoData = new ArrayList<>();

    /**
     * Network credentials given to oneKeyConfiguration, used to build each device's Wi-Fi info
     * payload and passed to smart config.
     */
    private String applySsid = "";
    private String applyPass = "";
    /**-------------------------------------------------------------------------------------------
     * Constructor
     *
     * @param context used to show warnings, get the WifiManager and register the scan receiver
     */
    public OmniCfgSender(Activity context, IWifiSenderCallback callback) {
        // Order matters here: wifiManager must be set before getDeviceIpAddress reads the
        // connection info, and the service listener must exist before any discovery window
        // registers it. The scan receiver registered on this activity must later be removed with
        // unRegister on the same activity.
        this.callback = callback;
        // Below API 16, only a warning dialog is shown; construction still continues.
        if (Build.VERSION.SDK_INT < 16) {
            showSdkWarning(context);
        }
        // init wifi manager
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // register receiver for scan results
        context.registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Placeholder so lastReceiver is never null before the first matching reply.
        lastReceiver = new OmniCfgReceiver();
        localAddress=getDeviceIpAddress();
        createServiceListener();
        // Passes this sender to UdpServer as its callback object.
        UdpServer.getInstance(this);
    }

    /**
     * The positive button's listener is replaced after show() because getButton only returns the
     * button once the dialog is shown; the replacement dismisses the dialog only if it is still
     * showing.
     */
    private void showSdkWarning(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Warning");
        builder.setCancelable(false);
        builder.setPositiveButton("Confirm", null);
        builder.setMessage("Current build sdk version is under VERSION_CODES.JELLY_BEAN(api level 16).\nException may occur during execution of OmniConfig library.");
        AlertDialog dialog = builder.create();
        dialog.show();
        Button pBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**-------------------------------------------------------------------------------------------
     * Get IP Address of this phone
     */
    private InetAddress getDeviceIpAddress() {
        // This initial address is returned only if an UnknownHostException occurs; after a
        // successful lookup it is replaced by the Wi-Fi address.
        InetAddress ipAddress = null;
        try {
            ipAddress = InetAddress.getByName("10.0.0.2");
            WifiInfo wifi_info = wifiManager.getConnectionInfo();
            int ip = wifi_info.getIpAddress();
            byte[] ipB = new byte[4];
            ipB[0] = (byte) (ip & 0xff);
            ipB[1] = (byte) ((ip >> 8) & 0xff);
            ipB[2] = (byte) ((ip >> 16) & 0xff);
            ipB[3] = (byte) ((ip >> 24) & 0xff);
            ipAddress = InetAddress.getByAddress(ipB);
        } catch (UnknownHostException e) {
            // Send debug message
            DebugMessage.getInstance().debug(String.format("getDeviceIpAddress Error: %s", e.getMessage()), 1);
        }
        return ipAddress;
    }

    /**------------------------------------------------------------------------------------------------------------
     * Start service discovery and check the probe state after SERVICE_DISCOVER_PERIOD
     */
    private void startServiceDiscovery() {
        // Opens a discovery window: the listener is registered off the calling thread, and
        // checkProbeState runs once SERVICE_DISCOVER_PERIOD has passed. The CountDownTimer needs a
        // Looper on the calling thread, which holds when it is called through BonjourHandler.
        DebugMessage.getInstance().debug("startServiceDiscovery()",1);
        // Lets the first device resolved in this window be posted to the handler again.
        bonjourFound = false;
        (new AsynchronousExecutor()).execute(new JmDNS[]{jmDns});
        // Clears any earlier response so only an announcement inside this window counts as the
        // applied device responding.
        if(state==STATE_APPLY){
            deviceResponded=false;
        }
        // Cancels a pending window end so only one checkProbeState is scheduled at a time.
        if(discoveryTimer!=null) {
            discoveryTimer.cancel();
        }
        discoveryTimer = new CountDownTimer(Constants.Threshold.SERVICE_DISCOVER_PERIOD, Constants.Threshold.SERVICE_DISCOVER_PERIOD) {
            public void onFinish() {
                checkProbeState();
            }
            @Override
            public void onTick(long l) {

            }
        };
        discoveryTimer.start();
    }
    private CountDownTimer discoveryTimer;
    /**-------------------------------------------------------------------------------------------
     * Called when a service discovery period ends:
     * refresh probe info, remove the Bonjour listener and continue the current step
     */
    private void checkProbeState() {
        // In one-key mode the caller is refreshed at the end of every window; otherwise this
        // happens only when updateByBroadcast marked changes.
        if(OmniSetting.IS_NEED_LEAVE_SNIFFER||needRefresh){
            updateProbeInfo();
            needRefresh=false;
        }
        // Removes the listener added by AsynchronousExecutor, so each window registers it afresh
        // and nothing is delivered between windows.
        if(listenerRegistered&&(jmDns!=null) && (serviceListener!=null)){
            jmDns.removeServiceListener(SERVICE_TYPE, serviceListener);
            listenerRegistered=false;
        }
        // One-key apply retries exceeded earlier: after the window, a new round of per-device
        // commands starts with the retry count reset.
        if(state==CMD_ENCRYPTED_APPLY){
             retryCount=0;
             sendConfigNetworks();
        }else if(busy && state==STATE_PROBE){
             skipDataAppend=true;
             sendCommand(lastCmdId, lastCmdData);
        }else if(busy && state==STATE_APPLY){
             // Apply was retried too often and the device did not announce itself in the window,
             // so the apply command is resent from a zero retry count; if it did announce itself,
             // the apply is finished as a success.
             if(!deviceResponded){
                 retryCount=0;
                 skipDataAppend=true;
                 sendCommand(lastCmdId,lastCmdData);
             }else{
                 finishApplyWifi();
             }
        }else if(state==STATE_GET_STATUS){
             pollPhase=0;
        }
    }
    /**
     * Parses UDP broadcast JSON into a receiver, drops it if parsing fails or the version check
     * fails, and merges it by MAC. A new device is posted to BonjourHandler only while probing
     * outside one-key mode, only if vid and pid match, and only if it reports a connection; in
     * smart config mode, mergeFoundReceiver posts it instead.
     */
    @Override
    public void onReceiveBroadcastInfo(String jsonUdpData, InetAddress udpAddress) {
        JSONObject jsonData;
        OmniCfgReceiver curReceiver;
        boolean bCheckVidPid = false;
        DebugMessage.getInstance().debug("onReceiveBroadcastInfo()", 1);
        try {
            jsonData = new JSONObject(jsonUdpData);
            curReceiver = new OmniCfgReceiver(jsonData, udpAddress);
        } catch (Exception exception) {
            DebugMessage.getInstance().debug("Got exception: " + exception.toString(), 1);
            return;
        }
        // Check if data is valid
        if (!curReceiver.isValidBroadcast()) {
            DebugMessage.getInstance().debug("Invalid \"ver\" data", 1);
            return;
        }
        // Check if need to update info of a known receiver
        if (mergeFoundReceiver(curReceiver, false, true)) {
            // No operation
        } else {
            if ((state == STATE_PROBE) && !OmniSetting.IS_NEED_LEAVE_SNIFFER) {
                // Check if Vid & Pid matches
                if (curReceiver.getStrVid().equals(vid) && curReceiver.getStrPid().equals(pid)) {
                    bCheckVidPid = true;
                }
                // Empty vid and pid accept any device.
                if (vid.equals("") && pid.equals("")) {
                    bCheckVidPid = true;
                }
                if (!bCheckVidPid) {
                    DebugMessage.getInstance().debug("Invalid \"vid or pid\" data", 1);
                }
                // The device is posted instead of added here, so addReceiver runs on the handler's
                // thread.
                if(curReceiver.isConnect() && bCheckVidPid){
                    Message msg = Message.obtain();
                    msg.obj = curReceiver;
                    msg.what = BonjourHandler.UPDATE_BROADCAST_INFO;
                    if(!bonjourHandler.sendMessage(msg)){
                        DebugMessage.getInstance().debug("Send UPDATE_BROADCAST_INFO message failed", 1);
                    }
                }
            }
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Handle found broadcast info and Bonjour info
     * @param receiver new receiver
     * @param bFindByProbe true if the receiver was found by probing
     * @return true if a receiver with the same MAC is already known
     */
    private boolean handleFoundReceiver(OmniCfgReceiver receiver, boolean bFindByProbe) {
        return mergeFoundReceiver(receiver, bFindByProbe, false);
    }
    /**
     * Look for a known receiver with the same MAC and update it with the new information.
     * In smart config mode an unknown receiver is passed to the handler as a new device.
     *
     * @param newRec newly found receiver
     * @param bFindByProbe true if the receiver was found by probing
     * @param bUdpBroadcast true if the receiver was found by UDP broadcast
     * @return true if a receiver with the same MAC is already known
     */
    private boolean mergeFoundReceiver(OmniCfgReceiver newRec, boolean bFindByProbe, boolean bUdpBroadcast) {
        // Finds the first known receiver with the same MAC and merges the new data into it. A
        // probe result goes to updateByProbe; broadcast or Bonjour data goes to updateByBroadcast.
        // At most one entry is updated because of the break.
        boolean bFind = false;
        for(OmniCfgReceiver rec:receivers){
            if (!rec.getDeviceMac().equals(newRec.getDeviceMac())) {
                continue;
            }
            bFind = true;
            if (bFindByProbe) {
                // Find device in @field receivers already by probing
                updateByProbe(newRec, rec);
            } else {
                // Find device in @field receivers already by udp broadcast or Bonjour
                updateByBroadcast(newRec, rec, bUdpBroadcast);
            }
            break;
        }
        // In smart config mode, devices seen for the first time are added through the handler
        // without any vid/pid check.
        if(!bFind && state==MODE_SMART_CONFIG){
            Message msg = Message.obtain();
            msg.obj = newRec;
            msg.what = BonjourHandler.UPDATE_BROADCAST_INFO;
            bonjourHandler.sendMessage(msg);
        }
        return bFind;
    }

    /**-------------------------------------------------------------------------------------------
     * Receivers are found by same MAC. Update the previous receiver with information obtained
     * from probing, if it was not found by probe or its configured state has changed.
     *
     * @param finderReceiver newly found receiver
     * @param dstReceiver known receiver
     */
    private void updateByProbe(OmniCfgReceiver finderReceiver, OmniCfgReceiver dstReceiver) {
        // A known device is overwritten by probe data only if it was not yet found by probe or if
        // its configured flag disagrees. When the probe says it is unconfigured, its configured,
        // connected and status flags are all cleared.
        if (!dstReceiver.isFindByProbe()||(dstReceiver.isConfig() != finderReceiver.isConfig())) {
            dstReceiver.parseProbeInfo(finderReceiver);
            if (!finderReceiver.isConfig()) {
                dstReceiver.setConfig(false);
                dstReceiver.setConnect(false);
                dstReceiver.setHaveWifiStatus(false);
            }
        }
    }

    /**-------------------------------------------------------------------------------------------
     * Receivers are found by same MAC. Update the previous receiver with Bonjour service info
     * or UDP broadcast data, unless it was found by probe and is not configured.
     * Bonjour info with an unchanged version is skipped.
     */
    private void updateByBroadcast(OmniCfgReceiver finderReceiver, OmniCfgReceiver dstReceiver, boolean bUdpBroadcast) {
        // Devices known by probe and not configured keep their probe data. Bonjour info is skipped
        // when its version equals the stored one, but UDP broadcasts are always parsed.
        if (dstReceiver.isFindByProbe() && !dstReceiver.isConfig()) {
            return;
        }
        // Current Bonjour service info is same with previous one
        if (!bUdpBroadcast && dstReceiver.getVersion() != null && dstReceiver.getVersion().equals(finderReceiver.getVersion())){
            return;
        }
        // Current Bonjour service info is different from previous one
        else {
            // If current finderReceiver is from Bonjour service info
            if(finderReceiver.getServiceInfo()!=null){
                dstReceiver.parseServiceInfo(finderReceiver.getServiceInfo());
            }
            // If current finderReceiver is from Normal UDP broadcast
            else {
                // Parse normal service info
                try {
                    // If parsing changes isCurrentConfig from false to true, the device is removed
                    // from configuredReceivers; the next notify pass then re-adds it and fires
                    // onConfigDeviceSuccess for the current configuration.
                    boolean bPreConfig = dstReceiver.isCurrentConfig();
                    dstReceiver.parseBroadcastInfo(finderReceiver.getJsonUdpData(), finderReceiver.getUdpAddress());
                    if(!bPreConfig && dstReceiver.isCurrentConfig()){
                        configuredReceivers.remove(dstReceiver);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugMessage.getInstance().debug("Oh shit, error: " + e.toString(), 1);
                }
            }
            // Mark the applied device as responded
            if(applyMac!=null&&dstReceiver.getDeviceMac().equals(applyMac)&&state==STATE_APPLY){
                deviceResponded = true;
            }
            // Announcing itself by broadcast or Bonjour shows the device is not in pure station
            // mode.
            if(dstReceiver.isFindByProbe()){
                dstReceiver.setPureStaMode(false);
            }
            // Defers the caller notification to the end of the current discovery window.
            needRefresh=true;
        }
    }

    /**-------------------------------------------------------------------------------------------
     * Stop the current step.
     * 1.In one-key mode, switch to updating device status and report a timeout to the caller
     * 2.When probing, report the probe result
     * 3.Otherwise mark the current device as not responding on timeout
     */
    public void stopProbing(boolean bTimeOut){
        // Ends the current step. The sequence number is advanced so late replies carrying the old
        // number no longer match.
        busy=false;
        advanceSeqNum();
        if(OmniSetting.IS_NEED_LEAVE_SNIFFER){
            state=-1;
            startUpdateDeviceStatus();
            stopSmartConfig();
            if(bTimeOut){
                // The error code is taken from the first device's stage only, or -1 with no
                // devices. For example, a first device stuck at stage 3 gives "Device
                // unresponsive, error code = 3", and one at 21 gives the Wi-Fi connect failure
                // message.
                int errorCode=-1;
                String errorMsg;
                if(deviceStages.size()>0){
                    errorCode=deviceStages.get(0);
                }
                switch (errorCode)
                {
                    case -1:
                        errorMsg = "No device found";
                        break;
                    case 1:
                        errorMsg = "Device unresponsive";
                        break;
                    case 2:
                        errorMsg = "Device unresponsive";
                        break;
                    case 3:
                        errorMsg = "Device unresponsive";
                        break;
                    case ERROR_CONNECT_FAILED:
                        errorMsg = "Device connect to Wi-Fi failed";
                        break;
                    default:
                        errorMsg = "Unknown error";
                        break;
                }
                errorMsg+=", error code = "+errorCode;
                callback.onConfigAllDevicesFailed(errorMsg);
            }
        }else if(state==STATE_PROBE){
            checkProbeState();
            if(receivers.size() > 0) {
                 finishProbeSuccess();
            } else {
                 finishProbeFailed();
            }
        }else{
            // Outside probing and one-key mode, a timeout marks the targeted device as not
            // responding, which also makes sendStatusProbes skip it.
            if(bTimeOut){
                if(receivers.get(itemIndex)!=null) {
                    receivers.get(itemIndex).setNoResponse(true);
                }
            }
        }
    }

    /*===============================================================================================
     * External callers
     ===============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Initialize JmDNS
     */
    public void initJmDNS() {
        try {
            DebugMessage.getInstance().debug("initJmDNS()", 1);
            // The multicast lock is acquired only once and kept across JmDNS rebuilds. It is
            // reference counted, and stopJmDNS releases it once.
            if (multicastLock == null) {
                multicastLock = wifiManager.createMulticastLock(getClass().getName());
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
            }
            // Closes any previous instance before creating a new one bound to localAddress, so
            // rebuilding also drops cached service info.
            if (jmDns != null) {
                jmDns.close();
            }
            jmDns = JmDNS.create(localAddress, "OMNI");
        } catch (IOException e) {
            DebugMessage.getInstance().debug("IOException - jmdns not created", 1);
        }
    }

    /**-------------------------------------------------------------------------------------------
     * Stop JmDNS
     */
    public void stopJmDNS() {
        // Closing and releasing happen on a new thread, so this call returns before jmDns becomes
        // null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugMessage.getInstance().debug("stopJmDNS()", 1);
                    if (jmDns != null) {
                        jmDns.close();
                        jmDns = null;
                    }
                    if (multicastLock != null) {
                        multicastLock.release();
                        multicastLock = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**-------------------------------------------------------------------------------------------
     * Update JmDNS
     */
    public void changeJmDnsLocalHost() {
        localAddress = getDeviceIpAddress();
        // Rebuilds JmDNS on the new address only when one already exists; otherwise the next
        // initJmDNS uses the refreshed address.
        if (jmDns != null) {
            initJmDNS();
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Service listener to catch resolved services
     */
    private void createServiceListener() {
        // Bonjour flow: serviceAdded asks JmDNS to resolve the service, and serviceResolved builds
        // a receiver from the resolved info, then merges it or posts it as a new device.
        serviceListener = new ServiceListener() {
            public void serviceResolved(ServiceEvent event) {
                DebugMessage.getInstance().debug("Service resolved: " + event.getInfo().getQualifiedName() + ", address: " + event.getInfo().getHostAddresses()[0], 1);
                ServiceInfo tempInfo = event.getInfo();
                OmniCfgReceiver curReceiver = new OmniCfgReceiver(tempInfo);
                // In test-device mode, only the configured test device is accepted.
                if(OmniSetting.IS_TEST_DEVICE && !curReceiver.getSsidMac().contains(OmniSetting.TEST_DEVICE)){
                    return;
                }
                // Check if Bonjour info updates a known receiver
                if(handleFoundReceiver(curReceiver,false)){
                    // No operation
                }else{
                    // New devices are considered only while probing, and then only if vid/pid
                    // match (or both are empty) and the device reports a connection.
                    boolean bChcekVidPid = false;
                    if (state == STATE_PROBE) {
                        // Check if Vid & Pid matches
                        if (curReceiver.getStrVid().equals(vid) && curReceiver.getStrPid().equals(pid)) {
                            bChcekVidPid = true;
                        }
                        if (vid.equals("") && pid.equals("")) {
                            bChcekVidPid = true;
                        }
                        // Notify that new receiver has been found ONLY IN STATE_PROBE
                        if (curReceiver.isConnect() && !bonjourFound && bChcekVidPid) {
                            bonjourFound = true;
                            // Send message to handler
                            Message msg = Message.obtain();
                            msg.obj = curReceiver;
                            msg.what = BonjourHandler.UPDATE_SERVICE_INFO;
                            bonjourHandler.sendMessage(msg);
                        }
                    }
                }

            }
            public void serviceRemoved(ServiceEvent event) {
                DebugMessage.getInstance().debug("Service removed: " + event.getName(), 1);
            }
            public void serviceAdded(ServiceEvent event) {
                // Requests resolution with a 1 ms timeout, so resolved info arrives later through
                // serviceResolved.
                jmDns.requestServiceInfo(event.getType(), event.getName(), 1L);
            }
        };
    }

    /**-------------------------------------------------------------------------------------------
     * Unregister ScanResultReceiver,
     * Finish the current discovery period
     * Stop Bonjour service
     * Stop udp server thread
     */
    public void unRegister(Activity activity) {
        // Stops scan delivery first, then ends any pending discovery window, then shuts down JmDNS
        // and the UDP server.
        activity.unregisterReceiver(scanResultReceiver);
        checkProbeState();
        stopJmDNS();
        UdpServer.getInstance(this).stopUdpServer();
    }

    /**-------------------------------------------------------------------------------------------
     * Drops the devices found by an earlier search
     */
    public void clearList() {
        // Also clears the reported set, so devices found again are reported as new successes.
        receivers.clear();
        configuredReceivers.clear();
    }

    /**-------------------------------------------------------------------------------------------
     * Used by caller to set target MAC
     *
     * @param macString target MAC
     */
    public void setTargetMac(String macString) {
        targetMac = macString;
    }

    /**-------------------------------------------------------------------------------------------
     * Used by caller to get target MAC
     *
     */
    public String getTargetMac() {
        return targetMac;
    }

    /**-------------------------------------------------------------------------------------------
     * Used by caller to set the index of receiver in the receivers list
     *
     * @param index the receiver's index of receivers list
     */
    public void setItemIndex(int index) {
        itemIndex = index;
    }

    /**-------------------------------------------------------------------------------------------
     * To identify whether there is something conducting
     *
     * @return true if a command is in progress
     */
    public boolean isProbing() {
        return busy;
    }
    /*===============================================================================================
     * Internal methods
     ===============================================================================================*/
    private int seqNum = 1;

    /**
     * Builds the command SSID as CMD_START_STR, two hex digits of 4 times the sequence number, two
     * hex digits of the command, two hex digits of the data length, then the data. For example,
     * probe seqNum 3, command 0 and data "ab12" give "OMNI" "0c" "00" "04" "ab12". A null data
     * argument sends nothing.
     */
    private void sendCommand(int cmd, String data) {
        if(data!=null){
            // Removes earlier command networks first, so only this command is offered during the
            // scan.
            clearNetworkId();
            StringBuilder networkSSID = new StringBuilder(CMD_START_STR);
            // Seq number
            if(state==STATE_PROBE){
                // Probing uses the sender-wide seqNum; every other step uses the targeted
                // receiver's own number, which must be in range of itemIndex.
                networkSSID.append(String.format("%02x", 4 * seqNum));
            }else {
                networkSSID.append(String.format("%02x",
                        4 * receivers.get(itemIndex).getSeqNum()));
            }
            // Command
            networkSSID.append(String.format("%02x", cmd));
            // Data
            if ((state==STATE_SET_NONCE||state==STATE_GET_STATUS||state==STATE_GET_ADDRESS
                    ||state==STATE_APPLY||state==STATE_AUTH_PASS||state==STATE_CHANGE_DEVICE)&&!skipDataAppend) {
                // On a first send in these states the device is addressed by appending targetMac;
                // on resends skipDataAppend prevents appending it a second time.
                data += targetMac;
            }
            // Apply also carries the device mode as two hex digits after the MAC.
            if((state==STATE_APPLY)&&!skipDataAppend){
                data += String.format("%02x",OmniSetting.getDeviceMode());
            }
            // Reset here so the flag covers exactly one send.
            skipDataAppend=false;
            // The length counts characters of data. A length up to 255 takes exactly two hex
            // digits.
            networkSSID.append(String.format("%02x", data.length()));
            networkSSID.append(data);
            lastCmdId = cmd;
            lastCmdData = data;

            DebugMessage.getInstance().debug("Probe SSID = " + networkSSID.toString(), 1);
            try {
                // The network is built open (no key management) and hidden, with the SSID quoted
                // as WifiConfiguration expects.
                WifiConfiguration conf = new WifiConfiguration();
                conf.allowedAuthAlgorithms.clear();
                conf.allowedGroupCiphers.clear();
                conf.allowedKeyManagement.clear();
                conf.allowedPairwiseCiphers.clear();
                conf.allowedProtocols.clear();
                conf.SSID = "\"" + networkSSID.toString() + "\"";
                conf.hiddenSSID = true;
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // Drops any saved network with this exact SSID, so addNetwork does not meet a
                // duplicate.
                WifiConfiguration tempConfig = findConfigBySsid(networkSSID.toString());
                if (tempConfig != null){
                    wifiManager.removeNetwork(tempConfig.networkId);
                }
                int netId = wifiManager.addNetwork(conf);
                // addNetwork returned -1: the sequence number is bumped and the step is retried,
                // or a discovery window is opened if probing has gone on long enough.
                if (netId == -1) {
                    advanceSeqNum();
                    retryOrSendProbe();
                } else {
                    // Scans are spaced at least PROBE_MIN_INTERVAL_TIME apart. If the last one was
                    // too recent, the enable and scan run after a full interval on a
                    // CountDownTimer. enableNetwork with false leaves other networks enabled.
                    if (System.currentTimeMillis() - lastProbeTime > Constants.Threshold.PROBE_MIN_INTERVAL_TIME) {
                        scanPending = true;
                        wifiManager.enableNetwork(netId, false);
                        wifiManager.startScan();
                    } else {
                        (new CountDownTimer(Constants.Threshold.PROBE_MIN_INTERVAL_TIME,
                                Constants.Threshold.PROBE_MIN_INTERVAL_TIME) {
                            public void onFinish() {
                                scanPending = true;
                                wifiManager.enableNetwork(netId, false);
                                wifiManager.startScan();
                            }
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                        }).start();
                    }
                    // Updated when the scan is scheduled, even if it is delayed, so the next
                    // command measures from this one.
                    lastProbeTime=System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Looks up a saved network whose stored SSID equals the given one in quotes; returns null when
     * there is none or when the system returns no list.
     */
    private WifiConfiguration findConfigBySsid(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration configuration : existingConfigs) {
            if (configuration.SSID.equals("\"" + SSID + "\"")) {
                return configuration;
            }
        }
        return null;
    }
    private void sendStatusProbes() {
        // Sends one status command (5) per device whose status is still needed, all enabled
        // together so a single scan carries them. Each device uses its own sequence number and its
        // SSID MAC as data.
        clearNetworkId();
        long curTime = System.currentTimeMillis();
        ArrayList<Integer> netIdList = new ArrayList<>();
        for (int i = 0; i < receivers.size(); i++) {
            OmniCfgReceiver receiver = receivers.get(i);
            StringBuilder networkSSID = new StringBuilder(CMD_START_STR);
            // Because && binds before ||, a device is probed if it is configured but not
            // connected, or if it has no Wi-Fi status yet. For example, configured=true,
            // connected=false, haveStatus=true is probed; configured=true, connected=true,
            // haveStatus=true is skipped.
            if (!(receiver.isConfig() && !receiver.isConnect() || !receiver.isHaveWifiStatus())) {
                continue;
            }
            if (receiver.isNoResponse()) {
                continue;
            }
            // The first probe records a start time. Once WAIT_DEVICE_RESPONSE has passed since
            // then, the device is marked as not responding and is skipped from then on.
            if (receiver.getStartGetStatusTime() == -1) {
                //records the time when start to get status.
                receiver.setStartGetStatusTime(curTime);
            }
            //if the device doesn't respond within the threshold, Threshold.WAIT_DEVICE_RESPONSE,
            //set the noResponse flag to true;
            if ((curTime - receiver.getStartGetStatusTime()) > Constants.Threshold.WAIT_DEVICE_RESPONSE) {
                DebugMessage.getInstance().debug("The device doesn't respond within the time(Threshold.WAIT_DEVICE_RESPONSE), MAC = " + receiver.getDeviceMac(), 1);
                receiver.setNoResponse(true);
                continue;
            }
            networkSSID.append(String.format("%02x", 4 * receiver.getSeqNum()));
            // 5: get status command
            networkSSID.append(String.format("%02x", 5));
            String data = receiver.getSsidMac();
            networkSSID.append(String.format("%02x", data.length()));
            networkSSID.append(data);
            DebugMessage.getInstance().debug("Probe SSID = " + networkSSID.toString(), 1);
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID.toString() + "\"";
            conf.hiddenSSID = true;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            WifiConfiguration tempConfig = findConfigBySsid(networkSSID.toString());
            if (tempConfig != null) {
                wifiManager.removeNetwork(tempConfig.networkId);
            }
            int netId = wifiManager.addNetwork(conf);
            if (netId != -1) {
                wifiManager.enableNetwork(netId, false);
                netIdList.add(netId);
            }
        }
        // A scan is started only if at least one network was added and the state is still
        // STATE_GET_STATUS. Otherwise pollPhase becomes 1, so this same polling tick posts a
        // discovery window instead.
        if (netIdList.size() != 0 && state == STATE_GET_STATUS) {
            gotScanResult = true;
            wifiManager.startScan();
        } else {
            gotScanResult = false;
            oneKeyScanPending = false;
            pollPhase = 1;
        }
    }
    public void clearNetworkId() {
        DebugMessage.getInstance().debug("clearNetworkId()", 1);
        // Quotes are stripped before the prefix test, because saved SSIDs are stored quoted.
        List<WifiConfiguration> listConfig = wifiManager.getConfiguredNetworks();
        if (listConfig != null) {
            for (WifiConfiguration config : listConfig) {
                String strSsid = config.SSID.replace("\"", "");
                if (strSsid.startsWith(CMD_START_STR)) {
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        DebugMessage.getInstance().debug("clearNetworkId() finished", 1);
    }
    /**-------------------------------------------------------------------------------------------
     * Resend the last command.
     * Service discovery is started instead when probing has lasted long enough,
     * or when applying has been retried too often.
     */
    private void retryOrSendProbe(){
        // Probing resends the same probe until PROBE_DEVICE_PERIOD has passed since
        // probeStartTime, then opens a discovery window, and the window's end resends the probe.
        if(state==STATE_PROBE) {
            if (System.currentTimeMillis() - probeStartTime > Constants.Threshold.PROBE_DEVICE_PERIOD) {
                startServiceDiscovery();
            }else {
                skipDataAppend = true;
                sendCommand(lastCmdId, lastCmdData);
            }
        }else{
            // Only in device mode 9 does apply count retries. Past APPLY_RETRY_COUNT the device is
            // marked configured, its MAC is stored in applyMac, and a discovery window waits for
            // it to announce itself instead of resending.
            if(state==STATE_APPLY&&(OmniSetting.getDeviceMode() == 9)) {
                retryCount++;
                if (retryCount > Constants.Threshold.APPLY_RETRY_COUNT) {
                    receivers.get(itemIndex).setConfig(true);
                    applyMac =receivers.get(itemIndex).getDeviceMac();
                    startServiceDiscovery();
                    return;
                }
            }
            skipDataAppend=true;
            sendCommand(lastCmdId,lastCmdData);
        }
    }
    /**
     * Probing advances the sender-wide number; other steps advance the targeted receiver's, which
     * is skipped when itemIndex is out of range.
     */
    private void advanceSeqNum(){
        if (state==STATE_PROBE) {
            seqNum++;
            // Numbers run from 1 to 63 and then wrap to 1, so 4 times the number is at most 252
            // (0xfc) and fits in the two hex digits sendCommand writes.
            if (seqNum > 63) {
                seqNum = 1;
            }
        }else {
            if(itemIndex<receivers.size()){
                receivers.get(itemIndex).plusSeqNum();
            }
        }
    }
    private void decrementSeqNum(){
        // Inverse of advanceSeqNum for probing; 0 wraps back to 63.
        if (state==STATE_PROBE) {
            seqNum--;
            if (seqNum == 0) {
                seqNum = 63;
            }
        }
    }
    public int getSeqNum(){
        return seqNum;
    }
    public void setSeqNum(int seqNum){
        this.seqNum=seqNum;
    }
    @TargetApi(17)
    private void handleProbeScanResults(){
        // Parses only the scan this sender started while a command is running; other broadcasts
        // are ignored. Command networks are removed right away so the phone stops offering them.
        if (scanPending&&busy) {
            scanPending = false;
            clearNetworkId();
            List<ScanResult> results = wifiManager.getScanResults();
            if(!isScanResultEmpty(results)){
                try {
                    boolean bFind = false;
                    // Results are walked from last to first, and each prefixed SSID is parsed into
                    // a receiver along with the known entry having the same MAC.
                    for (int i = results.size() - 1; i >= 0; i--) {
                        ScanResult result = results.get(i);
                        String wifiName = result.SSID;
                        if (wifiName.startsWith(CMD_START_STR)){
                            if((!OmniSetting.IS_TEST_DEVICE)||wifiName.contains(OmniSetting.TEST_DEVICE)){
                                OmniCfgReceiver localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
                                OmniCfgReceiver receiver = null;
                                for(OmniCfgReceiver rec:receivers){
                                    if(rec.getDeviceMac().equals(localReceiver.getDeviceMac())){
                                        receiver=rec;
                                        break;
                                    }
                                }
                                // Handle receiver found during probe
                                if (state==STATE_PROBE && localReceiver.isCmdSuccess() && localReceiver.getSeqNum() == seqNum) {
                                    // During probing, a reply counts only if its command succeeded
                                    // and it carries the current seqNum. The response type decides
                                    // what it contributes.
                                    bFind = true;
                                    switch (localReceiver.getResponseCmd()) {
                                        // Type 0 is a device announcement. An unknown MAC is
                                        // added, but in AP-only mode only if the same scan also
                                        // shows a network with that MAC as BSSID, whose SSID and
                                        // security are then stored and whose flags are set to
                                        // configured and connected.
                                        case 0:
                                            // Add all the receivers that find the normal configuration mode.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                localReceiver.setTimeStamp(result.timestamp);
                                            }
                                            localReceiver.checkIsConfiged();
                                            // Find New device
                                            if (receiver==null&&!handleFoundReceiver(localReceiver, true)) {
                                                boolean bFindMatchSsid = false;
                                                if (OmniSetting.isOnlySupportApMode()) {
                                                    for(ScanResult re:results){
                                                        if (localReceiver.getDeviceMac().equals(re.BSSID)){
                                                            localReceiver.setDeviceApInfo(re.SSID, re.capabilities);
                                                            //Set AP mode default config and connect status
                                                            localReceiver.setHaveWifiStatus(true);
                                                            localReceiver.setConfig(true);
                                                            localReceiver.setConnect(true);
                                                            bFindMatchSsid = true;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    bFindMatchSsid = true;
                                                }
                                                if (bFindMatchSsid) {
                                                    localReceiver.initVendorAndProduct();
                                                    receivers.add(localReceiver);
                                                    lastReceiver.resetCmdSuccess();
                                                    DebugMessage.getInstance().debug("Find new device by probe, MAC = " + localReceiver.getDeviceMac(), 1);
                                                }
                                            }
                                            break;
                                        // Type 1 carries a known device's Wi-Fi status: status 0
                                        // passes the detailed status to handleWifiStatus, and the
                                        // device is marked as having status.
                                        case 1:
                                            if (receiver != null) {
                                                if (localReceiver.getWifiStatus() == 0) {
                                                    handleWifiStatus(receiver, localReceiver.getDetailWifiStatus());
                                                }
                                                receiver.setHaveWifiStatus(true);
                                                receiver.checkIsSupportConfigTimeout(localReceiver.getArrayBssid());
                                                break;
                                            }
                                        // Type 2 stores a nonce obtained by scanning. setNonce and
                                        // onNonceReady then use it instead of asking the device.
                                        case 2:
                                            Log.d("DEBUG_NORMAL", "**********SET SCAN NONCE**********");
                                            if (receiver != null) {
                                                receiver.setScanNonce(localReceiver.getDeviceNonce());
                                            }
                                            break;
                                        default:
                                    }
                                } else if(receivers.size()>itemIndex&&(wifiName.substring(CMD_START_STR.length()).equals(targetMac))
                                        && localReceiver.getSeqNum() == receivers.get(itemIndex).getSeqNum()){
                                    // Outside probing, a reply counts only if its SSID after the
                                    // prefix equals targetMac and its sequence number matches the
                                    // targeted device. It is then kept as lastReceiver.
                                    if (receiver!=null&&localReceiver.getResponseCmd() == 0) {
                                        // Stop at a response that is not newer than the last one
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            // On API 17 and up, only a reply newer than the last
                                            // accepted one counts; an older or equal one ends the
                                            // walk over results, leaving bFind false and the
                                            // command resent.
                                            if(receiver.getTimeStamp() < result.timestamp){
                                                receiver.setTimeStamp(result.timestamp);
                                            }else{
                                                break;
                                            }
                                        }
                                        bFind = true;
                                        lastReceiver = localReceiver;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A successful reply advances the sequence number and hands control to the
                    // step's next action, such as sending the next chunk or finishing the step.
                    if(bFind&&lastReceiver.isCmdSuccess()) {
                        advanceSeqNum();
                        switch(state){
                            case STATE_PROBE:
                                // Probing undoes the advance, so seqNum stays the same and further
                                // rounds keep collecting devices under it until the probe window
                                // closes.
                                decrementSeqNum();
                                updateProbeInfo();
                                retryOrSendProbe();
                                return;
                            case STATE_SET_NONCE:
                                onNonceReady();
                                return;
                            case STATE_SET_WIFI:
                                sendNextWifiInfoChunk();
                                return;
                            case STATE_APPLY:
                                finishApplyWifi();
                                return;
                            case STATE_GET_STATUS:
                                onDeviceStatusReceived(lastReceiver.getWifiStatus());
                                return;
                            case STATE_GET_ADDRESS:
                                onDeviceAddressReceived(lastReceiver.getAddress());
                                return;
                            case STATE_SET_PASS:
                                sendNextPassChunk();
                                return;
                            case STATE_AUTH_PASS:
                                finishAuthDevice();
                                return;
                            case STATE_CHANGE_PASS:
                                sendNextChangePassChunk();
                                return;
                            case STATE_CHANGE_DEVICE:
                                finishChangeDevicePass();
                                return;
                            default:
                                return;
                        }
                    }else if(!bFind){
                        retryOrSendProbe();
                    }else{
                        // A matching reply that reports failure ends the command: busy is cleared
                        // and the step's failure callback fires. Probing is the exception; there
                        // the probe is simply resent.
                        DebugMessage.getInstance().debug("COMMAND ERROR!!!, BSSID = " + lastReceiver.getWifiData(), 1);
                        advanceSeqNum();
                        busy = false;
                        switch(state){
                            case STATE_PROBE:
                                retryOrSendProbe();
                                return;
                            case STATE_SET_NONCE:
                                // For a failed nonce step, the purpose stored by setNonce chooses
                                // which failure is reported.
                                if(nonceType==SET_NONCE_AUTH){
                                    callback.onAuthDevicePassFailed(true);
                                }else if(nonceType==SET_NONCE_CHANGE){
                                    callback.onChangeDevicePassFailed();
                                }else{
                                    callback.onApplyWifiConfigFailed();
                                }
                                return;
                            case STATE_SET_WIFI:
                            case STATE_APPLY:
                                callback.onApplyWifiConfigFailed();
                                return;
                            case STATE_GET_STATUS:
                                callback.onGetDeviceStatusFailed();
                                return;
                            case STATE_GET_ADDRESS:
                                callback.onGetDeviceAddressFailed();
                                return;
                            case STATE_SET_PASS:
                            case STATE_AUTH_PASS:
                                callback.onAuthDevicePassFailed(false);
                                return;
                            case STATE_CHANGE_PASS:
                            case STATE_CHANGE_DEVICE:
                                callback.onChangeDevicePassFailed();
                                return;
                            default:
                                return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void handleStatusScanResults(){
        // Parses a status scan only while listening and after a scan started by sendStatusProbes
        // or a polling tick.
        if (listening && (gotScanResult || oneKeyScanPending)){
            gotScanResult = false;
            clearNetworkId();
            List<ScanResult> results = wifiManager.getScanResults();
            if(!isScanResultEmpty(results)){
                try {
                    for (ScanResult result : results) {
                        String wifiName = result.SSID;
                        if (wifiName.startsWith(CMD_START_STR)){
                            if((!OmniSetting.IS_TEST_DEVICE)||wifiName.contains(OmniSetting.TEST_DEVICE)){
                                OmniCfgReceiver localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
                                int recIndex=-1;
                                String mac=localReceiver.getDeviceMac();
                                for(OmniCfgReceiver receiver:receivers){
                                    if(receiver.getDeviceMac().equals(mac)){
                                        recIndex=receivers.indexOf(receiver);
                                        break;
                                    }
                                }
                                if(recIndex==-1){
                                    continue;
                                }
                                OmniCfgReceiver receiver = receivers.get(recIndex);
                                if (localReceiver.getSeqNum() == receiver.getSeqNum()) {
                                    // For an unconfigured device with no status yet, the first
                                    // matching reply only records that status exists; the sequence
                                    // number is not advanced.
                                    if((!receiver.isConfig() && !receiver.isHaveWifiStatus())){
                                        receiver.setHaveWifiStatus(true);
                                        receiver.checkIsSupportConfigTimeout(localReceiver.getArrayBssid());
                                    }else{
                                        // A failed status command advances that device's sequence
                                        // number, so the next poll asks again with a fresh one.
                                        if (!localReceiver.isCmdSuccess()) {
                                            receiver.plusSeqNum();
                                            continue;
                                        }
                                        DebugMessage.getInstance().debug("Device = " + localReceiver.getSsidMac(), 1);
                                        DebugMessage.getInstance().debug("BSSID of Status = " + localReceiver.getWifiData(), 1);
                                        receiver.setHaveWifiStatus(true);
                                        receiver.plusSeqNum();
                                        // Status 0 for a configured but unconnected device: the
                                        // configured and connected flags are first restored to
                                        // their values from before the apply, then
                                        // handleWifiStatus sets them true on success or reports a
                                        // failure.
                                        if ((localReceiver.getWifiStatus() == 0) && (receiver.isConfig()) && (!receiver.isConnect())) {
                                            receiver.setConfig(receiver.isConnectBeforeApply());
                                            receiver.setConnect(receiver.isConnectBeforeApply());
                                            receiver.setPureStaMode(false);
                                            handleWifiStatus(receiver, localReceiver.getDetailWifiStatus());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    oneKeyScanPending = false;
                    pollPhase = 1;
                }
            }
        }
    }

    private void handleWifiStatus(OmniCfgReceiver receiver, int deviceStatus) {
        switch (deviceStatus) {
            case GET_STATUS_CONNECT_SUCCESS:
                DebugMessage.getInstance().debug(receiver.getDeviceMac() + " had connected to Wifi", 1);
                receiver.setConfig(true);
                receiver.setConnect(true);
                break;
            case GET_STATUS_AP_NOT_FOUND:
            case GET_STATUS_NO_IP_GOT:
            case GET_STATUS_IP_CONNECT_FAIL:
            case GET_STATUS_DEVICE_TIMEOUT:
            case GET_STATUS_PASS_ERROR:
                // On failure the status timer and status flag are reset, so sendStatusProbes keeps
                // polling the device. The apply failure is reported once, because haveApply is
                // cleared when it is reported.
                receiver.setStartGetStatusTime(-1);
                receiver.setHaveWifiStatus(false);
                if (receiver.isHaveApply()) {
                    receiver.setHaveApply(false);
                    callback.onShowApplyFailMessage(deviceStatus, receiver.getDeviceMac());
                    DebugMessage.getInstance().debug("Apply Failed, error code = " + deviceStatus, 1);
                }
                break;
            default:
        }
    }
    /*==============================================================================================
     * Probe devices
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Probe the device
     *
     * @param vid Vendor ID for Bonjour/UPnP service discovery
     * @param pid Product ID for Bonjour/UPnP service discovery
     * @return True if probing has been started
     */
    public boolean probeDevice(String vid, String pid) {
        boolean bRet = false;
        // Starts probing unless a command is running. The result is reported later, through
        // onGetProbeInfoSuccess or onGetProbeInfoFailed when stopProbing is called.
        if (!busy) {
            busy = true;
            this.vid = vid;
            this.pid = pid;
            OmniSetting.IS_NEED_LEAVE_SNIFFER = false;
            state=STATE_PROBE;
            // Each probe starts with a fresh JmDNS, so Bonjour results come from this probe only.
            initJmDNS();
            receivers.clear();
            // receivers was just cleared, so this returns at its empty check and seqNum keeps its
            // value.
            setSeqNumForAllDevice();
            // Ends any running discovery window and status polling. With the state already set to
            // probe, this also advances seqNum, so the probe uses a number unlike any earlier
            // command.
            stopUpdateDeviceStatus();
            probeStartTime=System.currentTimeMillis();
            // 0: probe command
            sendCommand(0, vid + pid);
            bRet = true;
        }
        return bRet;
    }
    /**-------------------------------------------------------------------------------------------
     * Notify the caller of the current receivers
     */
    private void updateProbeInfo(){
        // One-key mode reports only the configured devices, after updating them; normal mode
        // reports every known device.
        if(OmniSetting.IS_NEED_LEAVE_SNIFFER){
            // In one-key mode, success is also checked for all devices; smart config only reports
            // newly connected ones.
            if(state!=MODE_SMART_CONFIG) {
                notifyOneKeyProgress();
            }else{
                notifyConnectedDevices();
            }
            callback.onUpdateProbeInfo(configuredReceivers);
        }else{
            callback.onUpdateProbeInfo(receivers);
        }
    }

    private void notifyOneKeyProgress() {
        // All devices succeed only if each is both connected and configured with the current
        // settings, and the list is not empty. Setting the state to -1 makes
        // onConfigAllDevicesSuccess fire once.
        boolean bSuccess = true;
        for (OmniCfgReceiver receiver : receivers) {
            if (receiver.isConnect()) {
                if(!configuredReceivers.contains(receiver)){
                    configuredReceivers.add(receiver);
                    if(receiver.isCurrentConfig()){
                        callback.onConfigDeviceSuccess(receiver);
                    }
                }
            }
            if (!(receiver.isConnect() && receiver.isCurrentConfig())) {
                bSuccess = false;
            }
        }
        if (bSuccess && receivers.size() != 0) {
            if(state!=-1){
                state = -1;
                callback.onConfigAllDevicesSuccess();
            }
        }
    }

    private void notifyConnectedDevices() {
        for (OmniCfgReceiver receiver : receivers) {
            if (receiver.isConnect()) {
                if(!configuredReceivers.contains(receiver)){
                    configuredReceivers.add(receiver);
                    if(receiver.isCurrentConfig()){
                        callback.onConfigDeviceSuccess(receiver);
                    }
                }
            }
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Probe devices successfully
     * Assign the current seqNum to all receivers, then notify caller
     */
    private void finishProbeSuccess(){
         busy=false;
         // Every found device takes the probe's seqNum, so each one's single-device commands
         // continue from the same number.
         assignSeqNumToAll();
         if(!OmniSetting.IS_NEED_LEAVE_SNIFFER){
             callback.onGetProbeInfoSuccess(receivers);
         }
    }
    /**-------------------------------------------------------------------------------------------
     * No device found: reset target MAC and notify caller
     */
    private void finishProbeFailed(){
         busy=false;
         // Clearing targetMac means no stale device is addressed after an empty probe.
         targetMac="";
         if(!OmniSetting.IS_NEED_LEAVE_SNIFFER){
             callback.onGetProbeInfoFailed();
         }
    }
    /*==============================================================================================
     * Get nonce from service
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to get nonce calculated using random data
     *
     */
    public boolean setNonce(int nonceType){
        boolean bRet=true;
        // Returns false while busy. Otherwise a nonce is requested with command 3 for the device
        // at itemIndex, unless a nonce from scanning is already stored; in that case it completes
        // at once.
        if(busy){
            bRet=false;
        }else{
            busy=true;
            // The random value is reset before createNonce, and generateKey later combines it with
            // the device nonce in onNonceReady.
            KeyExchange.getInstance().resetRandnum();
            this.nonceType=nonceType;
            state=STATE_SET_NONCE;
            stopUpdateDeviceStatus();
            // Ask the device for its nonce unless one was already obtained by scanning
            if(receivers.get(itemIndex).getScanNonce()==0){
                sendCommand(3, KeyExchange.getInstance().createNonce());
            }else{
                onNonceReady();
            }
        }
        return bRet;
    }
    /**-------------------------------------------------------------------------------------------
     * Make AES key from the device nonce when data encryption is enabled,
     * then notify caller with onSetNonceSuccess.
     */
    private void onNonceReady(){
        busy=false;
        // With encryption on, the AES key comes from the device nonce. A nonzero nonce stored from
        // scanning wins; 0 means none, and then the nonce from the last reply is used.
        if(OmniSetting.isDataEncrypt()){
            //There are two ways to get device nonce, normal probe or scan probe
            int deviceNonce=receivers.get(itemIndex).getScanNonce();
            if(deviceNonce==0) {
                deviceNonce=lastReceiver.getDeviceNonce();
            }
            DebugMessage.getInstance().debug("Device Nonce = "+String.format("%x", deviceNonce),1);
            aesKey = KeyExchange.getInstance().generateKey(deviceNonce);
        }
        // Reports whether the device asks for a password, from the last matching reply.
        callback.onSetNonceSuccess(nonceType,lastReceiver.isNeedAuthPass());
    }
    /**
     * Key used by the pass and Wi-Fi info commands, set only by onNonceReady when encryption is
     * on.
     */
    private byte[] aesKey;
    /**
     * Encrypted pass payload shared by the pass-setting and pass-changing flows, sent in
     * CMD_DATA_LENGTH-sized pieces.
     */
    private String pendingPassData;
    /*==============================================================================================
     * Setting device pass by sending password to service
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to relay device pass to the service
     *
     * @param pass device pass
     */
    public void setDevicePass(String pass){
        if(!busy){
            busy=true;
            state=STATE_SET_PASS;
            chunkIndex=0;
            // Payload is the pass length as two hex digits followed by the pass, for example
            // "05hello". It is then encrypted with aesKey, so setNonce must have completed first.
            pendingPassData=String.format("%02x",pass.length())+pass;
            pendingPassData=OmniCrypt.getInstance().getCipherText(pendingPassData.getBytes(),aesKey);
            // Chunk count is rounded up. For example, with a 70-character cipher text and a chunk
            // length of 30, it is 2 plus 1 for the remainder, giving 3 chunks covering 0 to 30, 30
            // to 60 and 60 to 70.
            chunkTotal = pendingPassData.length()/ Constants.Threshold.CMD_DATA_LENGTH;
            if (pendingPassData.length() % Constants.Threshold.CMD_DATA_LENGTH != 0) {
                  chunkTotal++;
            }
            String subData;
            // A single chunk is sent whole, since substring to CMD_DATA_LENGTH could exceed a
            // shorter payload.
            if(chunkTotal==1){
                subData=pendingPassData;
            }else{
                subData=pendingPassData.substring(0, Constants.Threshold.CMD_DATA_LENGTH);
            }
            // 6: write device pass command
            sendCommand(6, subData);
        }
    }
    private void sendNextPassChunk(){
        // Runs after each acknowledged chunk: the remaining count drops, and success is reported
        // once it reaches 0.
        chunkTotal--;
        chunkIndex++;
        if (chunkTotal != 0) {
            String subData;
            // The last chunk takes whatever remains, which may be shorter than CMD_DATA_LENGTH.
            if ((chunkIndex + 1) * Constants.Threshold.CMD_DATA_LENGTH > pendingPassData.length()) {
                subData = pendingPassData.substring(chunkIndex * Constants.Threshold.CMD_DATA_LENGTH);
            } else {
                subData = pendingPassData.substring(chunkIndex * Constants.Threshold.CMD_DATA_LENGTH, Constants.Threshold.CMD_DATA_LENGTH * (chunkIndex + 1));
            }
            sendCommand(6, subData);
        } else {
            busy=false;
            callback.onSetDevicePassSuccess();
        }
    }
    /*==============================================================================================
     * Authorize with device
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to authorize with device
     */
    public void authDevicePass() {
        if(!busy){
            busy=true;
            state=STATE_AUTH_PASS;
            // Command 23 with empty data; in STATE_AUTH_PASS sendCommand appends targetMac, so the
            // data is the MAC alone.
            sendCommand(23,"");
        }
    }
    private void finishAuthDevice(){
        busy=false;
        callback.onAuthDevicePassSuccess();
    }
    /*==============================================================================================
     * Setting change pass by sending password to service
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to relay new device pass to the service
     *
     * @param pass device pass
     */
    public void setChangePass(String pass){
          if(!busy){
              busy=true;
              state=STATE_CHANGE_PASS;
              chunkIndex=0;
              pendingPassData=String.format("%02x",pass.length())+pass;
              // Same encrypted length-prefixed format and chunking as setDevicePass, and the same
              // command number 6. Only the state differs, which sends acknowledgements to
              // sendNextChangePassChunk.
              pendingPassData=OmniCrypt.getInstance().getCipherText(pendingPassData.getBytes(),aesKey);
              chunkTotal = pendingPassData.length()/ Constants.Threshold.CMD_DATA_LENGTH;
              if (pendingPassData.length() % Constants.Threshold.CMD_DATA_LENGTH != 0) {
                  chunkTotal++;
              }
              String subData;
              if(chunkTotal==1){
                  subData=pendingPassData;
              }else{
                  subData=pendingPassData.substring(0, Constants.Threshold.CMD_DATA_LENGTH);
              }
              sendCommand(6, subData);
          }
    }
    private void sendNextChangePassChunk(){
        chunkTotal--;
        chunkIndex++;
        if (chunkTotal != 0) {
            String subData;
            if ((chunkIndex + 1) * Constants.Threshold.CMD_DATA_LENGTH > pendingPassData.length()) {
                subData = pendingPassData.substring(chunkIndex * Constants.Threshold.CMD_DATA_LENGTH);
            } else {
                subData = pendingPassData.substring(chunkIndex * Constants.Threshold.CMD_DATA_LENGTH, Constants.Threshold.CMD_DATA_LENGTH * (chunkIndex + 1));
            }
            sendCommand(6, subData);
        } else {
            busy=false;
            callback.onSetChangePassSuccess();
        }
    }
    /*==============================================================================================
     * Change device pass
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to send change pass command
     */
    public void changeDevicePass(){
        if(!busy){
            busy=true;
            state=STATE_CHANGE_DEVICE;
            // Command 24 with empty data; in STATE_CHANGE_DEVICE sendCommand appends targetMac.
            sendCommand(24, "");
        }
    }
    private void finishChangeDevicePass(){
        busy=false;
        callback.onChangeDevicePassSuccess();
    }
    /*==============================================================================================
     * Setting Wifi configuration
     ==============================================================================================*/
    private String wifiInfoPayload;
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to set up ssid & password to service app
     *
     * @param ssid Ssid of wifi network to be connected
     * @param pass Password of wifi network to be connected
     */
    public void setWifiInfo(String ssid,String pass){
        if(!busy){
            busy=true;
            state=STATE_SET_WIFI;
            wifiChunkIndex=0;
            // Payload is the byte lengths of ssid and pass as two hex digits each, followed by
            // both. For example, "home" and "secret12" give "04" "08" "homesecret12". Byte lengths
            // can exceed character counts for non-ASCII text.
            String sendData = String.format("%02x", ssid.getBytes().length) + String.format("%02x", pass.getBytes().length);
            wifiInfoPayload = sendData + ssid + pass;
            // Encrypted only when encryption is on and a key exists; otherwise the plain payload
            // is sent.
            if(OmniSetting.isDataEncrypt() && aesKey!=null){
                wifiInfoPayload=OmniCrypt.getInstance().getCipherText(wifiInfoPayload.getBytes(), aesKey);
            }
            // Rounded-up chunk count, sent through sendNextWifiInfoChunk in the same way as the
            // pass chunks.
            wifiChunkTotal = wifiInfoPayload.length()/Constants.Threshold.CMD_DATA_LENGTH;
            if (wifiInfoPayload.length() % Constants.Threshold.CMD_DATA_LENGTH != 0) {
                wifiChunkTotal++;
            }
            String subData;
            if(wifiChunkTotal==1){
                subData=wifiInfoPayload;
            }else{
                subData = wifiInfoPayload.substring(0, Constants.Threshold.CMD_DATA_LENGTH);
            }
            // 1: Wi-Fi info command
            sendCommand(1, subData);
        }
    }
    private void sendNextWifiInfoChunk(){
        wifiChunkTotal--;
        wifiChunkIndex++;
        if (wifiChunkTotal != 0) {
            String subData;
            if ((wifiChunkIndex + 1) * Constants.Threshold.CMD_DATA_LENGTH > wifiInfoPayload.length()) {
                subData = wifiInfoPayload.substring(wifiChunkIndex * Constants.Threshold.CMD_DATA_LENGTH);
            } else {
                subData = wifiInfoPayload.substring(wifiChunkIndex * Constants.Threshold.CMD_DATA_LENGTH, Constants.Threshold.CMD_DATA_LENGTH * (wifiChunkIndex + 1));
            }
            sendCommand(1, subData);
        } else {
            busy=false;
            callback.onSetWifiInfoSuccess();
        }
    }
    /*==============================================================================================
     * Applying Wifi configuration
     ==============================================================================================*/
    /**-------------------------------------------------------------------------------------------
     * Caller use this function to make hot device apply Wifi ssid & password.
     * Does nothing while another command is in progress.
     */
    public void applyWifiConfig() {
        if (!busy) {
            busy = true;
            // Retries are counted from zero for each apply.
            retryCount=0;
            state = STATE_APPLY;
            // Encrypted devices get command 20, others command 4. sendCommand appends targetMac
            // and the device mode for both.
            if (OmniSetting.isDataEncrypt()) {
                sendCommand(CMD_ENCRYPTED_APPLY,"");
            } else {
                sendCommand(4,"");
            }
        }
    }
    private void finishApplyWifi(){
        busy=false;
        // A fresh JmDNS drops the service info cached before apply.
        initJmDNS();
        // JmDNS was just rebuilt, so the next discovery sees the device's new service info.
        callback.onApplyWifiConfigSuccess();
    }
    private void pollDeviceStatus() {
        // Sends status probes only in STATE_GET_STATUS; in any other state the tick does nothing.
        if (state==STATE_GET_STATUS) {
            sendStatusProbes();
        }
    }
    private void onDeviceStatusReceived(int status){
        busy=false;
        // wifiStateNames may return null for a status with no name.
        callback.onGetDeviceStatusSuccess(wifiStateNames.get(status));
    }
    public boolean getDeviceAddress(){
        boolean bRet=true;
        if(busy){
            bRet=false;
        }else{
            busy=true;
            state=STATE_GET_ADDRESS;
            stopUpdateDeviceStatus();
            // Command 2 with empty data; targetMac is appended because of the state. Returns false
            // while busy.
            sendCommand(2,"");
        }
        return bRet;
    }
    private void onDeviceAddressReceived(String addrString){
        busy=false;
        callback.onGetDeviceAddressSuccess(addrString);
    }
    /**-------------------------------------------------------------------------------------------
     * Start the thread that periodically polls device status
     */
    public void startThread(){
        running=true;
        // Each call starts a new polling thread. stopThread joins only the one started last.
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**-------------------------------------------------------------------------------------------
     * Stop thread used to update device status
     *
     */
    public void stopThread(){
        if(workerThread!=null){
            // Blocks until the loop ends, which can take up to the two-second sleep. An interrupt
            // does not abort the wait; the join is retried.
            running=false;
            boolean retry = true;
            while(retry){
                try{
                    workerThread.join();
                    retry=false;
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Prepare to get device detailed status
     *
     */
    public void startUpdateDeviceStatus(){
        DebugMessage.getInstance().debug("Is One-Key Configuration Mode = "+OmniSetting.IS_NEED_LEAVE_SNIFFER+"\n"+"Call startUpdateDeviceStatus()",1);
        if(!OmniSetting.IS_NEED_LEAVE_SNIFFER){
             // In one-key mode the state is left alone, so status results come from
             // handleOneKeyScanResults.
             state=STATE_GET_STATUS;
        }
        // Listening sends later scans to status handling and lets the polling loop run. Clearing
        // both scan flags drops any pending command scan.
        listening=true;
        gotScanResult=false;
        scanPending=false;
    }

    /**-------------------------------------------------------------------------------------------
     * Stop to get latest status of device
     *
     */
    public void stopUpdateDeviceStatus(){
        DebugMessage.getInstance().debug("Call stopUpdateDeviceStatus()",1);
        // Ends the discovery window now and advances the sequence number, so replies to earlier
        // commands no longer match.
        checkProbeState();
        advanceSeqNum();
        listening=false;
        gotScanResult=false;
        scanPending=false;
    }
    /**-------------------------------------------------------------------------------------------
     * Set seq number of all receivers
     *
     */
    private void assignSeqNumToAll(){
        for(int i=0;i<receivers.size();i++){
            OmniCfgReceiver receiver = receivers.get(i);
            // All devices share the current seqNum after probing.
            receiver.setSeqNum(seqNum);
        }
    }
    public void setSeqNumForAllDevice(){
        if(receivers.size()==0){
            return;
        }
        // Picks a seqNum used by no known device, starting from the highest in use and stepping up
        // with wrap. For example, numbers 5, 6 and 7 give maxNum 7; 7 is taken, so the result is
        // 8. If the walk returns to maxNum because all 63 are taken, it falls back to 1.
        int maxNum=1;
        ArrayList<Integer> listSeq=new ArrayList<>();
        for(OmniCfgReceiver receiver:receivers){
            if(receiver.getSeqNum()>maxNum){
                maxNum=receiver.getSeqNum();
            }
            listSeq.add(receiver.getSeqNum());
        }
        seqNum=maxNum;
        while(true){
            if(!listSeq.contains(seqNum)){
                break;
            }
            seqNum++;
            if(seqNum>63){
                seqNum=1;
            }
            if(seqNum==maxNum){
                seqNum=1;
                break;
            }
        }
    }
    @Override
    public void run() {
        // Every two seconds while listening (except in AP-only mode): one-key mode always opens a
        // discovery window; otherwise pollPhase alternates between status probes and discovery.
        while(running) {
            try {
                Thread.sleep(2000L);
                if (listening && !OmniSetting.isOnlySupportApMode()) {
                    if(OmniSetting.IS_NEED_LEAVE_SNIFFER){
                        DebugMessage.getInstance().debug("Send service discovery message",1);
                        Message msg=Message.obtain();
                        msg.what=BonjourHandler.START_SERVICE_DISCOVERY;
                        bonjourHandler.sendMessage(msg);
                    }else{
                        // Marks a pending status scan for handleStatusScanResults, then sends the
                        // probes.
                        if(pollPhase == 0){
                            oneKeyScanPending=true;
                            pollDeviceStatus();
                        }
                        // Checked after sending, because sendStatusProbes sets pollPhase to 1 when
                        // it has nothing to probe; the window then opens in the same tick.
                        if(pollPhase==1){
                            Message msg=Message.obtain();
                            msg.what=BonjourHandler.START_SERVICE_DISCOVERY;
                            bonjourHandler.sendMessage(msg);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs discovery starts and receiver additions on the Looper this handler is bound to. It
     * holds the sender weakly, so a queued message does not keep the sender reachable, and
     * messages are dropped once it is gone.
     */
    private static class BonjourHandler extends Handler {
        private static final int UPDATE_SERVICE_INFO = 0;
        private static final int START_SERVICE_DISCOVERY = 1;
        private static final int UPDATE_BROADCAST_INFO = 2;
        private final WeakReference<OmniCfgSender> ownerRef;
        BonjourHandler(OmniCfgSender owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            OmniCfgSender owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_SERVICE_INFO:
                    OmniCfgReceiver receiver = (OmniCfgReceiver) msg.obj;
                    owner.addReceiver(receiver);
                    // Lets the next resolved Bonjour service be posted.
                    owner.bonjourFound=false;
                    DebugMessage.getInstance().debug("Find new device by Bonjour, MAC = " + receiver.getDeviceMac(), 1);
                    break;
                case START_SERVICE_DISCOVERY:
                    owner.startServiceDiscovery();
                    break;
                case UPDATE_BROADCAST_INFO:
                    receiver = (OmniCfgReceiver) msg.obj;
                    owner.addReceiver(receiver);
                    DebugMessage.getInstance().debug("Find new device by UDP broadcast, MAC = " + receiver.getDeviceMac(), 1);
                    break;
                default:
            }
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Add new receivers
     *
     */
    private void addReceiver(OmniCfgReceiver receiver){
        // Adds a device only if List.contains does not find it, then pushes the updated list to
        // the caller.
        if(!receivers.contains(receiver)){
            receivers.add(receiver);
            updateProbeInfo();
     	}
    }

    /**-------------------------------------------------------------------------------------------
     * Registers the Bonjour service listener in the background, or initializes JmDNS if missing
     */
    class AsynchronousExecutor extends AsyncTask<JmDNS, Void, JmDNS> {
        @Override
        protected JmDNS doInBackground(JmDNS... params) {
            // Runs in the background. Without a JmDNS instance it only creates one, so the
            // listener is first registered in the next window. listenerRegistered lets
            // checkProbeState remove the listener when the window ends.
            if (jmDns == null) {
                initJmDNS();
                return null;
            } else {
                // The listener is added only when Bonjour search is enabled.
                if (OmniSetting.isBonjourSearch()) {
                    jmDns.addServiceListener(SERVICE_TYPE, serviceListener);
                    listenerRegistered=true;
                }
                return jmDns;
            }
        }
        @Override
        protected void onPostExecute(JmDNS result) {

        }
    }
    /*==============================================================================================
     * One Key Configuration Related Methods
     ==============================================================================================*/
    public boolean oneKeyConfiguration(String ssid, String pass) {
        // Always returns true. Solution 0 probes for devices with command 81 and empty data, then
        // configures them over Wi-Fi; solution 1 starts smart config. Other values start nothing.
        applySsid=ssid;
        applyPass=pass;
        OmniSetting.IS_NEED_LEAVE_SNIFFER=true;
        // Called before the lists are cleared, so the new seqNum avoids numbers used by previously
        // known devices.
        setSeqNumForAllDevice();
        receivers.clear();
        configuredReceivers.clear();
        deviceStages.clear();
        // Ends any discovery window and status polling, and advances the sequence number for
        // whichever state was active before.
        stopUpdateDeviceStatus();
        probeStartTime = System.currentTimeMillis();
        switch(OmniSetting.getSelectedSolution()){
            case 0:
                state=STATE_PROBE;
                // STATE_PROBE is not among the states that append targetMac, so the probe data
                // stays empty.
                sendCommand(81,"");
                break;
            case 1:
                startSmartConfig();
                break;
            default:
                break;
        }
        return true;
    }
    private void searchOneKeyDevices(){
        // Within SEARCH_LEAVE_SNIFFER_DEVICE_TIME of probeStartTime, the same probe is resent to
        // collect more devices.
        if((System.currentTimeMillis() - probeStartTime) < Constants.Threshold.SEARCH_LEAVE_SNIFFER_DEVICE_TIME){
            DebugMessage.getInstance().debug("Finding device in one-key config mode,..", 1);
            skipDataAppend = true;
            sendCommand(lastCmdId, lastCmdData);
        }else{
            // After the window, devices already configured or connected are dropped; i is
            // decremented so the element shifted into slot i is not skipped.
            for(int i=0;i<receivers.size();i++){
                OmniCfgReceiver receiver = receivers.get(i);
                if(receiver.isConfig() || receiver.isConnect()){
                    receivers.remove(i);
                    i--;
                }
            }
            // With nothing left to configure, the window restarts from now; the recursive call
            // then resends the probe at once because the new window has just begun.
            if(receivers.size()==0){
                probeStartTime=System.currentTimeMillis();
                searchOneKeyDevices();
            }else{
                // A fresh number is given to all remaining devices, and the state changes to
                // per-device configuration.
                advanceSeqNum();
                assignSeqNumToAll();
                state=CMD_ENCRYPTED_APPLY;
                startConfigAllDevices();
            }
        }
    }
    /**-------------------------------------------------------------------------------------------
     * Start configuring all found devices.
     * Stages of each device: 1 get nonce, 2 send Wi-Fi info, 3 apply, 21 done
     */
    private void startConfigAllDevices(){
        // Sets up per-device lists in the order of receivers. deviceStages is cleared by
        // oneKeyConfiguration and the other lists here, and each device starts at stage 1, which
        // sends the nonce command.
        DebugMessage.getInstance().debug("start config all devices, device num = " + receivers.size(),1);
        if (receivers.size() != 0) {
            deviceKeys.clear();
            deviceInfoCounts.clear();
            deviceInfoIndexes.clear();
            deviceInfoData.clear();
            // A count and index of -1 make buildWifiInfoCommand build and encrypt the payload when
            // it is first needed, after the device key is known.
            for (int i = 0; i < receivers.size(); i++) {
                //Device stage
                deviceStages.add(STATUS_RUNNING);
                //Device key
                deviceKeys.add(new byte[4]);
                //Device wi-fi info cmd data count
                deviceInfoCounts.add(-1);
                //Device wi-fi info cmd data index
                deviceInfoIndexes.add(-1);
                //Device wi-fi info cmd data
                deviceInfoData.add("");
            }
            // One random value is used for all devices in this run; each device's key comes from
            // its own nonce.
            KeyExchange.getInstance().resetRandnum();
            retryCount=0;
            sendConfigNetworks();
        }
    }

    private String buildNonceCommand(int index) {
        // Same SSID layout as sendCommand: sequence number, command 3, data length, data. Data is
        // a new nonce, the device's SSID MAC and its 1-based position as two hex digits; index 0
        // gives "01".
        String seq = String.format("%02x", 4 * receivers.get(index).getSeqNum());
        String cmd = String.format("%02x", 3);
        String data = KeyExchange.getInstance().createNonce() + receivers.get(index).getSsidMac() + String.format("%02x", index + 1);
        return CMD_START_STR + seq + cmd + String.format("%02x", data.length()) + data;
    }

    private String buildWifiInfoCommand(int index) {
        StringBuilder networkSSID = new StringBuilder(CMD_START_STR);
        networkSSID.append(String.format("%02x", 4 * receivers.get(index).getSeqNum()));
        networkSSID.append(String.format("%02x", 1));
        // A count of -1 means the payload is not built yet. It is built once, in the same format
        // as setWifiInfo, encrypted with this device's key when encryption is on, and split into a
        // rounded-up number of chunks starting at index 0.
        if (deviceInfoCounts.get(index) == -1) {
            String sendData = String.format("%02x", applySsid.getBytes().length) + String.format("%02x", applyPass.getBytes().length);
            String wifiInfoData = sendData + applySsid + applyPass;
            byte[] key = deviceKeys.get(index);
            if (OmniSetting.isDataEncrypt() && key != null) {
                wifiInfoData = OmniCrypt.getInstance().getCipherText(wifiInfoData.getBytes(), key);
            }
            int wifiInfoCount = wifiInfoData.length() / Constants.Threshold.CMD_DATA_LENGTH;
            if (wifiInfoData.length() % Constants.Threshold.CMD_DATA_LENGTH != 0) {
                wifiInfoCount++;
            }
            deviceInfoIndexes.set(index, 0);
            deviceInfoCounts.set(index, wifiInfoCount);
            deviceInfoData.set(index, wifiInfoData);
        }
        // Sends the chunk at the device's current index, followed by its 1-based position. The
        // length field counts both, so a 30-character chunk for device 0 gives 32 and "20" in hex.
        if (deviceInfoCounts.get(index) != 0) {
            String infoData = deviceInfoData.get(index);
            int infoIndex = deviceInfoIndexes.get(index);
            String subData;
            if ((infoIndex + 1) * Constants.Threshold.CMD_DATA_LENGTH > infoData.length()) {
                subData = infoData.substring(Constants.Threshold.CMD_DATA_LENGTH * infoIndex);
            } else {
                subData = infoData.substring(Constants.Threshold.CMD_DATA_LENGTH * infoIndex, Constants.Threshold.CMD_DATA_LENGTH * (infoIndex + 1));
            }
            subData += String.format("%02x", index + 1);
            networkSSID.append(String.format("%02x", subData.length()));
            networkSSID.append(subData);
        }
        return networkSSID.toString();
    }

    private String buildApplyCommand(int index) {
        // Apply command 20 carrying the device's SSID MAC and the device mode as two hex digits.
        String seq = String.format("%02x", 4 * receivers.get(index).getSeqNum());
        String cmd = String.format("%02x", CMD_ENCRYPTED_APPLY);
        String data = receivers.get(index).getSsidMac() + String.format("%02x", OmniSetting.getDeviceMode());
        return CMD_START_STR + seq + cmd + String.format("%02x", data.length()) + data;
    }

    private void sendConfigNetworks() {
        // Adds one command network for each device at stage 1, 2 or 3 (devices at 21 are skipped),
        // then starts one scan, so all devices are asked in the same round.
        clearNetworkId();
        ArrayList<Integer> netIdList = new ArrayList<>();
        for (int index = 0; index < deviceStages.size(); index++) {
            String networkSSID;
            switch (deviceStages.get(index)) {
                case RESPONSE_NEXT:
                    networkSSID = buildNonceCommand(index);
                    break;
                case RESPONSE_FAIL:
                    networkSSID = buildWifiInfoCommand(index);
                    break;
                case 3:
                    networkSSID = buildApplyCommand(index);
                    break;
                default:
                    continue;
            }
            DebugMessage.getInstance().debug("Probe SSID = " + networkSSID, 1);
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID + "\"";
            conf.hiddenSSID = true;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int netId = wifiManager.addNetwork(conf);
            wifiManager.enableNetwork(netId, false);
            netIdList.add(netId);
        }
        if (netIdList.size() != 0) {
            scanPending = true;
            wifiManager.startScan();
        }
    }
    @TargetApi(17)
    private void handleOneKeyScanResults() {
        DebugMessage.getInstance().debug("onReceiveScanInfoLeaveVersion()",1);
        // Parses only the scan this sender started. During probing it collects devices; afterwards
        // it advances each device's stage from the matching reply and then starts the next round.
        if (scanPending) {
            scanPending = false;
            clearNetworkId();
            List<ScanResult> results = wifiManager.getScanResults();
            if(!isScanResultEmpty(results)){
                try {
                    // Each prefixed SSID is parsed and matched by MAC to a known device, keeping
                    // its index, which must line up with the stage lists.
                    for (int i = results.size() - 1; i >= 0; i--) {
                        ScanResult result = results.get(i);
                        String wifiName = result.SSID;
                        if(wifiName.startsWith(CMD_START_STR)){
                            if((!OmniSetting.IS_TEST_DEVICE)||wifiName.contains(OmniSetting.TEST_DEVICE)){
                                OmniCfgReceiver localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
                                int recIndex=-1;
                                OmniCfgReceiver receiver = null;
                                for(OmniCfgReceiver rec:receivers){
                                    if(rec.getDeviceMac().equals(localReceiver.getDeviceMac())){
                                        receiver=rec;
                                        recIndex=receivers.indexOf(rec);
                                        break;
                                    }
                                }
                                if(state==STATE_PROBE){
                                    // A failed reply while probing: a device whose stage is 3 is
                                    // removed from every list; otherwise the sender-wide sequence
                                    // number is advanced, so the next probe uses a new one.
                                    if(!localReceiver.isCmdSuccess()) {
                                        if(recIndex<0||recIndex>=deviceStages.size()||deviceStages.get(recIndex)!=3) {
                                            advanceSeqNum();
                                        }else{
                                            removeDeviceAt(recIndex);
                                        }
                                        continue;
                                    }
                                    // Only replies with the current seqNum add devices, and only
                                    // devices not already known by MAC.
                                    if(localReceiver.getSeqNum() == seqNum){
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            localReceiver.setTimeStamp(result.timestamp);
                                        }
                                        localReceiver.checkIsConfiged();
                                        // Find New device
                                        if(receiver==null && !handleFoundReceiver(localReceiver, true)){
                                            localReceiver.initVendorAndProduct();
                                            receivers.add(localReceiver);
                                        }
                                    }
                                }else{
                                    // Outside probing, a reply counts only for a known device with
                                    // a matching sequence number. On API 17 and up it must also be
                                    // newer than the last one accepted for that device; an older
                                    // one is skipped.
                                    if (receiver != null && localReceiver.getSeqNum() == receiver.getSeqNum()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            if(receiver.getTimeStamp() < result.timestamp){
                                                receiver.setTimeStamp(result.timestamp);
                                            }else{
                                                continue;
                                            }
                                        }
                                        // A failed command advances the device's sequence number
                                        // and leaves its stage unchanged, so the next round
                                        // resends the same step under a new number.
                                        if (!localReceiver.isCmdSuccess()) {
                                            receiver.plusSeqNum();
                                            continue;
                                        }
                                        DebugMessage.getInstance().debug("Device = " + localReceiver.getSsidMac(), 1);
                                        DebugMessage.getInstance().debug("BSSID of Status = " + localReceiver.getWifiData(), 1);
                                        receiver.setHaveWifiStatus(true);
                                        // Success advances the number and moves the device to its
                                        // next stage.
                                        receiver.plusSeqNum();
                                        switch (deviceStages.get(recIndex)){
                                            // Stage 1: the reply's nonce gives this device's AES
                                            // key, and the device moves to stage 2, sending Wi-Fi
                                            // info.
                                            case RESPONSE_NEXT:
                                                //Scan device nonce
                                                int deviceNonce=localReceiver.getDeviceNonce();
                                                DebugMessage.getInstance().debug("Device Nonce = " + String.format("%x", deviceNonce), 1);
                                                byte[] key = KeyExchange.getInstance().generateKey(deviceNonce);
                                                deviceKeys.set(recIndex,key);
                                                deviceStages.set(recIndex,RESPONSE_FAIL);
                                                break;
                                            // Stage 2: each acknowledged chunk lowers the count
                                            // and moves the index. For example, a count of 3 goes
                                            // 3, 2 (index 1), 1 (index 2), 0. At 0 the device is
                                            // marked configured but unconnected with a fresh
                                            // status timer, and moves to stage 3, apply.
                                            case RESPONSE_FAIL:
                                                int count = deviceInfoCounts.get(recIndex);
                                                count--;
                                                deviceInfoCounts.set(recIndex,count);
                                                if(count!=0){
                                                    int index=deviceInfoIndexes.get(recIndex);
                                                    index++;
                                                    deviceInfoIndexes.set(recIndex,index);
                                                }else {
                                                    receiver.setHaveWifiStatus(true);
                                                    receiver.setHaveApply(true);
                                                    receiver.setIsConnectBeforeApply();
                                                    receiver.setConfig(true);
                                                    receiver.setConnect(false);
                                                    receiver.setStartGetStatusTime(-1);
                                                    receiver.stopTimer();
                                                    // In device mode 9 the device is also treated as not
                                                    // found by probe and as pure station mode.
                                                    if(OmniSetting.getDeviceMode()==9) {
                                                        receiver.setFindByProbe(false);
                                                        receiver.setPureStaMode(true);
                                                    }
                                                    deviceStages.set(recIndex,3);
                                                }
                                                break;
                                            // Stage 3: the apply was acknowledged, so the device
                                            // is done at 21.
                                            case 3:
                                                deviceStages.set(recIndex,ERROR_CONNECT_FAILED);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // While probing, searchOneKeyDevices decides whether to keep searching or to
                    // start configuring.
                    if(state==STATE_PROBE){
                        searchOneKeyDevices();
                    }else{
                        // Another round runs while any device is below stage 21. Past
                        // APPLY_RETRY_COUNT rounds, a fresh JmDNS and discovery window take over,
                        // and the window's end restarts the rounds in checkProbeState.
                        boolean bContinue = false;
                        for(int status:deviceStages){
                            if(status != ERROR_CONNECT_FAILED){
                                bContinue=true;
                                break;
                            }
                        }
                        if(bContinue){
                            retryCount++;
                            if(retryCount > Constants.Threshold.APPLY_RETRY_COUNT){
                                initJmDNS();
                                startServiceDiscovery();
                                return;
                            }
                            sendConfigNetworks();
                        }else{
                          // Every device has reached stage 21: the state changes to 21, JmDNS is
                          // rebuilt, and status updates start. The check on -1 skips this once
                          // notifyOneKeyProgress has already reported full success.
                          if(state!=-1){
                              state=ERROR_CONNECT_FAILED;
                              initJmDNS();
                              startUpdateDeviceStatus();
                          }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void removeDeviceAt(int index){
        // Removes the same index from receivers and all five stage lists, so they stay aligned; an
        // exception is only printed.
        try{
            receivers.remove(index);
            deviceStages.remove(index);
            deviceKeys.remove(index);
            deviceInfoCounts.remove(index);
            deviceInfoIndexes.remove(index);
            deviceInfoData.remove(index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private boolean isScanResultEmpty(List<ScanResult> results){
        boolean bRet=false;
        // Returns true for a null or empty list, so the scan handlers skip parsing.
        if(results==null){
            DebugMessage.getInstance().debug("wifiManager.getScanResults() == null",1);
            bRet=true;
        }else{
            if(results.size()==0){
                DebugMessage.getInstance().debug("wifiManager.getScanResults().size() == 0",1);
                bRet=true;
            }
        }
        DebugMessage.getInstance().debug("wifiManager.getScanResults().size() != NULL",1);
        return bRet;
    }
    private void startSmartConfig(){
        // Starts with empty device lists and a fresh JmDNS, and sets listening so the polling loop
        // opens discovery windows that add devices through mergeFoundReceiver.
        receivers.clear();
        configuredReceivers.clear();
        state=MODE_SMART_CONFIG;
        initJmDNS();
        startUpdateDeviceStatus();
        // The one-key credentials are handed to SmrtCfgSender before it starts sending.
        SmrtCfgSender.getInstance().init(wifiManager,applySsid,applyPass);
        SmrtCfgSender.getInstance().startSender();
    }
    private void stopSmartConfig(){
        // Called from stopProbing in one-key mode, whichever one-key solution was used.
        SmrtCfgSender.getInstance().stopSender();
    }
}
