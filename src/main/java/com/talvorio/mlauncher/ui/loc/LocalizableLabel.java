package com.talvorio.mlauncher.ui.loc;

import com.talvorio.mlauncher.ui.swing.extended.ExtendedLabel;

/** A label whose setText takes a localization key. */
public class LocalizableLabel extends ExtendedLabel {
	public LocalizableLabel(String key) {
		super(key);
	}

	@Override
	public void setText(String key) {
		super.setText(Localizable.get(key));
	}
}
