/*
 * UI tests of the mods manager scene, run through the shared launcher from TestEnv. Most tests
 * call pick, which saves a custom version with a modpack of the same name, selects it in the
 * modpacks combo box and waits for the remote mod table to fill. They then drive the table, the
 * left list of chosen mods and the buttons on the Swing event thread. The last three tests call
 * ModpackManager directly, for index JSON, the order of index lookup and resource checks, in
 * temporary folders.
 */
package com.talvorio.mlauncher;

import static com.talvorio.mlauncher.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.managers.*;
import com.talvorio.mlauncher.ui.loc.*;
import com.talvorio.mlauncher.ui.mods.*;
import com.talvorio.util.MinecraftUtil;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import javax.swing.*;

import net.minecraft.launcher.updater.*;
import net.minecraft.launcher.updater.ModpackIndex.*;
import net.minecraft.launcher.versions.*;

import org.junit.jupiter.api.*;

class ModsTest {
	/**
	 * Static fields, set once by start and shared by every test in the class.
	 */
	private static ModpackManager mm;
	private static ModsPanel panel;
	private static JTable table;

	@BeforeAll
	static void start() throws Exception {
		mm = launcher().getModpackManager();
		var pane = launcher().getFrame().getMainPane();
		panel = find(pane, ModsPanel.class).get(0);
		table = find(panel, JTable.class).get(0);
		onEdt(pane::openModsManagerScene);
		// let its refresh end: its late page 1 would cancel a pick's page 0
		Thread.sleep(1000);
	}

	private static CompleteVersion pack(String name) {
		// Builds a version only for lookups by name; unlike the versions pick creates, it is never
		// saved.
		return new CompleteVersion(name, ReleaseType.CUSTOM, "1.7.10", null, name);
	}

	private static void pick(String name) throws Exception {
		// page 1 is asked at once: 5 rows are within 10 of the end
		pick(name, "1.7.10", 8);
	}

	// saves a modpack of the game version as ModsPanel does, picks it and waits for its rows
	private static void pick(String name, String jar, int rows) throws Exception {
		var vm = launcher().getVersionManager();
		// The version is saved first so the forced refresh below lists it in the combo box.
		vm.getLocalList().saveVersion(new CompleteVersion(name, ReleaseType.CUSTOM, jar, null, name));
		mm.createEmpty(name, true);
		// Clearing the search text keeps a query left by an earlier test, such as search's "map",
		// from filtering the rows.
		mm.setSearchText(null);
		vm.startRefresh(true);
		// The old remote list is kept so the wait below can tell a fresh list from the previous
		// one, whose row count may already match.
		var old = mm.getRemoteList();
		var box = find(panel, VersionComboBox.class).get(1); // modpacks
		waitFor("the modpack", () -> {
			for (int i = 0; i < box.getItemCount(); i++) {
				if (box.getItemAt(i).getID().equals(name)) {
					// Selecting inside the poll picks the version as soon as the refreshed box
					// holds it.
					box.setSelectedIndex(i);
					return true;
				}
			}
			return false;
		});
		waitFor("the rows", () -> mm.getRemoteList() != old && table.getRowCount() == rows);
	}

	private static ModpackManager.Mod mod(int row) {
		return (ModpackManager.Mod) table.getValueAt(row, 0);
	}

	// "size firstId" of the left list
	private static String left() {
		var list = find(panel, JList.class).get(0).getModel();
		// The first element is cast to a Mod, so the list must not be empty; for example, "1 2"
		// means one mod, with id 2.
		return list.getSize() + " " + ((ModpackManager.Mod) list.getElementAt(0)).getID();
	}

	private static ModpackIndex index(String name, File dir, boolean local) {
		return mm.getModIndex(pack(name), dir, local);
	}

	private static File folder(String name, String json) throws Exception {
		var dir = Files.createTempDirectory("mods").toFile();
		new File(dir, "modpack").mkdir();
		Files.writeString(new File(dir, "modpack/" + name + ".json").toPath(), json);
		return dir;
	}

	@Test
	void browse() throws Exception {
		pick("ModsBrowse");
		waitFor("banners", () -> mod(4).hasImage() && mod(7).hasImage()); // each page's last
		for (int i = 0; i < 8; i++) {
			assertEquals(i + 1, mod(i).getID());
			assertTrue(mod(i).hasImage() && !mod(i).getTitle().isEmpty() && !mod(i).getDescription().isEmpty());
		}
		// Exactly eight files means one cached banner per row, so the cache must hold no others
		// when this runs.
		assertEquals(8, new File(System.getProperty("user.home"), ".mlauncher/iconcache").list().length);
	}

	@Test
	void unreadableBannerLeavesTheOthers() throws Exception {
		pick("ModsOdd", "1.6.4", 2);
		// the first mod's banner is a page, which no image reader takes
		waitFor("the second banner", () -> mod(1).hasImage());
		assertFalse(mod(0).hasImage());
	}

	@Test
	void search() throws Exception {
		pick("ModsSearch");
		var list = find(panel, RemoteModListTable.class).get(0);
		var search = button(list, Localizable.get("modpack.buttons.search"));
		onEdt(() -> find(list, LocalizableTextField.class).get(0).setText("map"));
		onEdt(() -> search.doClick());
		// The search narrows the eight rows down to one.
		waitFor("the search", () -> table.getRowCount() == 1);
		assertEquals("Minimap", mod(0).getTitle());
		var found = mm.getRemoteList();
		// A second click with unchanged text must leave the same list object; the half-second
		// sleep gives a wrongly started search time to land.
		onEdt(() -> search.doClick());
		Thread.sleep(500);
		assertSame(found, mm.getRemoteList());
	}

