/*
 * Gives access to the sortie a screen is showing.
 */
package com.telraren.apprentice.interfaces;

import com.telraren.remote.stubs.Sortie;

public interface SortieContainer {
	Sortie getSortie();
}
