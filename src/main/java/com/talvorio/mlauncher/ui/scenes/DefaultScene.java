/*
 * Builds the launcher's main scene in a BorderLayout: the logo above the login form on the east,
 * the launch progress panel on the south, and a center slot that swaps between the servers list
 * and the settings panel. setSidePanel records which of those two is current, hides the previous
 * component, puts the chosen one in the center and shows it. toggleSidePanel turns a panel off
 * when it is already current. The servers panel exists from construction, while the settings panel
 * is created, sized, styled and handed to the login form only on its first request.
 */
package com.talvorio.mlauncher.ui.scenes;

import com.talvorio.mcss.ui.components.PaintedPanel;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.ui.MainPane;
import com.talvorio.mlauncher.ui.SideNotifier;
import com.talvorio.mlauncher.ui.login.LoginForm;
import com.talvorio.mlauncher.ui.progress.LaunchProgressPanel;
import com.talvorio.mlauncher.ui.servers.ServersPanel;
import com.talvorio.mlauncher.ui.settings.SettingsPanel;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;
import com.talvorio.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class DefaultScene extends PseudoScene {

    private static final long serialVersionUID = 2719816749494697367L;
    /**
     * Preferred size of the east panel; its width also sets the logo label's width.
     */
    public static final Dimension LOGIN_SIZE = new Dimension(250,240);
    public static final Dimension SETTINGS_SIZE = new Dimension(500, 500);
    public static final Dimension SERVERS_SIZE = new Dimension(600, 475);

    /**
     * Offset of the notifier from the scene's top-left corner.
     */
    public static final int EDGE_INSETS = 10;

    /** Spacing inside and edge small insets. */
    public static final int INSETS = 15;

    public final SideNotifier notifier;
    public final LoginForm loginForm;
    /**
     * Stays null until SETTINGS is first selected in setSidePanel.
     */
    public SettingsPanel settingsForm;
    public final JLabel logoLabel;
    /**
     * Which panel is current, or null when none is; sidePanelComp holds its component so the next
     * switch can hide it.
     */
    private SidePanel sidePanel;
    private ExtendedPanel sidePanelComp;
    public final ServersPanel serversPanel;
    public final LaunchProgressPanel progress;

    public DefaultScene(MainPane main) {
        super(main);
        setLayout(new BorderLayout());
        this.notifier = main.notifier;
        this.progress = new LaunchProgressPanel();
        this.serversPanel = new ServersPanel(this);
        logoLabel = new JLabel("MLAUNCHER");
        // Resolved on the classpath; a missing image stops construction with a RuntimeException.
        URL url = getClass().getResource("/skins/def/assets/ic_logo.png");
        if (url == null)
            throw new RuntimeException("Logo not found: ");
        logoLabel.setIcon(new ImageIcon(url));
        logoLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        loginForm = new LoginForm(this);
        notifier.setLocation(EDGE_INSETS, EDGE_INSETS);
        PaintedPanel rightPanel = new ExtendedPanel(new GridBagLayout());
        // One constraints object is reused: row 0 fills horizontally with the logo, and row 1
        // changes fill and weights for the login form while gridx, gridwidth and anchor carry
        // over.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;

        rightPanel.setPreferredSize(LOGIN_SIZE);
        logoLabel.setPreferredSize(new Dimension(LOGIN_SIZE.width, 100));
        rightPanel.add(logoLabel, gc);

        gc.gridy = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        // Weights of 1 give the login form the extra space in the east panel.
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        rightPanel.add(loginForm, gc);

        Style.registerCssClasses(logoLabel, ".logo");
        Style.registerCssClasses(rightPanel, "#rightPanel");
        Style.registerCssClasses(loginForm, "#loginForm");

        add(rightPanel, BorderLayout.EAST);
        add(progress, BorderLayout.SOUTH);
        add(serversPanel, BorderLayout.CENTER);
        // sidePanel starts null, so this records SERVERS and shows the servers panel; it is
        // already in the center slot, so nothing is swapped.
        setSidePanel(SidePanel.SERVERS);
    }

    public SidePanel getSidePanel() {
        return sidePanel;
    }

    public void setSidePanel(SidePanel side) {
        // Selecting the current panel again does nothing.
        if (sidePanel != side) {
            boolean noSidePanel = side == null;
            if (sidePanelComp != null) {
                sidePanelComp.setVisible(false);
            }
            sidePanel = side;
            // For SETTINGS before its first use this is null; the creation branch below fills it
            // in before it is shown.
            sidePanelComp = noSidePanel ? null : getSidePanelComp(side);
            if (!noSidePanel) {
                BorderLayout layout = (BorderLayout)getLayout();
                // The current center component, replaced only when it is not already the requested
                // one.
                Component c = layout.getLayoutComponent(BorderLayout.CENTER);
                if (side == SidePanel.SERVERS) {
                    if (!c.equals(serversPanel)) {
                        remove(c);
                        add(BorderLayout.CENTER, serversPanel);
                        revalidate();
                    }
                }
                if (side == SidePanel.SETTINGS) {
                    // ok means the settings form must go into the center, either because it was
                    // just built or because another component is there.
                    boolean ok = false;
                    if (settingsForm == null) {
                        settingsForm = new SettingsPanel(this);
                        // SETTINGS_SIZE is passed through SwingUtil.magnify before being set as
                        // the form's size.
                        settingsForm.setSize(SwingUtil.magnify(SETTINGS_SIZE));
                        loginForm.setSettingsForm(settingsForm);
                        sidePanelComp = settingsForm;
                        Style.registerCssClasses(settingsForm, "#panel-settings");
                        ok = true;
                    } else if (!settingsForm.equals(c)) {
                        ok = true;
                    }
                    if (ok) {
                        remove(c);
                        add(BorderLayout.CENTER, settingsForm);
                        // Frame style is applied to the form only when Style does not report it as
                        // wrapped.
                        if (!Style.isWrapped(settingsForm)) {
                            getMainPane().getRootFrame().applyStyle(settingsForm, true);
                        }
                        revalidate();
                    }
                }
                // Reached only for a non-null side, whose component is set by this point.
                sidePanelComp.setVisible(true);
            }
        }
    }

    public void toggleSidePanel(SidePanel side) {
        // For example, with SETTINGS current, toggling SETTINGS calls setSidePanel(null), which
        // hides the settings form but leaves it in the center slot; toggling SERVERS switches to
        // servers instead.
        setSidePanel(sidePanel == side ? null : side);
    }


    public ExtendedPanel getSidePanelComp(SidePanel side) {
        if (side == null) {
            // A null side is rejected here; SETTINGS returns null until the settings panel is
            // built.
            throw new NullPointerException("side");
        }
        switch (side) {
            case SETTINGS: return settingsForm;
            case SERVERS: return serversPanel;
        }
        throw new RuntimeException("unknown side:"+side);
    }

    public LaunchProgressPanel getProgressPanel() {
        return progress;
    }

    /**
     * Both constants use the no-argument constructor, so requiresShow is false for each.
     */
    public enum SidePanel {
        SETTINGS, SERVERS;
        public final boolean requiresShow;
        SidePanel(boolean requiresShow) {
            this.requiresShow = requiresShow;
        }
        SidePanel() {
            this(false);
        }
    }
}
