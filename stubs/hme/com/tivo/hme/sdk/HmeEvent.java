/*
 * Stand-in for TiVo's HME SDK, which no registry serves: an event from the receiver.
 */
package com.tivo.hme.sdk;

public class HmeEvent {

	private final int opCode;

	public HmeEvent(int opCode) {
		this.opCode = opCode;
	}

	public int getOpCode() {
		return opCode;
	}

	/** A remote-control key: action is KEY_PRESS, KEY_REPEAT or KEY_RELEASE. */
	public static class Key extends HmeEvent {

		private final int action;
		private final int code;
		private final long rawcode;

		/** id names the resource the key is for; the stand-in has one receiver and needs no id. */
		public Key(int id, int action, int code, long rawcode) {
			super(HmeConstants.EVT_KEY);
			this.action = action;
			this.code = code;
			this.rawcode = rawcode;
		}

		public int getAction() {
			return action;
		}

		public int getCode() {
			return code;
		}

		public long getRawCode() {
			return rawcode;
		}
	}
}
