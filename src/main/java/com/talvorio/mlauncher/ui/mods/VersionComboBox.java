package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.managers.VersionManagerListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.minecraft.launcher.updater.VersionFilter;
import net.minecraft.launcher.updater.VersionSyncInfo;

/**
 * Lists the versions passing the filter and refills after each refresh of the version manager.
 * Only a user's pick reaches onVersionSelect; a refill keeps the selected id while it is still
 * listed, else selects nothing and calls onVersionClear.
 */
public class VersionComboBox extends JComboBox<VersionSyncInfo> implements VersionManagerListener {
	private static final long serialVersionUID = 1L;

	public interface VersionSelectListener {
		void onVersionSelect(VersionSyncInfo version);

		void onVersionClear();
	}

	private final VersionManager vm;
	private final VersionFilter filter;
	private final VersionSelectListener listener;
	private boolean refilling;

	public VersionComboBox(ModsPanel panel, VersionFilter filter, VersionSelectListener listener) {
		this.vm = MLauncher.getInstance().getVersionManager();
		this.filter = filter;
		this.listener = listener;

		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refilling && e.getStateChange() == ItemEvent.SELECTED) {
					listener.onVersionSelect((VersionSyncInfo) e.getItem());
				}
			}
		});

		vm.addListener(this);
		fill();
	}

	public VersionSyncInfo getVersion() {
		return (VersionSyncInfo) getSelectedItem();
	}

	@Override
	public void onVersionsRefreshed(VersionManager vm) {
		fill();
	}

	private void fill() {
		final VersionSyncInfo previous = getVersion();
		final List<VersionSyncInfo> versions = vm.getVersions(filter, true);

		VersionSyncInfo kept = null;
		if (previous != null) {
			for (final VersionSyncInfo version : versions) {
				if (version.getID().equals(previous.getID())) {
					kept = version;
				}
			}
		}

		refilling = true;
		// the new model selects its first item; replace that with the kept one or none
		setModel(new DefaultComboBoxModel<VersionSyncInfo>(versions.toArray(new VersionSyncInfo[0])));
		setSelectedItem(kept);
		refilling = false;

		if (previous != null && kept == null) {
			listener.onVersionClear();
		}
	}
}
