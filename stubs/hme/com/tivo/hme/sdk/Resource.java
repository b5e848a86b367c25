/*
 * Stand-in for TiVo's HME SDK, which no registry serves: a resource of the receiver (image, text,
 * colour, sound, animation). Nothing is drawn: a resource only knows the line it shows on the
 * printed screen, if any, and how long it runs, for an animation.
 */
package com.tivo.hme.sdk;

public class Resource {

	/** The line this resource shows on the printed screen, or null. */
	public final String text;
	/** Milliseconds, for an animation resource "*N". */
	public final long millis;

	Resource(String text, long millis) {
		this.text = text;
		this.millis = millis;
	}
}
