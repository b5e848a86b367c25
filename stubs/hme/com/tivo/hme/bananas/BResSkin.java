/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: the skin images, read from a
 * classpath folder of the application. A missing folder is an error, as on the receiver.
 */
package com.tivo.hme.bananas;

public class BResSkin {

	public BResSkin(BApplication app, String folder) {
		if (app.getClass().getClassLoader().getResource(folder + "bar.png") == null) {
			throw new IllegalArgumentException("no skin images in " + folder);
		}
	}
}
