// Stand-in for PaintedPanel of the maker's Swing CSS library com.talvorio.mcss.
package com.talvorio.mcss.ui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;

import javax.swing.JPanel;

/** A panel that paints its drawer's fill over its whole area. */
public class PaintedPanel extends JPanel {
	private final Drawer drawer = new Drawer();

	public PaintedPanel() {
		super();
	}

	public PaintedPanel(LayoutManager layout) {
		super(layout);
	}

	public Drawer getDrawer() {
		return drawer;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Paint fill = drawer.getFill();
		if (fill != null) {
			final Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(fill);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
	}

	public static class Drawer {
		private Paint fill;

		public void setFill(Paint fill) {
			this.fill = fill;
		}

		public Paint getFill() {
			return fill;
		}
	}
}
