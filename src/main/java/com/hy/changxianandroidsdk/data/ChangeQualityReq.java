package com.hy.changxianandroidsdk.data;

public class ChangeQualityReq extends Req {
    public Data data = new Data();

    public ChangeQualityReq() {
        super(ID_CHANGE_QUALITY);
    }

    public static class Data {
        /** 1 smooth, 2 high */
        public int quality;
    }
}
