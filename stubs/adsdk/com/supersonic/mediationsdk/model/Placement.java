// Stand-in for the Supersonic SDK: the rewarded video placement that gave a reward.
package com.supersonic.mediationsdk.model;

public class Placement {

    private final int rewardAmount;

    public Placement(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
