// Stand-in for the YouDao ad SDK (outside): one loaded video ad.
package com.youdao.sdk.video;

public class VideoAd {
}
