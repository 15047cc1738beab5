package com.talvorio.mlauncher.ui;

import com.talvorio.mlauncher.ui.swing.extended.ExtendedLabel;

/** The notice area that the default scene places in its top left corner. */
public class SideNotifier extends ExtendedLabel {
	public SideNotifier() {
		setSize(32, 32);
	}
}
