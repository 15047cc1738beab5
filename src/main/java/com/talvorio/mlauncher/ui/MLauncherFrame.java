/*
 * Creates and shows the main window. It loads the skin stylesheet from the class path once, builds
 * the main pane as the content, styles the whole component tree, and sizes and centres the window.
 * Components added later can be styled through applyStyle, which reuses the stylesheet text held
 * here.
 */
package com.talvorio.mlauncher.ui;

import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.MLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;

/** The main window. Styles its components with the skin stylesheet. */
public class MLauncherFrame extends JFrame {
	private static final String STYLESHEET = "/skins/def/style.css";

	private final String css;
	private final MainPane mainPane;

	public MLauncherFrame(MLauncher launcher) {
		super("MLauncher");
		css = readStylesheet();
		mainPane = new MainPane(this);
		setContentPane(mainPane);
		applyStyle(mainPane, true);
		setMinimumSize(new Dimension(900, 560));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		// A null reference component centres the window on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private static String readStylesheet() {
		try (InputStream in = MLauncherFrame.class.getResourceAsStream(STYLESHEET)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (final IOException | NullPointerException e) {
			throw new RuntimeException("Stylesheet not found: " + STYLESHEET, e);
		}
	}

	public MainPane getMainPane() {
		return mainPane;
	}

	public void applyStyle(Component component, boolean recursive) {
		Style.apply(component, css, recursive);
	}
}
