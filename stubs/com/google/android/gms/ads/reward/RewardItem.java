/*
 * Stand-in for the ads SDK's reward, which the app does not read.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
