package com.hy.changxianandroidsdk.data;

public class DisconnectReq extends Req {
    public DisconnectReq() {
        super(ID_DISCONNECT);
    }
}