	@Test
	void add() throws Exception {
		pick("ModsAdd");
		onEdt(() -> table.editCellAt(0, 0));
		onEdt(() -> ((RemoteModCellRenderer) table.getCellEditor()).fireStartEditing());
		var editor = (JComponent) table.getEditorComponent();
		var add = button(editor, Localizable.get("modpack.buttons.add"));
		onEdt(() -> add.doClick());
		assertEquals("1 1", left());
		var saved = index("ModsAdd", workDir(), true);
		assertEquals(List.of(new PartialMod(1, "Iron Chests")), saved.getMods());
		assertEquals(mod(0).getIndex().getUniqueObjects(), saved.getUniqueObjects());
		// The mod brings two objects, and both carry mod id 1.
		assertEquals(List.of(1, 1), saved.getUniqueObjects().stream().map(ModpackObject::getModId).toList());

		// Row 6's mod asks for Java 99, so its editor hides the add button and shows a label
		// naming that requirement.
		onEdt(() -> table.editCellAt(6, 0));
		assertFalse(add.isVisible());
		assertTrue(find(editor, JLabel.class).stream().anyMatch(l -> l.isVisible() && l.getText().contains("Java 99")));
	}

	@Test
	void remove() throws Exception {
		pick("ModsDel");
		var jar = new File(MinecraftUtil.getVirtualGameDir(pack("ModsDel")), "mods/ironchests.jar");
		jar.getParentFile().mkdirs();
		// A jar is put in the pack's game folder so the test can see that removing the mod deletes
		// it.
		Files.copy(Path.of("stubs/repo/data/files/mods/ironchests.jar"), jar.toPath());
		var list = find(panel, JList.class).get(0);
		var minus = find(panel, AbstractButton.class).stream()
		        .filter(b -> Style.getRegisteredTargetClassNames(b).contains("btn-minus")).findFirst().get();
		// the selected row counts, not the first changed
		onEdt(() -> {
			panel.addModToSelected(mod(1));
			panel.addModToSelected(mod(0));
			list.setSelectedIndex(0);
			list.setSelectedIndex(1);
			minus.doClick();
		});
		// Mod 1 was the selected row and is gone, leaving one entry, mod 2.
		assertEquals("1 2", left());
		assertEquals(List.of(new PartialMod(2, "Waystones")), index("ModsDel", workDir(), true).getMods());
		assertFalse(jar.exists());

		onEdt(() -> {
			list.setSelectedIndex(0);
			// With nothing selected, the minus button removes nothing and the list stays at "1 2".
			list.clearSelection();
			minus.doClick();
		});
		assertEquals("1 2", left());
	}

	@Test
	void indexJsonBothWays() throws Exception {
		// Single quotes are accepted because JsonParser reads leniently, and comparing parsed
		// trees ignores key order and spacing.
		var json = "{'id': 'P', 'mods': [{'id': 3, 'title': 'F'}], 'objects': {'a': {'hash': 'h', 'size': 1, 'mod': 3}}}";
		var index = new ModpackIndex("P");
		index.addMod(new PartialMod(3, "F"));
		index.addObject(new ModpackObject("a", "h", 1, 3));
		var out = mm.serializeModpackIndex(index);
		assertEquals(JsonParser.parseString(json), JsonParser.parseString(out));
		// Reading the same JSON from a folder and serializing it again gives the same text, so the
		// round trip loses nothing.
		assertEquals(out, mm.serializeModpackIndex(index("P", folder("P", json), true)));
	}

	@Test
	void getModIndexOrder() throws Exception {
		var name = "SamplePack";
		// like a mod's own index: no id, no mods
		var dir = folder(name, "{'objects': {'a': {'hash': 'h', 'size': 1}}}");
		var own = index(name, dir, true);
		// A local index file with only objects reads back with a null id and no mods.
		assertTrue(own.getId() == null && own.getMods().isEmpty() && own.hasObjects());
		// With local false the folder's file is not used, and the index comes from another source,
		// here with two mods.
		assertEquals(2, index(name, dir, false).getMods().size());
		new File(dir, "modpack/" + name + ".json").delete();
		// Once the file is deleted, the local lookup falls back to the same two-mod index.
		assertEquals(2, index(name, dir, true).getMods().size());
	}

	@Test
	void checkResourcesFastVsFull() throws Exception {
		var index = new ModpackIndex();
		index.addObject(new ModpackObject("a", "a9993e364706816aba3e25717850c26c9cd0d89d", 3, 0)); // SHA-1 of "abc"
		var dir = folder("x", "");
		Files.writeString(new File(dir, "a").toPath(), "abd");
		// The fast check passes "abd", which has the listed size of 3 but the wrong content; only
		// the full check reports it.
		assertEquals(0, mm.checkResources(index, dir, true).size());
		assertEquals(1, mm.checkResources(index, dir, false).size());
		Files.writeString(new File(dir, "a").toPath(), "abc");
		assertEquals(0, mm.checkResources(index, dir, false).size());
	}
}
