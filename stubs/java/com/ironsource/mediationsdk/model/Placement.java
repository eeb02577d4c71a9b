package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource SDK's rewarded placement (not served here). */
public class Placement {
	private final String name;
	private final int rewardAmount;

	public Placement(String name, int rewardAmount) {
		this.name = name;
		this.rewardAmount = rewardAmount;
	}

	public String getPlacementName() { return name; }

	public int getRewardAmount() { return rewardAmount; }

	@Override
	public String toString() { return "placement name: " + name + ", reward amount: " + rewardAmount; }
}
