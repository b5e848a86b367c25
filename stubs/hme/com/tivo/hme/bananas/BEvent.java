/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: events of the toolkit.
 */
package com.tivo.hme.bananas;

import com.tivo.hme.sdk.HmeEvent;

public class BEvent {

	/** An action of a view, such as "push" or "pop", for handleAction. */
	public static class Action extends HmeEvent {

		private final BView view;
		private final Object action;

		public Action(BView view, Object action) {
			super(0);
			this.view = view;
			this.action = action;
		}

		public BView getView() {
			return view;
		}

		public Object getAction() {
			return action;
		}
	}
}
