/*
 * Decodes the server configuration reply into a ServerInfo. The sections mq, api, app and mq_heart
 * are required, while turn, stun and nat_prober are optional. Each section is read with getString
 * and then parsed again as its own JSONObject. A missing required key throws JSONException partway
 * through. getServerInfo then returns an object holding only the sections filled before the
 * failure.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.domain.MqInfo;
import com.bridatec.datasdk.api.domain.NatProber;
import com.bridatec.datasdk.api.domain.ServerInfo;
import com.bridatec.datasdk.api.domain.Stun;
import com.bridatec.datasdk.api.domain.Turn;
import com.bridatec.datasdk.api.request.ServerInfoRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoResponse extends VaneDataSdkBaseResponse {

    private ServerInfoRequest request;

    private ServerInfo mServerInfo;

    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    public ServerInfoRequest getRequest() {
        return request;
    }

    @Override
    protected void parserRequest(VaneDataSdkBaseRequest req) {
        request = (ServerInfoRequest) req;
    }

    @Override
    protected void parser(String rsp) throws JSONException {

        // Assigned before any parsing, which is why a failed parse still leaves a partly filled
        // object behind.
        mServerInfo = new ServerInfo();
        JSONObject o = new JSONObject(rsp);
        String mqString = o.getString("mq");
        String apiString = o.getString("api");
        String appString = o.getString("app");
        String mq_heartString = o.getString("mq_heart");

        // All five MQ values are required and kept as strings, including the two ports. Any
        // missing one throws.
        JSONObject mqJson = new JSONObject(mqString);
        String tcp_port = mqJson.getString("tcp_port");
        String pwd = mqJson.getString("pwd");
        String host = mqJson.getString("host");
        String ws_port = mqJson.getString("ws_port");
        String user = mqJson.getString("user");

        MqInfo mq = new MqInfo(tcp_port,pwd,host,ws_port,user);
        mServerInfo.setMq(mq);

        // The api, app and mq_heart maps each hold exactly one copied key: ver, app_type and
        // heart. Any other keys in those sections are ignored.
        Map<String, String> api = new HashMap<String, String>();
        JSONObject apiJson = new JSONObject(apiString);
        api.put("ver", apiJson.getString("ver"));
        mServerInfo.setApi(api);

        Map<String, String> app = new HashMap<String, String>();
        JSONObject appJson = new JSONObject(appString);
        app.put("app_type", appJson.getString("app_type"));
        mServerInfo.setApp(app);

        Map<String, String> heart = new HashMap<String, String>();
        JSONObject heartJson = new JSONObject(mq_heartString);
        heart.put("heart", heartJson.getString("heart"));
        mServerInfo.setMq_heart(heart);
        // Optional sections are only parsed when present. Once present, every key read inside them
        // is required, so turn without port still throws.
        if(o.has("turn")){
            String temp = o.getString("turn");
            JSONObject x = new JSONObject(temp);
            Turn turn = new Turn();
            turn.setHost(x.getString("host"));
            turn.setPort(x.getString("port"));

            mServerInfo.setTurn(turn);
        }
        if(o.has("stun")){
            String temp = o.getString("stun");
            JSONObject x = new JSONObject(temp);
            Stun stun = new Stun();
            stun.setHost(x.getString("host"));
            stun.setPort(x.getString("port"));

            mServerInfo.setStun(stun);
        }

        // nat_prober needs all four keys (host1, host2, port1, port2); leaving out any one of them
        // throws.
        if(o.has("nat_prober")){
            String temp = o.getString("nat_prober");
            JSONObject x = new JSONObject(temp);
            NatProber natProber = new NatProber();
            natProber.setHost1(x.getString("host1"));
            natProber.setHost2(x.getString("host2"));
            natProber.setPort1(x.getString("port1"));
            natProber.setPort2(x.getString("port2"));

            mServerInfo.setNat_prober(natProber);
        }



    }
}
