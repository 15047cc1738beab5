/*
 * Drives the running launcher's default scene through its own buttons on the Swing event thread,
 * then checks which side panel sits in the BorderLayout center and which scene is visible. Both
 * tests share the single launcher that TestEnv.launcher starts on first use, so whatever one test
 * leaves open or visible carries into the next.
 */
package com.talvorio.mlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.ui.MainPane;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.mlauncher.ui.scenes.DefaultScene;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class SceneTest {
	/**
	 * Reads the component now placed in the CENTER slot; the cast assumes the scene's layout is a
	 * BorderLayout and throws ClassCastException otherwise.
	 */
	private static Component center(DefaultScene scene) {
		return ((BorderLayout) scene.getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}

	@Test
	void loginButtonsToggleSidePanels() throws Exception {
		final DefaultScene scene = TestEnv.launcher().getFrame().getMainPane().getDefaultScene();
		final AbstractButton servers = TestEnv.button(scene, Localizable.get("login.servers"));
		final AbstractButton settings = TestEnv.button(scene, Localizable.get("login.settings"));

		// doClick runs through invokeAndWait, so the assertions that follow see the state after
		// the click has been fully handled.
		TestEnv.onEdt(() -> settings.doClick());
		assertEquals(DefaultScene.SidePanel.SETTINGS, scene.getSidePanel());
		assertSame(scene.settingsForm, center(scene));
		assertTrue(scene.settingsForm.isVisible() && Style.isWrapped(scene.settingsForm));

		// A second click on the same button closes its panel again: the side panel becomes null
		// and the form is hidden.
		TestEnv.onEdt(() -> settings.doClick());
		assertNull(scene.getSidePanel());
		assertFalse(scene.settingsForm.isVisible());

		TestEnv.onEdt(() -> servers.doClick());
		assertEquals(DefaultScene.SidePanel.SERVERS, scene.getSidePanel());
		assertSame(scene.serversPanel, center(scene));
		assertTrue(scene.serversPanel.isVisible());
	}

	@Test
	void modsButtonOpensModsManagerAndBackButtonLeavesIt() throws Exception {
		final MainPane pane = TestEnv.launcher().getFrame().getMainPane();

		TestEnv.onEdt(() -> TestEnv.button(pane.getDefaultScene(), Localizable.get("login.mods")).doClick());
		assertTrue(pane.getModsManagerScene().isVisible());
		assertFalse(pane.getDefaultScene().isVisible());

		TestEnv.onEdt(() -> {
			for (final AbstractButton b : TestEnv.find(pane.getModsManagerScene(), AbstractButton.class)) {
				// The back button is picked by its registered CSS class "btn-home" (without the
				// dot, as getRegisteredTargetClassNames returns it), not by its text, and every
				// button carrying that class is clicked.
				if (Style.getRegisteredTargetClassNames(b).contains("btn-home")) {
					b.doClick();
				}
			}
		});
		assertTrue(pane.getDefaultScene().isVisible());
		assertFalse(pane.getModsManagerScene().isVisible());
	}
}
