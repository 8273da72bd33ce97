package com.hy.changxianandroidsdk.data;

/**
 * The virtual device handed out for one trial.
 */
public class BannerBean {
    public String session_id;
    public String ip;
    public int port;
}
