// Stand-in for the Baidu Mobads SDK (outside, served by no registry): one native feed ad.
package com.baidu.mobad.feeds;

public class NativeResponse {
    final String adPlaceId;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }
}
