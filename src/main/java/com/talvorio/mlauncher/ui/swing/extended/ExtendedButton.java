/*
 * Thin subclass of the styled Button that passes both constructors straight through.
 */
package com.talvorio.mlauncher.ui.swing.extended;

import com.talvorio.mcss.ui.components.Button;

public class ExtendedButton extends Button {
	public ExtendedButton() {
		super();
	}

	public ExtendedButton(String text) {
		super(text);
	}
}
