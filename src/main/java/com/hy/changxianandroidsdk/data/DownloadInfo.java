package com.hy.changxianandroidsdk.data;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public String apkName;
    public String downloadUrl;
    public String apkMd5;
    public String session;
    public String channel;

    public DownloadInfo() {
    }
}
