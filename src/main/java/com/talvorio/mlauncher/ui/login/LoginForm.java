/*
 * Login panel that stacks a username field and three buttons in one column. The servers and
 * settings buttons toggle the scene's side panels, and the mods button opens the mods manager
 * scene through the scene's main pane. getUsername gives the field's text, or null while it is
 * empty.
 */
package com.talvorio.mlauncher.ui.login;

import com.talvorio.mlauncher.ui.loc.LocalizableButton;
import com.talvorio.mlauncher.ui.loc.LocalizableTextField;
import com.talvorio.mlauncher.ui.scenes.DefaultScene;
import com.talvorio.mlauncher.ui.settings.SettingsPanel;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LoginForm extends ExtendedPanel {
	private final LocalizableTextField username;
	private SettingsPanel settingsForm;

	public LoginForm(final DefaultScene scene) {
		// Zero rows and one column put each added component on its own row of equal height, with 5
		// pixels between rows.
		super(new GridLayout(0, 1, 0, 5));

		username = new LocalizableTextField("login.username");
		final LocalizableButton serversButton = new LocalizableButton("login.servers");
		final LocalizableButton settingsButton = new LocalizableButton("login.settings");
		final LocalizableButton modsButton = new LocalizableButton("login.mods");

		serversButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.toggleSidePanel(DefaultScene.SidePanel.SERVERS);
			}
		});
		settingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.toggleSidePanel(DefaultScene.SidePanel.SETTINGS);
			}
		});
		modsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.getMainPane().openModsManagerScene();
			}
		});

		// The order of these add calls is the top-to-bottom order of the rows.
		add(username);
		add(serversButton);
		add(settingsButton);
		add(modsButton);
	}

	public void setSettingsForm(SettingsPanel settingsForm) {
		this.settingsForm = settingsForm;
	}

	public String getUsername() {
		return username.getValue();
	}
}
