/*
 * Loads images from the class path under the skin's asset folder, and getIcon wraps one in an
 * ImageIcon of the given width and height.
 */
package com.talvorio.mlauncher.ui.images;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/** Images of the skin, under /skins/def/assets/. */
public class Images {
	private static final String ASSETS = "/skins/def/assets/";

	public static ImageIcon getIcon(String name, int width, int height) {
		return new ImageIcon(loadImage(name), width, height);
	}

	public static BufferedImage loadImage(String name) {
		final URL url = Images.class.getResource(ASSETS + name);
		// A missing resource fails at once with the full path, instead of passing a null URL to
		// ImageIO.
		if (url == null) {
			throw new RuntimeException("Image not found: " + ASSETS + name);
		}
		try {
			return ImageIO.read(url);
		} catch (final IOException e) {
			throw new RuntimeException("Cannot read image: " + ASSETS + name, e);
		}
	}
}
