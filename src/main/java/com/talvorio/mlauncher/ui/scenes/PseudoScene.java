/*
 * Panel for a full-window view that keeps the main pane it belongs to.
 */
package com.talvorio.mlauncher.ui.scenes;

import com.talvorio.mlauncher.ui.MainPane;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;

/** A full-window view inside the main pane. */
public class PseudoScene extends ExtendedPanel {
	private final MainPane main;

	public PseudoScene(MainPane main) {
		this.main = main;
	}

	public MainPane getMainPane() {
		return main;
	}

	/**
	 * animate is not used here, and showing only toggles visibility.
	 */
	public void setShown(boolean shown, boolean animate) {
		setVisible(shown);
	}
}
