/*
 * Checks the start-up wiring: the launcher's accessors must return the very instances its
 * ComponentManager holds, the frame must show with the default scene, and a fresh ComponentManager
 * must load a component's dependencies along with it, each only once.
 */
package com.talvorio.mlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvorio.mlauncher.managers.ComponentManager;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.managers.VersionLists;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.ui.MainPane;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startCreatesComponentsAndShowsDefaultScene() throws Exception {
		final MLauncher launcher = TestEnv.launcher();
		final ComponentManager components = launcher.getComponentManager();

		// assertSame rather than equality: the launcher has to hand out the registered instance
		// itself, not a copy.
		assertSame(launcher.getVersionManager(), components.getComponent(VersionManager.class));
		assertSame(launcher.getModpackManager(), components.getComponent(ModpackManager.class));
		assertSame(launcher.getServerList(), components.getComponent(ServerList.class));
		assertTrue(components.getComponent(VersionLists.class) != null);

		final MainPane pane = launcher.getFrame().getMainPane();
		assertTrue(launcher.getFrame().isShowing());
		assertTrue(pane.getDefaultScene().isVisible());
		assertFalse(pane.getModsManagerScene().isVisible());
		// the first refreshes reach the repository: the remote versions are listed
		TestEnv.waitFor("remote versions", () -> launcher.getVersionManager().getVersionSyncInfo("1.7.10-Forge", true) != null);
	}

	@Test
	void componentManagerLoadsDependenciesFirstAndOnce() {
		final ComponentManager manager = new ComponentManager();
		// Only ModpackManager is requested, yet VersionManager and VersionLists must be loaded as
		// well; ServerList is not among them and stays null.
		final ModpackManager modpacks = manager.loadComponent(ModpackManager.class);

		final VersionManager versions = manager.getComponent(VersionManager.class);
		assertTrue(versions != null && manager.getComponent(VersionLists.class) != null);
		// Loading an already loaded class again returns the existing instance instead of building
		// a new one.
		assertSame(modpacks, manager.loadComponent(ModpackManager.class));
		assertSame(versions, manager.loadComponent(VersionManager.class));
		assertEquals(null, manager.getComponent(ServerList.class));
	}
}
