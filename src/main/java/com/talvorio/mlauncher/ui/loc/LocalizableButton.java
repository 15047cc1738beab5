package com.talvorio.mlauncher.ui.loc;

import com.talvorio.mlauncher.ui.swing.extended.ExtendedButton;

/** A button whose setText takes a localization key. */
public class LocalizableButton extends ExtendedButton {
	public LocalizableButton(String key) {
		super(key);
	}

	@Override
	public void setText(String key) {
		super.setText(Localizable.get(key));
	}
}
