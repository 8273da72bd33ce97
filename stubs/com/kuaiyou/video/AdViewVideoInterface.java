// Stand-in for the AdView video SDK's callbacks (com.kuaiyou.video.AdViewVideoInterface).
package com.kuaiyou.video;

public interface AdViewVideoInterface {

    void onReceivedVideo(String vast);

    void onFailedReceivedVideo(String error);

    void onVideoReady();

    void onVideoStartPlayed();

    void onVideoFinished();

    void onVideoClosed();

    void onPlayedError(String error);
}
