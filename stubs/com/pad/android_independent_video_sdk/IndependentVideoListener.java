// Stand-in for the Domob independent video SDK's listener
// (com.pad.android_independent_video_sdk.IndependentVideoListener).
package com.pad.android_independent_video_sdk;

public interface IndependentVideoListener {

    void videoDidStartLoad();

    void videoDidFinishLoad(boolean isFinished);

    void videoDidLoadError(String msgError);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String errorMsg);

    void videoWillPresent();

    void videoVailable(IndependentVideoAvailableState state);
}
