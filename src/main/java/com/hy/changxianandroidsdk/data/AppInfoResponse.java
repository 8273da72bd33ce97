package com.hy.changxianandroidsdk.data;

public class AppInfoResponse {
    public int code;
    public AppInfo data;
}
