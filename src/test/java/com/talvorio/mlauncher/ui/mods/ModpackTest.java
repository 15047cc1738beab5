/*
 * Exercises the mods manager of the shared launcher: creating, selecting and removing modpacks
 * through the ModsPanel's buttons and combo boxes, then checking the files written under the work
 * directory's versions and modpack folders. It also calls CompleteVersion.resolve and
 * VersionFilter directly on versions parsed with Gson. Each test opens the mods manager scene
 * through panel, and leave returns to the default scene afterwards. Modpacks made by one test stay
 * on disk and in the lists for the later ones, so every test uses titles of its own.
 */
package com.talvorio.mlauncher.ui.mods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.TestEnv;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.ui.MainPane;
import com.talvorio.mlauncher.ui.loc.Localizable;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.minecraft.launcher.updater.VersionFilter;
import net.minecraft.launcher.updater.VersionSyncInfo;
import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.json.LowerCaseEnumTypeAdapterFactory;
import net.minecraft.launcher.versions.ReleaseType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModpackTest {
	private static File file(String path) {
		return new File(TestEnv.workDir(), path);
	}

	private static ModsPanel panel() throws Exception {
		final MainPane pane = TestEnv.launcher().getFrame().getMainPane();
		TestEnv.onEdt(() -> pane.openModsManagerScene());
		// Takes the first ModsPanel under the scene; the tests assume there is exactly one.
		return TestEnv.find(pane.getModsManagerScene(), ModsPanel.class).get(0);
	}

	/** 0: the create panel's, 1: the modpacks. */
	private static VersionComboBox combo(ModsPanel p, int i) {
		return TestEnv.find(p, VersionComboBox.class).get(i);
	}

	/**
	 * Linear search by ID, giving null when the combo holds no such item; the waits use that null
	 * to detect listing and removal.
	 */
	private static VersionSyncInfo item(VersionComboBox combo, String id) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i).getID().equals(id)) {
				return combo.getItemAt(i);
			}
		}
		return null;
	}

	/** New modpack, pick a version (null: none), a title, save. */
	private static void create(ModsPanel p, String version, String title) throws Exception {
		final VersionComboBox versions = combo(p, 0);
		// A pick made before the version list has loaded would find no item, so the wait for
		// 1.7.10-Forge comes first.
		TestEnv.waitFor("Forge listed", () -> item(versions, "1.7.10-Forge") != null);
		TestEnv.onEdt(() -> {
			TestEnv.button(p, Localizable.get("modpack.buttons.create_modpack")).doClick();
			// A null version clears the selection, which leads to the version-select error.
			versions.setSelectedItem(version == null ? null : item(versions, version));
			// The title field is taken as the first JTextField in the container holding the
			// version combo, that is, the create panel.
			TestEnv.find((Container) versions.getParent(), JTextField.class).get(0).setText(title);
			TestEnv.button(p, Localizable.get("modpack.createpanel.save")).doClick();
		});
	}

	/** Creates, gives it a mod, selects; returns the left list. */
	private static JList<?> createAndSelect(ModsPanel p, String title) throws Exception {
		create(p, "1.7.10-Forge", title);
		// Replaces the saved index with one mod (id 1, "Iron Chests") and one object under mods/
		// linked to it, written with unquoted keys and single quotes like the version JSON below.
		Files.writeString(file("modpack/" + title + ".json").toPath(), "{id: '" + title + "', mods: [{id: 1, title: 'Iron Chests'}],"
		        + " objects: {'mods/ironchests.jar': {hash: '0', size: 1, mod: 1}}}");
		// Selects the modpack in combo 1 only after it is listed there, since item would give null
		// before that.
		TestEnv.waitFor(title + " listed", () -> item(combo(p, 1), title) != null);
		TestEnv.onEdt(() -> combo(p, 1).setSelectedItem(item(combo(p, 1), title)));
		// The first JList in the panel is taken as the list of the selected modpack's mods.
		return TestEnv.find(p, JList.class).get(0);
	}

	private static CompleteVersion version(String json) throws Exception {
		// The lower-case enum adapter lets type values such as "modified" and "custom" parse to
		// ReleaseType constants.
		return new GsonBuilder().registerTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory()).create()
		        .fromJson(json, CompleteVersion.class);
	}

	@AfterEach
	void leave() throws Exception {
		// Runs after every test, so each test begins from the default scene.
		TestEnv.onEdt(() -> MLauncher.getInstance().getFrame().getMainPane().openDefaultScene());
	}

	@Test
	void createWritesVersionAndIndexAndListsIt() throws Exception {
		final ModsPanel p = panel();
		create(p, "1.7.10-Forge", "MpCreate");

		final CompleteVersion v = version(Files.readString(file("versions/MpCreate/MpCreate.json").toPath()));
		// A created version is CUSTOM, takes the 1.7.10 jar of the picked Forge version and names
		// its index after the title.
		assertEquals(ReleaseType.CUSTOM, v.getReleaseType());
		assertEquals("1.7.10", v.getJar());
		assertEquals("net.minecraft.client.main.Main", v.getMainClass());
		assertEquals("MpCreate", v.getModpackIndex());
		assertTrue(file("modpack/MpCreate.json").isFile());
		// After a successful save the create panel, the combo's parent, is hidden.
		assertFalse(combo(p, 0).getParent().isVisible());
		TestEnv.waitFor("MpCreate listed", () -> item(combo(p, 1), "MpCreate") != null);
	}

	@Test
	void selectShowsIndexModsAndRemoteMods() throws Exception {
		final ModsPanel p = panel();
		final ModpackManager manager = TestEnv.launcher().getModpackManager();
		// Clears the search and keeps the current remote list object, so the wait below can
		// recognise a freshly loaded list by identity.
		manager.setSearchText(null);
		final Object before = manager.getRemoteList();

		final JList<?> mods = createAndSelect(p, "MpSelect");
		assertEquals(1, mods.getModel().getSize());
		assertEquals("Iron Chests", ((ModpackManager.Mod) mods.getModel().getElementAt(0)).getTitle());

		final JTable table = TestEnv.find(p, JTable.class).get(0);
		// Passes only for a new list object with at least five rows whose first row is mod 1.
		TestEnv.waitFor("1.7.10 mods", () -> manager.getRemoteList() != before && table.getRowCount() >= 5
		        && ((ModpackManager.Mod) table.getValueAt(0, 0)).getID() == 1);
	}

	@Test
	void removeDeletesVersionAndClearsModpack() throws Exception {
		final ModsPanel p = panel();
		final JList<?> mods = createAndSelect(p, "MpRemove");
		assertEquals(1, mods.getModel().getSize());

		TestEnv.onEdt(() -> TestEnv.button(p, Localizable.get("modpack.buttons.remove_modpack")).doClick());
		TestEnv.waitFor("removed", () -> item(combo(p, 1), "MpRemove") == null && mods.getModel().getSize() == 0);
		assertFalse(file("versions/MpRemove").exists());
	}

	@Test
	void removeDeletesItsModpackWhenAnotherIsPicked() throws Exception {
		final ModsPanel p = panel();
		final JList<?> mods = createAndSelect(p, "MpKeep");
		createAndSelect(p, "MpGone");
		final String remove = Localizable.get("modpack.buttons.remove_modpack");
		// the tree lock holds the delete thread at its blocking of the list until MpKeep is picked
		TestEnv.onEdt(() -> {
			// The remove click and the switch to MpKeep both happen while the lock is held, so the
			// delete resumes only once MpKeep is current, and it must still remove MpGone, the
			// modpack that was current at the click.
			synchronized (p.getTreeLock()) {
				TestEnv.button(p, remove).doClick();
				combo(p, 1).setSelectedItem(item(combo(p, 1), "MpKeep"));
			}
		});
		TestEnv.waitFor("MpGone removed", () -> item(combo(p, 1), "MpGone") == null);
		assertTrue(file("versions/MpKeep").exists());
		// The mods list still shows MpKeep's single mod.
		assertEquals(1, mods.getModel().getSize());

		// MpKeep stays current, so the button removes it next
		TestEnv.onEdt(() -> TestEnv.button(p, remove).doClick());
		TestEnv.waitFor("MpKeep removed", () -> item(combo(p, 1), "MpKeep") == null);
		assertFalse(file("versions/MpKeep").exists());
	}

	@Test
	void createKeepsTheShownModpackCurrent() throws Exception {
		final ModsPanel p = panel();
		createAndSelect(p, "MpShown");
		create(p, "1.7.10-Forge", "MpAfter");
		// After MpAfter is created, MpShown stays the shown modpack, so mod 2 must land in
		// MpShown's index and not in MpAfter's.
		TestEnv.onEdt(() -> p.addModToSelected(new ModpackManager.Mod(2, "Waystones", "")));
		assertTrue(Files.readString(file("modpack/MpShown.json").toPath()).contains("Waystones"));
		assertFalse(Files.readString(file("modpack/MpAfter.json").toPath()).contains("Waystones"));
	}

	@Test
	void resolveMergesInheritsFromChain() throws Exception {
		final VersionManager vm = TestEnv.launcher().getVersionManager();
		// resolve finds the parent through the VersionManager, so the remote list must contain
		// 1.7.10-Forge first.
		TestEnv.waitFor("remote versions", () -> vm.getVersionSyncInfo("1.7.10-Forge", true) != null);

		// The child keeps its own mainClass but inherits the jar from 1.7.10-Forge; a parent that
		// cannot be found makes resolve throw IOException.
		final CompleteVersion r = version("{id: 'MpChild', inheritsFrom: '1.7.10-Forge', mainClass: 'Own'}").resolve(vm, true);
		assertEquals("1.7.10", r.getJar());
		assertEquals("Own", r.getMainClass());
		assertThrows(IOException.class, () -> version("{id: 'MpOrphan', inheritsFrom: 'MpNoParent'}").resolve(vm, true));
	}

	@Test
	void filterPassesTypesWithAnySubtype() throws Exception {
		// Two conditions: type MODIFIED and, with Compare.ANY, at least one MODSUPPORT subtype; b
		// fails for having no subtypes and c for its release type.
		final VersionFilter modsupport = new VersionFilter().onlyForType(ReleaseType.MODIFIED)
		        .onlyForType(VersionFilter.Compare.ANY, ReleaseType.SubType.MODSUPPORT);
		assertTrue(modsupport.satisfies(version("{id: 'a', type: 'modified', subtypes: ['modsupport']}")));
		assertFalse(modsupport.satisfies(version("{id: 'b', type: 'modified'}")));
		assertFalse(modsupport.satisfies(version("{id: 'c', type: 'release', subtypes: ['modsupport']}")));
		assertTrue(new VersionFilter().onlyForType(ReleaseType.CUSTOM).satisfies(version("{id: 'd', type: 'custom'}")));
	}

	@Test
	void createErrorsAlertAndWriteNothing() throws Exception {
		final ModsPanel p = panel();
		// The three saves must hit, in turn, the title error for the two-letter "ab", the
		// existing-name error for "1.7.10" and the version-select error when nothing is picked.
		create(p, "1.7.10-Forge", "ab");
		assertEquals(Localizable.get("modpack.error.emptytitle"), TestEnv.closeAlert());
		create(p, "1.7.10-Forge", "1.7.10");
		assertEquals(Localizable.get("modpack.error.modpackexist"), TestEnv.closeAlert());
		// none picked, save still enabled
		create(p, null, "MpNone");
		assertEquals(Localizable.get("modpack.error.versionselect"), TestEnv.closeAlert());

		// None of the failed saves may leave a version folder or an index file behind.
		for (final String path : new String[] { "versions/ab", "modpack/ab.json", "modpack/1.7.10.json",
		        "modpack/MpNone.json" }) {
			assertFalse(file(path).exists(), path);
		}
	}
}
