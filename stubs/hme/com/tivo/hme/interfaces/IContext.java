/*
 * Stand-in for TiVo's HME SDK, which no registry serves: what the host tells the application
 * about the receiver. The launcher in hmehost implements it.
 */
package com.tivo.hme.interfaces;

import java.net.URL;

public interface IContext {

	/** Where the host serves the application; its host is the music server's host. */
	URL getBaseURI();

	/** Data the receiver keeps for the application across runs; null when nothing is kept. */
	String getPersistentData(String key);

	void setPersistentData(String key, String value);
}
