package com.burstly.lib.currency;

/** Stand-in for Burstly's balance update (not served here). */
public class BalanceUpdateInfo {
	private final int newTotal;

	public BalanceUpdateInfo(int newTotal) { this.newTotal = newTotal; }

	public int getNewTotal() { return newTotal; }
}
