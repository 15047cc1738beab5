// Stand-in for ImagePaint of the maker's Swing CSS library com.talvorio.mcss.
package com.talvorio.mcss.ui.css.primitives;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Tiles an image from an anchor rectangle moved by offset pixels along both axes. With stretch
 * the image fills the anchor; without it the image keeps its own size at the anchor's corner.
 */
public class ImagePaint extends TexturePaint {
	public ImagePaint(BufferedImage image, Rectangle2D anchor, int offset, boolean stretch) {
		super(image, new Rectangle2D.Double(anchor.getX() + offset, anchor.getY() + offset,
		        stretch ? anchor.getWidth() : image.getWidth(), stretch ? anchor.getHeight() : image.getHeight()));
	}
}
