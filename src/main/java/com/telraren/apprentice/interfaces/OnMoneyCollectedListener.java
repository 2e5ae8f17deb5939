/*
 * Tells the host the money is collected, so it can lock the tabs.
 */
package com.telraren.apprentice.interfaces;

public interface OnMoneyCollectedListener {
	void onCollected();
}
