/*
 * List cell renderer that shows each mod by its title, and lets one shared DefaultListCellRenderer
 * handle selection and focus colours.
 */
package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mlauncher.managers.ModpackManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Shows a mod of the current modpack by its title. */
public class SelectedModCellRenderer implements ListCellRenderer<ModpackManager.Mod> {
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList<? extends ModpackManager.Mod> list, ModpackManager.Mod value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The same delegate label is reconfigured and returned for every cell, and value must be
		// non-null because getTitle is called on it.
		return renderer.getListCellRendererComponent(list, value.getTitle(), index, isSelected, cellHasFocus);
	}
}
