/*
 * Draws one server row for the servers table, with a title, description, player counter, version,
 * icon and play button laid out in one of two arrangements. setProjectViewMode removes the
 * children, listeners and style classes and rebuilds either the classic row (icon, text, counters,
 * button) or the project card, whose visible parts depend on the view type. setRecord then fills
 * the shared labels from a server record and, in project mode, swaps the background image and the
 * small style class. Play requests from the button or from the whole cell go through
 * ServerCellRenderer's current editor value to the launcher.
 */
package com.talvorio.mlauncher.ui.servers;

import com.talvorio.mcss.ui.components.PaintedPanel;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mcss.ui.css.primitives.ImagePaint;
import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.Project;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.ui.MLauncherFrame;
import com.talvorio.mlauncher.ui.images.ImageIcon;
import com.talvorio.mlauncher.ui.images.Images;
import com.talvorio.mlauncher.ui.loc.LocalizableButton;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedButton;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedLabel;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;
import com.talvorio.mlauncher.ui.swing.extended.VPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * Visual single cell of ServerCellRenderer
 *
 */
class CellPanel extends PaintedPanel {

    // Banner height below which the cell gets the ".small" style
    private static final int MIN_BANNER_HEIGHT = 150;

    /**
     * The record last passed to setRecord; null until then.
     */
    private ServerList.Server record;

    /**
     * The owning renderer; its editor value decides which server the title click and the play
     * actions act on.
     */
    private final ServerCellRenderer celleditor;
    private JLabel labelTitle;
    private JTextArea labelDesc;
    private ExtendedLabel labelCounter;
    private ExtendedLabel labelVersion;
    private ExtendedLabel labelImage;
    private ExtendedButton btnPlay;
    /**
     * Set by the last setProjectViewMode call; setRecord branches on it.
     */
    private boolean isProjectMode;
    /**
     * A reusable 64x64 icon whose image is replaced for each record in classic mode; defaultIcon
     * is shown when a record has no image.
     */
    private final ImageIcon serverIcon;
    private final ImageIcon defaultIcon;

    /**
     * Size of the style class list last applied by setRecord in project mode; it is zero until the
     * first apply, so the first project record always restyles.
     */
    private int cssListCount;

    /**
     * Kept in fields so setProjectViewMode can remove these exact listener instances before adding
     * them again, which keeps each one attached at most once.
     */
    private final ActionListener playButtonAction;
    private final MouseListener playPanelAction;

