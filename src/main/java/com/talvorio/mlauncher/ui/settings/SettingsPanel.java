package com.talvorio.mlauncher.ui.settings;

import com.talvorio.mlauncher.ui.loc.LocalizableLabel;
import com.talvorio.mlauncher.ui.scenes.DefaultScene;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

/** The settings side panel. The launcher has no user settings yet, so it holds its title. */
public class SettingsPanel extends ExtendedPanel {
	public SettingsPanel(DefaultScene scene) {
		super(new BorderLayout());
		final LocalizableLabel title = new LocalizableLabel("settings.title");
		title.setHorizontalAlignment(SwingConstants.CENTER);
		add(title, BorderLayout.NORTH);
	}
}
