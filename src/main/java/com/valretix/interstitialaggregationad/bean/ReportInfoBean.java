/*
 * Fields are public and final and are filled once by generateReportInfoBean. AnalysisBuilder
 * copies them into its stat line as they are, so a null field appears there as the text null.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * One analytics event: the game's app key and channel, its block id, the event code, the network's SDK
 * version and name, and the aggregation type ("1" = interstitial).
 */
public class ReportInfoBean {

    public final String appKey;
    public final String channelId;
    public final String ourBlockId;
    public final String eventCode;
    public final String sdkVersion;
    public final String platformName;
    public final String aggrType;

    public ReportInfoBean(String appKey, String channelId, String ourBlockId, String eventCode, String sdkVersion,
                          String platformName, String aggrType) {
        this.appKey = appKey;
        this.channelId = channelId;
        this.ourBlockId = ourBlockId;
        this.eventCode = eventCode;
        this.sdkVersion = sdkVersion;
        this.platformName = platformName;
        this.aggrType = aggrType;
    }
}
