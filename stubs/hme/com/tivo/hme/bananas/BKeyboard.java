/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: the on-screen keyboard, named by
 * the application but never made.
 */
package com.tivo.hme.bananas;

public class BKeyboard {
}
