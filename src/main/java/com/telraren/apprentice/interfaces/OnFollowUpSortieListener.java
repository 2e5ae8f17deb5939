/*
 * Receives the appliance, date, start time and note of a follow-up visit.
 */
package com.telraren.apprentice.interfaces;

import java.util.Date;

public interface OnFollowUpSortieListener {
	void onFollowUpSortie(String deviceID, Date forDate, String from, String note);
}
