/*
 * Keeps paid purchases in a private SharedPreferences file, one entry per purchase. Each key is
 * the decimal transaction id and each value is the purchase's Gson JSON. saveTransaction adds an
 * entry, loadTransactions reads every entry back as PurchaseImpl, and removeTransactions deletes
 * entries by id.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

/** The paid, not yet consumed purchases, kept in SharedPreferences by transaction id. */
public final class DataManager {
	private static final String PREFS = "raven_transactions";
	private static final Gson GSON = new Gson();

	private DataManager() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveTransaction(Context context, Purchase purchase) {
		// commit writes before returning. Saving a second purchase with the same transaction id
		// replaces the first.
		prefs(context).edit().putString(String.valueOf(purchase.getTransactionId()), GSON.toJson(purchase)).commit();
	}

	public static List<Purchase> loadTransactions(Context context) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		// Each value is read as a String, and the list's order follows the map's iteration, not
		// the order of saving.
		for (Object json : prefs(context).getAll().values()) {
			purchases.add(GSON.fromJson((String) json, PurchaseImpl.class));
		}
		return purchases;
	}

	/** Removes the saved transactions of these purchases; returns the last one removed, or null if none was saved. */
	public static Purchase removeTransactions(Context context, List<Purchase> purchases) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		Purchase removed = null;
		for (Purchase purchase : purchases) {
			String key = String.valueOf(purchase.getTransactionId());
			// Ids with no saved entry are skipped. Removing ids 7 and 9 when only 7 is saved
			// returns the purchase for 7.
			String json = prefs.getString(key, null);
			if (json != null) {
				removed = GSON.fromJson(json, PurchaseImpl.class);
				editor.remove(key);
			}
		}
		// All removals go in one commit.
		editor.commit();
		return removed;
	}
}
