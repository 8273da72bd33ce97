// Stand-in for the Alibaba NGA ad SDK's entry (cn.sirius.nga.NGASDKFactory).
package cn.sirius.nga;

public final class NGASDKFactory {
    private static final NGASDK SDK = new NGASDK();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
