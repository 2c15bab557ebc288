package com.bridatec.datasdk.push.internal;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.Iterator;

/**
 * Contract for keeping arrived messages per client handle until they are discarded or cleared;
 * storeArrived returns the id that discardArrived later takes.
 */
public interface MessageStore
{
    public abstract void clearArrivedMessages(String clientHandle);

    public abstract boolean discardArrived(String clientHandle, String id);

    public abstract Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

    public abstract String storeArrived(String clientHandle, String topic, MqttMessage message);
    
    public interface StoredMessage
    {

        public abstract String getClientHandle();

        public abstract MqttMessage getMessage();

        public abstract String getMessageId();

        public abstract String getTopic();
    }
}
