package com.talvorio.mlauncher.ui.swing.extended;

import javax.swing.BoxLayout;

/** Lays its children out top to bottom. */
public class VPanel extends ExtendedPanel {
	public VPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
}
