// Stand-in for the CentrixLink ad SDK's video listener (com.centrixlink.SDK.CentrixlinkVideoADListener).
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkHasPreloadAD(boolean isAdPlayable);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADAction(Map map);
}
