// Stand-in for the Oneway ad SDK's ways a video ends (mobi.oneway.sdk.OnewayVideoFinishType).
package mobi.oneway.sdk;

public enum OnewayVideoFinishType {
    ERROR, SKIPPED, COMPLETED
}
