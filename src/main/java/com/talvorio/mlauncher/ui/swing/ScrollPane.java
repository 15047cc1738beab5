/*
 * Scroll pane that takes its scroll-bar policies as an enum, each value mapping to the matching
 * vertical and horizontal JScrollPane constants.
 */
package com.talvorio.mlauncher.ui.swing;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ScrollPane extends JScrollPane {
	public ScrollPane(Component view, ScrollBarPolicy vertical, ScrollBarPolicy horizontal) {
		// Each argument picks the constant for its own axis, so NEVER as horizontal gives
		// HORIZONTAL_SCROLLBAR_NEVER.
		super(view, vertical.vertical, horizontal.horizontal);
	}

	public enum ScrollBarPolicy {
		AS_NEEDED(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED),
		NEVER(VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_NEVER);

		private final int vertical, horizontal;

		ScrollBarPolicy(int vertical, int horizontal) {
			this.vertical = vertical;
			this.horizontal = horizontal;
		}
	}
}
