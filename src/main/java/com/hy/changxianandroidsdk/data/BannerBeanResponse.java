package com.hy.changxianandroidsdk.data;

public class BannerBeanResponse {
    public int result;
    public BannerBean data;
}
