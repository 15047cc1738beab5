package com.talvorio.mlauncher.ui.mods;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.minecraft.launcher.updater.VersionSyncInfo;

/** Shows a modpack with its game version, e.g. "MyPack (1.7.10)". */
public class ModpackCellRenderer implements ListCellRenderer<VersionSyncInfo> {
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList<? extends VersionSyncInfo> list, VersionSyncInfo value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// value is null while the combo has nothing selected
		final String text = value == null ? "" : value.getID() + " (" + value.getCompleteVersion(false).getJar() + ")";
		return renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
