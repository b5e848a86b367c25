/*
 * Stand-in for TiVo's HME SDK, which no registry serves: an event from the receiver.
 */
package com.tivo.hme.sdk;

public class HmeEvent {

	private final int opCode;
	private final int id;

	public HmeEvent(int opCode, int id) {
		this.opCode = opCode;
		this.id = id;
	}

	public int getOpCode() {
		return opCode;
	}

	/** A remote-control key: action is KEY_PRESS, KEY_REPEAT or KEY_RELEASE. */
	public static class Key extends HmeEvent {

		private final int action;
		private final int code;
		private final long rawcode;

		public Key(int id, int action, int code, long rawcode) {
			super(HmeConstants.EVT_KEY, id);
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
