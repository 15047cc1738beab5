package com.talvorio.mlauncher.ui.text;

import javax.swing.JTextField;

public class ExtendedTextField extends JTextField {
	public ExtendedTextField() {
		super();
	}

	/** The text, or null when empty. */
	public String getValue() {
		final String text = getText();
		return text.isEmpty() ? null : text;
	}
}
