/*
 * Text field that paints its localized prompt in grey over itself while its text is empty, looking
 * the key up again on each paint.
 */
package com.talvorio.mlauncher.ui.loc;

import com.talvorio.mlauncher.ui.text.ExtendedTextField;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** A text field showing its localized prompt in grey while empty. */
public class LocalizableTextField extends ExtendedTextField {
	private final String key;

	public LocalizableTextField(String key) {
		this.key = key;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty()) {
			final FontMetrics metrics = g.getFontMetrics(getFont());
			g.setColor(Color.GRAY);
			// The baseline centres the font's line height: for height 30, line height 16 and
			// ascent 12 it is (30-16)/2+12 = 19, starting at the left inset.
			g.drawString(Localizable.get(key), getInsets().left,
			        (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
		}
	}
}
