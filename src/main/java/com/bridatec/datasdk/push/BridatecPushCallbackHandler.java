/*
 * Receives MQTT client callbacks and turns them into connection state changes and forwarded push
 * messages on the shared PushConnection. A lost connection marks that connection as ERROR unless
 * it was already DISCONNECTED. Arrived payloads are parsed into VanePushMsg objects and posted
 * through a Handler, so the type filter and forwarding run on the thread that built this object.
 * Only some message types are then handed to PushConnection.messageArrived for its listeners.
 */
package com.bridatec.datasdk.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridatec.datasdk.bean.push.VanePushMsg;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.bridatec.datasdk.utils.push.PushDataJsonParser;

/**
 * 客户端消息回调处理机制
 *
 */
public class BridatecPushCallbackHandler implements MqttCallback {

    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public BridatecPushCallbackHandler(Context context) {
        this.context = context;
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (cause != null) {
            Log.e("BridatecPushCallbackHandler", "connectionLost!!!");
            cause.printStackTrace();
        }
        // 通知后续的connection，进行重连
        PushConnection c = PushConnection.getConnection(context);
        // A DISCONNECTED status means disconnect() was called, so it is left as is; any other
        // status becomes ERROR, which makes changeConnectionStatus schedule a reconnect check 7
        // seconds later.
        if (PushConnection.ConnectionStatus.DISCONNECTED != c.getStatus()) {
            c.changeConnectionStatus(PushConnection.ConnectionStatus.ERROR);
        }

    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Payload bytes are decoded with the platform default charset; when the parser returns
        // null the message is dropped.
        String pushData = new String(message.getPayload());
        Log.i("BridatecPushCallbackHandler", "Got push message: " + pushData);
        VanePushMsg msg = PushDataJsonParser.pushDataParseToVanePushMsg(pushData);
        if (msg != null) {
            sendNotify(msg);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private final int INTERNAL_MSG = 17;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this callback object, and handlePushMessage runs there rather than on the MQTT
     * callback thread.
     */
    private Handler mMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTERNAL_MSG: {
                    if (msg.obj != null) {
                        VanePushMsg msgData = (VanePushMsg) msg.obj;
                        handlePushMessage(msgData.getType(), msgData);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private void sendNotify(VanePushMsg pushMsg) {
        Message msg = Message.obtain();
        msg.what = INTERNAL_MSG;
        msg.obj = pushMsg;
        mMsgHandler.sendMessage(msg);
    }

    public void handlePushMessage(int what, VanePushMsg msg) {
        // 只转发这些类型的推送消息
        switch (what) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                PushConnection.getConnection(context).messageArrived(msg);
                break;

            default:
                break;
        }
    }
}
