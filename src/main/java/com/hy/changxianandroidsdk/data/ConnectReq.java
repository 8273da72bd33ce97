package com.hy.changxianandroidsdk.data;

public class ConnectReq extends Req {
    public String sessionId;

    public ConnectReq(String sessionId) {
        super(ID_CONNECT);
        this.sessionId = sessionId;
    }
}
