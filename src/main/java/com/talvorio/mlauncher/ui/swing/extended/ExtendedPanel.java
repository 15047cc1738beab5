package com.talvorio.mlauncher.ui.swing.extended;

import com.talvorio.mcss.ui.components.PaintedPanel;

import java.awt.LayoutManager;

/** A see-through panel; a stylesheet background makes it opaque. */
public class ExtendedPanel extends PaintedPanel {
	public ExtendedPanel() {
		super();
		setOpaque(false);
	}

	public ExtendedPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
}
