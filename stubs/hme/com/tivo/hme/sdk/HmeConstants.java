/*
 * Stand-in for TiVo's HME SDK, which no registry serves: the protocol numbers the application
 * uses, with the values of the public HME documentation.
 */
package com.tivo.hme.sdk;

public interface HmeConstants {

	int KEY_UP = 2;
	int KEY_DOWN = 3;
	int KEY_LEFT = 4;
	int KEY_RIGHT = 5;
	int KEY_SELECT = 6;
	int KEY_PLAY = 7;
	int KEY_PAUSE = 8;
	int KEY_REVERSE = 10;
	int KEY_FORWARD = 11;
	int KEY_ADVANCE = 13;
	int KEY_THUMBSUP = 14;
	int KEY_THUMBSDOWN = 15;
	int KEY_CHANNELUP = 18;
	int KEY_CHANNELDOWN = 19;
	int KEY_INFO = 25;
	int KEY_CLEAR = 28;

	int KEY_PRESS = 1;
	int KEY_REPEAT = 2;
	int KEY_RELEASE = 3;

	int EVT_KEY = 4;
	int EVT_IDLE = 5;

	int RSRC_HALIGN_LEFT = 0x1;
	int RSRC_HALIGN_CENTER = 0x2;
	int RSRC_HALIGN_RIGHT = 0x4;
	int RSRC_VALIGN_TOP = 0x10;
	int RSRC_VALIGN_CENTER = 0x20;
	int RSRC_VALIGN_BOTTOM = 0x40;
	int RSRC_TEXT_WRAP = 0x100;
	int RSRC_IMAGE_BESTFIT = 0x4000;

	/** Transitions are animation hints only; the stand-in shows every screen at once. */
	int TRANSITION_NONE = 0;
}