    public CellPanel(ServerCellRenderer editor) {
        super();
        celleditor = editor;
        cssListCount = 0;

        SpringLayout layout = new SpringLayout();
        setLayout(layout);

        labelTitle = new JLabel();
        labelDesc = new JTextArea();
        labelCounter = new ExtendedLabel();
        labelImage = new ExtendedLabel();
        labelVersion = new ExtendedLabel();
        defaultIcon = Images.getIcon("server-icon.png", 64,64);
        serverIcon = new ImageIcon(null, 64, 64);
        labelImage.setIcon(defaultIcon);

        labelTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        labelDesc.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Reads the server from celleditor.getCellEditorValue, which is the record last set on the
        // renderer's editor panel, rather than this panel's record field.
        labelTitle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ServerList.Server server = (ServerList.Server) celleditor.getCellEditorValue();
                celleditor.getPanel().openServerDetails(server);
            }
        });

        btnPlay = new LocalizableButton("server.play");

        playButtonAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                playServer();
            }
        };

        // Only mouseReleased acts, so each press and release on the cell starts the server once;
        // this listener is attached to the whole cell only in project mode without a description
        // line.
        playPanelAction = new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                playServer();
            }
        };

        Style.registerCssClasses(labelImage, ".icon");
        Style.registerCssClasses(labelTitle, ".title");
        Style.registerCssClasses(labelDesc, ".desc");
        Style.registerCssClasses(labelCounter, ".counter");
        Style.registerCssClasses(labelVersion, ".version");
        Style.registerCssClasses(btnPlay, ".btn-server-play");

        // Starts in the classic layout; the renderer switches modes later through
        // setProjectViewMode.
        setProjectViewMode(false, Project.ServerViewType.NONE);
    }

    private void playServer() {
        // Passes the editor's current record to the launcher's connection attempt, whichever panel
        // received the click.
        ServerList.Server server = (ServerList.Server) celleditor.getCellEditorValue();
        MLauncher.getInstance().tryStartConnection(server);
    }

    public void setProjectViewMode(boolean isProject, Project.ServerViewType cellViewType) {
        SpringLayout layout = (SpringLayout) getLayout();

        // Each call rebuilds from scratch, so repeated calls do not stack old children or springs.
        removeAll();

        isProjectMode = isProject;
        labelImage.setVisible(!isProject);

        // Unregister previous styles
        Style.unregister(this);
        // Detaches both play listeners and resets the cursor; the branches below reattach only the
        // listener the new layout uses.
        btnPlay.removeActionListener(playButtonAction);
        removeMouseListener(playPanelAction);
        setCursor(Cursor.getDefaultCursor());

        if (!isProject) {

            // Classic layout
            ExtendedPanel titlePanel = new VPanel();
            // The VPanel stacks the title above the description.
            titlePanel.add(labelTitle);
            titlePanel.add(labelDesc);

            ExtendedPanel countersPanel = new VPanel();
            labelVersion.setMaximumSize(new Dimension(100, 20));
            labelVersion.setHorizontalAlignment(SwingUtilities.RIGHT);
            labelCounter.setHorizontalAlignment(SwingUtilities.RIGHT);
            countersPanel.add(labelCounter);
            countersPanel.add(labelVersion);

            add(labelImage);
            add(titlePanel);
            add(countersPanel);
            add(btnPlay);
            btnPlay.addActionListener(playButtonAction);
            // The project layout may have left an offline record's text and state on the button
            btnPlay.setText("server.play");
            btnPlay.setEnabled(true);

            // Springs chain from right to left: the button hugs the east edge and is centred
            // vertically, the counters sit 10 px left of it, and the title panel fills the gap
            // between the icon and the counters.
            layout.putConstraint(SpringLayout.WEST, labelImage, 2, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.EAST, btnPlay, 2, SpringLayout.EAST, this);
            layout.putConstraint(SpringLayout.VERTICAL_CENTER, btnPlay, 0, SpringLayout.VERTICAL_CENTER, this);
            layout.putConstraint(SpringLayout.EAST, countersPanel, -10, SpringLayout.WEST, btnPlay);
            layout.putConstraint(SpringLayout.WEST, titlePanel, 5, SpringLayout.EAST, labelImage);
            layout.putConstraint(SpringLayout.EAST, titlePanel, 2, SpringLayout.WEST, countersPanel);

            // The .server class marks the classic style; setRecord rebuilds the class list only in
            // project mode.
            Style.registerCssClasses(this, ".server");

        } else {

            // Project layout

            labelDesc.setLineWrap(true);
            // The description wraps at word boundaries and is read-only and unfocusable, so it
            // only displays text.
            labelDesc.setWrapStyleWord(true);
            labelDesc.setEditable(false);
            labelDesc.setFocusable(false);

            PaintedPanel descLine = new PaintedPanel();
            // The description row with the play button appears only for ALL or DESCRIPTION; for
            // TITLE or NONE it is neither visible nor added.
            descLine.setVisible(cellViewType == Project.ServerViewType.ALL || cellViewType == Project.ServerViewType.DESCRIPTION);
            descLine.setLayout(new BorderLayout());
            descLine.add(labelDesc, BorderLayout.CENTER);
            descLine.add(btnPlay, BorderLayout.EAST);
            Style.registerCssClasses(descLine, ".bottom-line");

            PaintedPanel countersPanel = new PaintedPanel();
            countersPanel.setLayout(new BoxLayout(countersPanel, BoxLayout.Y_AXIS));
            // A taller maximum than the classic 20 px and left alignment, since the counters sit
            // under the title rather than beside the button.
            labelVersion.setMaximumSize(new Dimension(100, 40));
            labelVersion.setHorizontalAlignment(SwingUtilities.LEFT);
            labelCounter.setHorizontalAlignment(SwingUtilities.LEFT);
            countersPanel.add(labelCounter);
            countersPanel.add(labelVersion);
            Style.registerCssClasses(countersPanel, ".counters-line");

            if (cellViewType == Project.ServerViewType.ALL || cellViewType == Project.ServerViewType.DESCRIPTION) {
                add(descLine);
                // The description line is pinned to the bottom edge across the full width.
                layout.putConstraint(SpringLayout.WEST, descLine, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.EAST, descLine, 0, SpringLayout.EAST, this);
                layout.putConstraint(SpringLayout.SOUTH, descLine, 0, SpringLayout.SOUTH, this);
            }

            if (cellViewType == Project.ServerViewType.ALL || cellViewType == Project.ServerViewType.TITLE) {
                add(labelTitle);
                add(countersPanel);
                // Empty corner labels sit just right of the title and the counters, centred
                // vertically on them; they show only what the .corner-title and .corner-version
                // styles give them.
                JLabel titleCorner = new JLabel();
                JLabel versionCorner = new JLabel();
                add(titleCorner);
                add(versionCorner);

                layout.putConstraint(SpringLayout.WEST, labelTitle, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.WEST, countersPanel, 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.NORTH, countersPanel, 0, SpringLayout.SOUTH, labelTitle);
                layout.putConstraint(SpringLayout.WEST, titleCorner, 0, SpringLayout.EAST, labelTitle);
                layout.putConstraint(SpringLayout.VERTICAL_CENTER, titleCorner, 0, SpringLayout.VERTICAL_CENTER, labelTitle);
                layout.putConstraint(SpringLayout.WEST, versionCorner, 0, SpringLayout.EAST, countersPanel);
                layout.putConstraint(SpringLayout.VERTICAL_CENTER, versionCorner, 0, SpringLayout.VERTICAL_CENTER, countersPanel);

                Style.registerCssClasses(titleCorner, ".corner-title");
                Style.registerCssClasses(versionCorner, ".corner-version");
            }

            // With a description line the button starts play; otherwise no button is shown, so the
            // whole cell gets a hand cursor and plays on mouse release.
            if (cellViewType == Project.ServerViewType.ALL || cellViewType == Project.ServerViewType.DESCRIPTION) {
                btnPlay.addActionListener(playButtonAction);
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                addMouseListener(playPanelAction);
            }
            Style.registerCssClasses(this, ".project-server");
        }
        // Marks the layout dirty so the new springs are used at the next validation.
        invalidate();
    }

    public void setRecord(ServerList.Server server) {
        this.record = server;

        // The text fields are filled in both modes before the mode-specific parts.
        labelTitle.setText(server.getTitle());
        labelDesc.setText(server.getDescription());
        labelDesc.setToolTipText(server.getDescription());
        labelVersion.setText(server.getVersion());

        if (isProjectMode) {

            // Rebuilds the class list from what is registered now, dropping small and restoring
            // the leading dot; for example, registered [project-server, small] becomes
            // [.project-server].
            List<String> cssClasses = new ArrayList<>();
            for (String cssClass : Style.getRegisteredTargetClassNames(this)) {
                if (cssClass.equals("small"))
                    continue;
                cssClasses.add("." + cssClass);
            }

            Style.unregister(this);

            // A banner from 1 to 149 px high adds .small, while zero or negative counts as no
            // banner; for example, 120 gives [.project-server, .small].
            if (server.getBannerHeight() > 0 && server.getBannerHeight() < MIN_BANNER_HEIGHT) {
                cssClasses.add(".small");
            }

            Style.registerCssClasses(this, cssClasses);
            // The frame style is reapplied only when the class count differs from the last one,
            // for example 2 after a small banner versus 1 before; rows with the same count skip
            // the restyle.
            if (cssListCount == 0 || cssListCount != cssClasses.size()) {
                MLauncherFrame mainFrame = MLauncher.getInstance().getFrame();
                mainFrame.applyStyle(this, true);
                cssListCount = cssClasses.size();
            }

            if (server.hasImage()) {
                BufferedImage img = server.getImage();
                // The rectangle spans the whole image in pixels as the ImagePaint source area;
                // with no image the fill is cleared so the previous row's banner does not remain.
                Rectangle2D rect = new Rectangle2D.Double(0, 0, img.getWidth(), img.getHeight());
                this.getDrawer().setFill(new ImagePaint(img, rect, 0, true));
            } else {
                this.getDrawer().setFill(null);
            }

            // Offline servers get a disabled button and a counter of three spaces; online ones
            // show players over max, for example 12/50.
            if (!server.isOnline()) {
                btnPlay.setText("server.offline");
                btnPlay.setEnabled(false);
                labelCounter.setText("   ");
            } else {
                btnPlay.setText("server.play");
                btnPlay.setEnabled(true);
                labelCounter.setText(String.format("%d/%d", server.getPlayers(), server.getMaxPlayers()));
            }

        } else {

            // Classic mode always shows players over max and swaps the 64x64 icon; it never
            // changes the button state.
            labelCounter.setText(String.format("%d/%d", server.getPlayers(), server.getMaxPlayers()));

            if (server.hasImage()) {
                serverIcon.setImage(server.getImage(), 64, 64);
                labelImage.setIcon(serverIcon);
            } else {
                labelImage.setIcon(defaultIcon);
            }


        }
    }

    public ServerList.Server getRecord() {
        return record;
    }
}
