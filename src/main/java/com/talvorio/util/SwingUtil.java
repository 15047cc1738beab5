/*
 * Swing helpers that give a full pixel copy of an image and scale sizes for high-dpi screens.
 */
package com.talvorio.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class SwingUtil {
	public static BufferedImage imageDeepCopy(BufferedImage image) {
		final ColorModel model = image.getColorModel();
		// copyData(null) makes a new raster, so the copy shares no pixels with the source.
		return new BufferedImage(model, image.copyData(null), model.isAlphaPremultiplied(), null);
	}

	/** Scales the size by the screen's dpi / 96, never shrinking it. */
	public static Dimension magnify(Dimension size) {
		if (GraphicsEnvironment.isHeadless()) {
			return new Dimension(size);
		}
		// For example, 144 dpi gives a factor of 1.5 and turns 100x40 into 150x60, and below 96
		// dpi the factor stays at 1.
		final double factor = Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
		return new Dimension((int) (size.width * factor), (int) (size.height * factor));
	}
}
