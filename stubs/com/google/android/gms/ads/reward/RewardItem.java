// Stand-in for play-services-ads (not served here): the reward granted by a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
