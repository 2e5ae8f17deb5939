/*
 * Asks the host to assign a sortie to the located customer.
 */
package com.telraren.apprentice.interfaces;

public interface OnAssignSortieListener {
	void onAssignSortie();
}
