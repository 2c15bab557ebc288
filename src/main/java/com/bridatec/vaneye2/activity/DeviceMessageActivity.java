package com.bridatec.vaneye2.activity;

import com.bridatec.vaneye2.msg.MessageListActivity;

/**
 * A device's messages, opened from its settings: the app's message list.
 */
public class DeviceMessageActivity extends MessageListActivity {
}
