package com.burstly.lib.currency;

import com.burstly.lib.feature.currency.ICurrencyListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Burstly's currency manager (not served here): keeps the balances, answers a check
 * with them through its listener, and counts the checks; balanceArrived plays the server's side.
 */
public class CurrencyManager {
	private final ICurrencyListener listener;
	private final Map<String, Integer> balances = new HashMap<>();
	public int checks;

	public CurrencyManager(ICurrencyListener listener) { this.listener = listener; }

	public void checkForUpdatedBalance() {
		checks++;
		Map<String, BalanceUpdateInfo> update = new HashMap<>();
		balances.forEach((currency, total) -> update.put(currency, new BalanceUpdateInfo(total)));
		listener.didUpdateBalance(update);
	}

	public void decreaseBalance(int amount, String currency) { balances.merge(currency, -amount, Integer::sum); }

	public int getBalance(String currency) { return balances.getOrDefault(currency, 0); }

	// Test side: the server credits the user.
	public void balanceArrived(String currency, int amount) { balances.merge(currency, amount, Integer::sum); }
}
