// Stand-in for Button of the maker's Swing CSS library com.talvorio.mcss.
package com.talvorio.mcss.ui.components;

import javax.swing.JButton;

public class Button extends JButton {
	public Button() {
		super();
	}

	public Button(String text) {
		super(text);
	}
}
