package com.talvorio.mlauncher.ui.models;

import com.talvorio.mlauncher.managers.ModpackManager.Mod;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/** One column of mods; total is the number of all matches on the repository. */
public class RemoteModsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final List<Mod> mods = new ArrayList<Mod>();
	private int total;

	public void clear() {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				mods.clear();
				total = 0;
				fireTableDataChanged();
			}
		});
	}

	public void add(Mod mod) {
		addAll(List.of(mod));
	}

	public void addAll(final List<Mod> list) {
		if (list.isEmpty()) {
			return;
		}
		onEventThread(new Runnable() {
			@Override
			public void run() {
				final int first = mods.size();
				mods.addAll(list);
				fireTableRowsInserted(first, mods.size() - 1);
			}
		});
	}

	// The mod list's listeners change the rows from its refreshing thread, while the table reads
	// them on the event thread; so the rows change there, before the call returns.
	private static void onEventThread(Runnable change) {
		if (SwingUtilities.isEventDispatchThread()) {
			change.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(change);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getRowCount() {
		return mods.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return mods.get(row);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}
}
