/*
 * A mutable holder with public fields and no logic; every field, the timestamp included, is a
 * String.
 */
package com.zenbetia.bean;

/**
 * One download: a row of download_table. timeStamp is the epoch millis of the last write, as text.
 */
public class DownloadBean {
    public String packageName;
    public String downloadUrl;
    public String fileName;
    public String filePath;
    public String timeStamp;
}
