/*
 * Shows the mods panel as a full scene, reloads its remote mod list each time the scene is shown,
 * and returns to the default scene on exitEditor.
 */
package com.talvorio.mlauncher.ui.scenes;

import com.talvorio.mlauncher.ui.MainPane;
import com.talvorio.mlauncher.ui.mods.ModsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ModsManagerScene extends PseudoScene {

    private final ModsPanel mainPanel;

    public ModsManagerScene(MainPane main) {
        super(main);
        setLayout(new BorderLayout());
        mainPanel = new ModsPanel(this);
        mainPanel.setSize(new Dimension(800, 440));
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void setShown(boolean shown, boolean animate) {
        super.setShown(shown, animate);
        // Only showing the scene triggers a reload; hiding it does not.
        if (shown) {
            mainPanel.refreshRemoteMods();
        }
    }

    public void exitEditor() {
        getMainPane().openDefaultScene();
    }
}
