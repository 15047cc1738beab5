package com.talvorio.mlauncher.ui.images;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/** An icon drawing its image scaled to a fixed size; draws nothing without an image. */
public class ImageIcon implements Icon {
	private Image image;
	private int width, height;

	public ImageIcon(Image image, int width, int height) {
		setImage(image, width, height);
	}

	public void setImage(Image image, int width, int height) {
		this.image = image;
		this.width = width;
		this.height = height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, width, height, c);
		}
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
