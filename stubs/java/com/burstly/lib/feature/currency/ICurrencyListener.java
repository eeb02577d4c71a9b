package com.burstly.lib.feature.currency;

import com.burstly.lib.currency.BalanceUpdateInfo;

import java.util.Map;

/** Stand-in for Burstly's currency callbacks (not served here). */
public interface ICurrencyListener {
	void didUpdateBalance(Map<String, BalanceUpdateInfo> balances);
	void didFailToUpdateBalance(Map<String, BalanceUpdateInfo> balances);
}
