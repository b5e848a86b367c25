/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: the highlights drawn around a
 * focused view. Nothing is drawn here, so page hints are not kept.
 */
package com.tivo.hme.bananas;

public class BHighlights {

	public void setPageHint(String name, int x, int y) {}
}
