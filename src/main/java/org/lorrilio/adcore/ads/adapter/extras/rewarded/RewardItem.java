package org.lorrilio.adcore.ads.adapter.extras.rewarded;

/**
 * The reward a rewarded custom event grants when its video has played.
 */
public class RewardItem {
}
