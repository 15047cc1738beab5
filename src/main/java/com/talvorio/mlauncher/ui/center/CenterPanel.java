package com.talvorio.mlauncher.ui.center;

import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;

/** A panel that fills the centre of a scene. */
public class CenterPanel extends ExtendedPanel {
	public CenterPanel() {
		super();
	}
}
