/*
 * Checks how the server table in the default scene renders the repository's server list, both in
 * the classic layout and in the project layout that a repository started with --project supplies.
 * Cells are built by calling the table's renderer directly and are read through the CSS classes
 * and texts of their child components. The second test points the shared launcher at a second
 * repository and restores the first in finally, so the classic list returns for later tests.
 */
package com.talvorio.mlauncher.ui.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.TestEnv;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.ui.loc.Localizable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class ServersPanelTest {
	private static JTable table() throws Exception {
		// Reaches the default scene's serversPanel field directly; the panel need not be open.
		return TestEnv.find(TestEnv.launcher().getFrame().getMainPane().getDefaultScene().serversPanel, JTable.class).get(0);
	}

	/** Waits until the table lists the 3 servers of a list with or without a project. */
	private static JTable servers(boolean project) throws Exception {
		final JTable t = table();
		final ServerList list = TestEnv.launcher().getServerList();
		// Waits for the right project state together with three rows, server 1 first, so a table
		// still showing the previous list does not pass.
		TestEnv.waitFor("the servers", () -> (list.getProject() != null) == project && t.getRowCount() == 3
		        && ((ServerList.Server) t.getValueAt(0, 0)).getId() == 1);
		return t;
	}

	private static Container cell(JTable t, int row) {
		// prepareRenderer sets the renderer up for that row and returns the component that
		// painting would use; the cast assumes it is a Container.
		return (Container) t.prepareRenderer(t.getCellRenderer(row, 0), row, 0);
	}

	private static List<String> classes(Component c) {
		return Style.getRegisteredTargetClassNames(c);
	}

	/**
	 * Returns the first component of the type that carries the CSS class, or throws AssertionError
	 * if there is none.
	 */
	private static <T extends Component> T part(Container cell, Class<T> type, String css) {
		for (final T c : TestEnv.find(cell, type)) {
			if (classes(c).contains(css)) {
				return c;
			}
		}
		throw new AssertionError("no ." + css);
	}

	private static List<String> texts(Container cell) {
		final List<String> texts = new ArrayList<String>();
		// find returns every descendant, so labels, text components and buttons nested at any
		// depth all add their text.
		for (final Component c : TestEnv.find(cell, Component.class)) {
			if (c instanceof JLabel) {
				texts.add(((JLabel) c).getText());
			} else if (c instanceof JTextComponent) {
				texts.add(((JTextComponent) c).getText());
			} else if (c instanceof AbstractButton) {
				texts.add(((AbstractButton) c).getText());
			}
		}
		return texts;
	}

	@Test
	void classicListShowsServersAndEditsRowUnderPointer() throws Exception {
		final JTable t = servers(false);
		TestEnv.onEdt(() -> {
			final Container cell = cell(t, 0);
			assertTrue(classes(cell).contains("server"));
			assertTrue(texts(cell).containsAll(List.of("Survival", "Plain 1.7.10 survival world.", "3/20", "1.7.10")),
			        texts(cell).toString());
			final AbstractButton play = part(cell, AbstractButton.class, "btn-server-play");
			assertEquals(Localizable.get("server.play"), play.getText());
			assertTrue(play.isEnabled());
			// server 1 has an image for its icon, server 3 the default icon
			final Icon icon = part(cell, JLabel.class, "icon").getIcon();
			// assertNotSame compares the Icon objects themselves: rows 0 and 2 must not share one.
			assertNotSame(icon, part(cell(t, 2), JLabel.class, "icon").getIcon());

			// the pointer over row 2 makes it the live editor, so its play button and title take clicks
			final Rectangle r = t.getCellRect(1, 0, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
			        r.x + 10, r.y + 10, 0, false));
			// The pointer move alone makes row 1 the editing row.
			assertEquals(1, t.getEditingRow());
			((ServerCellRenderer) t.getCellEditor()).fireStartEditing();
			// After fireStartEditing the editor's value is server 2, and its component shows
			// "Modded".
			assertEquals(2, ((ServerList.Server) t.getCellEditor().getCellEditorValue()).getId());
			assertTrue(texts((Container) t.getEditorComponent()).contains("Modded"));
		});
	}

	@Test
	void projectListThenClassicAgain() throws Exception {
		final ServerList list = TestEnv.launcher().getServerList();
		// The original repository URL is saved so finally can restore it.
		final String first = System.getProperty("mlauncher.repo");
		TestEnv.useRepository(TestEnv.startRepository("--project"));
		try {
			// asyncRefresh reloads from the new repository, and servers(true) waits until its list
			// has arrived.
			list.asyncRefresh();
			final JTable t = servers(true);
			TestEnv.onEdt(() -> {
				final Container tall = cell(t, 0);
				assertTrue(classes(tall).contains("project-server"));
				assertFalse(classes(tall).contains("small"));
				// view type "all": title and description lines
				assertTrue(texts(tall).containsAll(List.of("Survival", "Plain 1.7.10 survival world.")));
				// The second row uses the small layout, unlike the first.
				assertTrue(classes(cell(t, 1)).contains("small"));

				final AbstractButton play = part(cell(t, 2), AbstractButton.class, "btn-server-play");
				// The third server's play button is disabled and carries the offline text.
				assertFalse(play.isEnabled());
				assertEquals(Localizable.get("server.offline"), play.getText());
			});
		} finally {
			System.setProperty("mlauncher.repo", first);
			// Restores the original repository and refreshes even when an assertion above has
			// failed.
			list.asyncRefresh();
		}
		// a refresh without a project brings the classic layout back
		final JTable t = servers(false);
		TestEnv.onEdt(() -> {
			final Container cell = cell(t, 0);
			assertTrue(classes(cell).contains("server"));
			assertFalse(classes(cell).contains("project-server"));
			assertTrue(texts(cell).containsAll(List.of("Survival", "3/20")));
			assertTrue(part(cell, AbstractButton.class, "btn-server-play").isEnabled());
		});
	}
}
