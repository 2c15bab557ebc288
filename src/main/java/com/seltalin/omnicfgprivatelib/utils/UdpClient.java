package com.seltalin.omnicfgprivatelib.utils;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {

    public String Message = "TEST_BROADCAST";

    public void NachrichtSenden() {
        AsyncTask<Void, Void, Void> asyncClient = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatagramSocket ds = null;
                try {
                    ds = new DatagramSocket();
                    ds.setBroadcast(true);
                    // The length passed to the packet is Message's character count. For ASCII text
                    // this equals the byte count of getBytes.
                    int msg_length = Message.length();
                    byte[] message = Message.getBytes();
                    InetAddress address = InetAddress.getByName("255.255.255.255");
                    DatagramPacket dp = new DatagramPacket(message, msg_length, address,
                            UdpServer.SERVER_PORT);
                    ds.send(dp);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ds != null) ds.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };

        // THREAD_POOL_EXECUTOR lets several calls run in parallel instead of queuing behind other
        // AsyncTasks.
        asyncClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

}
