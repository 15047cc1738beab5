package com.talvorio.mlauncher.ui.swing;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Listens to a table's mouse and mouse motion, and keeps its editor on the cell under the pointer,
 * so the components drawn in the cells take clicks.
 */
public class TableEditingListener extends MouseAdapter {
	private final JTable mainTable;

	public TableEditingListener(JTable table) {
		this.mainTable = table;
	}

	// If the mouse is over a cell other than the one being edited, cancel
	// the current edit and start editing the cell under the mouse.
	private void possiblySwitchEditors(MouseEvent e) {
		Point p = e.getPoint();
		if (p != null) {
			int row = mainTable.rowAtPoint(p);
			int col = mainTable.columnAtPoint(p);

			if (row != mainTable.getEditingRow() || col != mainTable.getEditingColumn()) {

				// The current edit is cancelled before a new one starts, because editCellAt runs
				// only while no cell is being edited.
				if (mainTable.isEditing()) {
					TableCellEditor editor = mainTable.getCellEditor();
					editor.cancelCellEditing();
				}

				// A row of -1 means the pointer is outside any row, for example on mouse exit, and
				// then no editor is started.
				if (!mainTable.isEditing() && row != -1 && mainTable.isCellEditable(row, col))
					mainTable.editCellAt(row, col);
			}
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		possiblySwitchEditors( e );
	}

	public void mouseEntered(MouseEvent e) {
		possiblySwitchEditors( e );
	}

	public void mouseExited(MouseEvent e) {
		possiblySwitchEditors( e );
	}

	public void mouseClicked(MouseEvent e) {
		possiblySwitchEditors( e );
	}
}
