package com.hy.changxianandroidsdk.data;

public class VideoInfoData extends Result {
    public Data data;

    public static class Data {
        public int width;
        public int height;
        public int quality;
    }
}
