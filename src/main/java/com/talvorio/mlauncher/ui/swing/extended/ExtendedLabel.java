/*
 * Plain JLabel subclass whose two constructors pass straight to JLabel.
 */
package com.talvorio.mlauncher.ui.swing.extended;

import javax.swing.JLabel;

public class ExtendedLabel extends JLabel {
	public ExtendedLabel() {
		super();
	}

	public ExtendedLabel(String text) {
		super(text);
	}
}
