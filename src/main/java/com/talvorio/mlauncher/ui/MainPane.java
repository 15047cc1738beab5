/*
 * Places the default scene and the mods manager scene on the default layer, with the side notifier
 * above them on the palette layer, and switches between the two scenes. doLayout stretches every
 * PseudoScene over the whole pane. Other children, such as the notifier, keep the bounds they were
 * given.
 */
package com.talvorio.mlauncher.ui;

import com.talvorio.mlauncher.ui.scenes.DefaultScene;
import com.talvorio.mlauncher.ui.scenes.ModsManagerScene;
import com.talvorio.mlauncher.ui.scenes.PseudoScene;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLayeredPane;

/** Holds the scenes, of which one is shown at a time, and the notifier above them. */
public class MainPane extends JLayeredPane {
	public final SideNotifier notifier;

	private final MLauncherFrame rootFrame;
	private final DefaultScene defaultScene;
	private final ModsManagerScene modsManagerScene;

	MainPane(MLauncherFrame frame) {
		rootFrame = frame;
		notifier = new SideNotifier();
		defaultScene = new DefaultScene(this);
		modsManagerScene = new ModsManagerScene(this);

		add(defaultScene, DEFAULT_LAYER);
		add(modsManagerScene, DEFAULT_LAYER);
		// PALETTE_LAYER sits above DEFAULT_LAYER, so the notifier draws over whichever scene is
		// shown.
		add(notifier, PALETTE_LAYER);

		setPreferredSize(new Dimension(900, 560));
		// The pane starts on the default scene.
		openDefaultScene();
	}

	@Override
	public void doLayout() {
		for (final Component c : getComponents()) {
			if (c instanceof PseudoScene) {
				c.setBounds(0, 0, getWidth(), getHeight());
			}
		}
	}

	public MLauncherFrame getRootFrame() {
		return rootFrame;
	}

	public DefaultScene getDefaultScene() {
		return defaultScene;
	}

	public ModsManagerScene getModsManagerScene() {
		return modsManagerScene;
	}

	public void openDefaultScene() {
		// The other scene is hidden before this one is shown, so the two are never shown together.
		modsManagerScene.setShown(false, false);
		defaultScene.setShown(true, false);
	}

	public void openModsManagerScene() {
		defaultScene.setShown(false, false);
		modsManagerScene.setShown(true, false);
	}
}
