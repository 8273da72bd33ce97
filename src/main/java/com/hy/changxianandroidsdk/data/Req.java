package com.hy.changxianandroidsdk.data;

/**
 * A request to the stream server, sent as JSON; id tells the request kind.
 */
public class Req {
    public static final int ID_CONNECT = 1;
    public static final int ID_CHANGE_QUALITY = 2;
    public static final int ID_DISCONNECT = 3;

    public int id;

    public Req(int id) {
        this.id = id;
    }
}
