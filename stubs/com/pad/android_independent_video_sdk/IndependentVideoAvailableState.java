// Stand-in for the Domob independent video SDK's video states
// (com.pad.android_independent_video_sdk.IndependentVideoAvailableState).
package com.pad.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading, VideoStateFinishedCache, VideoStateNoExist
}
