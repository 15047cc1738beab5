package com.talvorio.mlauncher.ui.models;

import com.talvorio.mlauncher.managers.ModpackManager.Mod;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** One column of mods; total is the number of all matches on the repository. */
public class RemoteModsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final List<Mod> mods = new ArrayList<Mod>();
	private int total;

	public void clear() {
		mods.clear();
		total = 0;
		fireTableDataChanged();
	}

	public void add(Mod mod) {
		mods.add(mod);
		fireTableRowsInserted(mods.size() - 1, mods.size() - 1);
	}

	public void addAll(List<Mod> list) {
		if (list.isEmpty()) {
			return;
		}
		final int first = mods.size();
		mods.addAll(list);
		fireTableRowsInserted(first, mods.size() - 1);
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
