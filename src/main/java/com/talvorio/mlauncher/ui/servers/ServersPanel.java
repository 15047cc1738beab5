/*
 * Mirrors the launcher's server list into a one-column table whose cells are whole server records.
 * While the list refreshes, after a failed refresh, or when the list is empty, the table holds one
 * placeholder record marked LOADING or EMPTY for the renderer. Every row change goes through
 * setRows, which cancels a live edit first. After each refresh, the renderer's project view mode
 * and the row height follow whether the list has a project.
 */
package com.talvorio.mlauncher.ui.servers;

import com.talvorio.mcss.ui.components.Table;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.Project;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.managers.ServerListListener;
import com.talvorio.mlauncher.ui.loc.LocalizableLabel;
import com.talvorio.mlauncher.ui.scenes.DefaultScene;
import com.talvorio.mlauncher.ui.swing.ScrollPane;
import com.talvorio.mlauncher.ui.swing.TableEditingListener;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;
import com.talvorio.util.os.OS;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the servers of the server list. Rows are drawn and edited by ServerCellRenderer; the
 * edited cell follows the pointer, so the play button and the title of any row take clicks.
 */
public class ServersPanel extends ExtendedPanel implements ServerListListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Row heights in pixels: classic rows without a project, and taller rows when the list has
	 * one.
	 */
	private static final int ROW_HEIGHT_CLASSIC = 80;
	private static final int ROW_HEIGHT_PROJECT = 150;

	private final Table table;
	private final ServersTableModel model;
	private final ServerCellRenderer renderer;

	public ServersPanel(DefaultScene scene) {
		super(new BorderLayout());

		model = new ServersTableModel();
		renderer = new ServerCellRenderer(this);

		table = new Table();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setModel(model);
		table.setDefaultRenderer(Object.class, renderer);
		table.setDefaultEditor(Object.class, renderer);
		table.setTableHeader(null);
		table.setRowHeight(ROW_HEIGHT_CLASSIC);
		// One listener takes both button and motion events, so the editor moves with the pointer.
		final TableEditingListener tableEditingListener = new TableEditingListener(table);
		table.addMouseListener(tableEditingListener);
		table.addMouseMotionListener(tableEditingListener);

		final LocalizableLabel title = new LocalizableLabel("servers.title");
		add(title, BorderLayout.NORTH);
		// Vertical bar as needed, and never a horizontal one.
		add(new ScrollPane(table,
				ScrollPane.ScrollBarPolicy.AS_NEEDED,
				ScrollPane.ScrollBarPolicy.NEVER), BorderLayout.CENTER);

		Style.registerCssClasses(this, "#panel-servers");
		Style.registerCssClasses(title, ".title");

		final ServerList list = MLauncher.getInstance().getServerList();
		// Registered before the check below, so a refresh that ends after this point still reaches
		// this panel.
		list.addListener(this);
		// The list may have been refreshed before this panel existed
		if (list.getServers() != null) {
			onServersRefreshed(list);
		} else {
			setRows(Collections.singletonList(new ServerList.Server(ServerCellRenderer.LOADING)));
		}
	}

	private void setRows(List<ServerList.Server> rows) {
		// A live editor would keep showing the old record
		if (table.isEditing()) {
			// Cancelling drops the editor's state instead of handing a value back to the model.
			table.getCellEditor().cancelCellEditing();
		}
		model.setRows(rows);
	}

	@Override
	public void onServersRefreshing(ServerList list) {
		setRows(Collections.singletonList(new ServerList.Server(ServerCellRenderer.LOADING)));
	}

	@Override
	public void onServersRefreshed(ServerList list) {
		final List<ServerList.Server> servers = list.getServers();
		final Project project = list.getProject();

		// The given list is copied into the model and not kept, and an empty list shows a single
		// EMPTY row.
		setRows(servers.isEmpty() ? Collections.singletonList(new ServerList.Server(ServerCellRenderer.EMPTY)) : servers);

		renderer.setProjectViewMode(project != null, project != null ? project.getServerViewType() : Project.ServerViewType.NONE);
		// For example, each row is 150 px tall with a project and 80 px without one.
		table.setRowHeight(project != null ? ROW_HEIGHT_PROJECT : ROW_HEIGHT_CLASSIC);
	}

	@Override
	public void onServersRefreshingFailed(ServerList list) {
		// A failure replaces the LOADING row with EMPTY, the same as an empty list.
		setRows(Collections.singletonList(new ServerList.Server(ServerCellRenderer.EMPTY)));
	}

	public void openServerDetails(ServerList.Server server) {
		// Only servers with a positive id and a detail URL open. A malformed URL is rethrown
		// unchecked.
		if (server.getId() > 0 && server.getDetailUrl() != null) {
			try {
				OS.openLink(new URL(server.getDetailUrl()));
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static class ServersTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final List<ServerList.Server> rows = new ArrayList<ServerList.Server>();

		/**
		 * Replaces every row and fires a full data change, so the table redraws all rows.
		 */
		void setRows(List<ServerList.Server> servers) {
			rows.clear();
			rows.addAll(servers);
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int row, int col) {
			return rows.get(row);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is editable so TableEditingListener can start the renderer's editor on
			// any row.
			return true;
		}
	}
}
