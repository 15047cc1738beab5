/*
 * Supplies the servers table with both the renderer and the editor for server cells, each backed
 * by its own CellPanel. The renderer panel is refilled for each painted row. The editor panel is
 * the live component that receives clicks, and its record is what getCellEditorValue and
 * CellPanel's play actions use. Rows whose server id is LOADING or EMPTY are placeholders drawn as
 * a centred text label and make cells not editable. Frame styling is applied to each panel once
 * after every view mode change, tracked by two static flags.
 */
package com.talvorio.mlauncher.ui.servers;

import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.Project;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.ui.MLauncherFrame;
import com.talvorio.mlauncher.ui.loc.Localizable;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor and renderer of the servers table
 * @see javax.swing.JTable, DefaultTableCellRenderer
 *
 */
public class ServerCellRenderer extends AbstractCellEditor
        implements TableCellRenderer, TableCellEditor {

    /**
     * To prevent warning
     */
    private static final long serialVersionUID = 1L;

    // Pseudo row's Statuses
    public static final int LOADING = -1;
    /**
     * Compared against Server.getId to spot placeholder rows; any other id is drawn as a real
     * server.
     */
    public static final int EMPTY = -2;

    private final CellPanel renderer = new CellPanel(this);
    private final CellPanel editor = new CellPanel(this);
    private final ServersPanel panel;
    private final DefaultTableCellRenderer defaultRenderer;
    /**
     * Set by each getTableCellRendererComponent call, so isCellEditable reports the kind of row
     * painted most recently: false after a loading or empty row, true after a real one.
     */
    private boolean isEditable;

    // Whether the frame style has been applied to the cell panels yet
    private static boolean firstRendererCall = false;
    /**
     * Static, so the flags are shared by every instance; setProjectViewMode clears both so the
     * next render or edit reapplies the frame style to the rebuilt panel.
     */
    private static boolean firstEditorCall = false;

    public ServerCellRenderer(ServersPanel panel) {
        super();
        this.panel = panel;
        defaultRenderer = new DefaultTableCellRenderer();
        isEditable = true;
    }

    public ServersPanel getPanel() {
        return panel;
    }

    public void setProjectViewMode(boolean isProject, Project.ServerViewType cellViewType) {
        // Both panels switch together, since a row is drawn by one and edited by the other.
        renderer.setProjectViewMode(isProject, cellViewType);
        editor.setProjectViewMode(isProject, cellViewType);

        firstEditorCall = false;
        firstRendererCall = false;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        // The record is set before styling, so the first applyStyle sees a filled panel.
        editor.setRecord((ServerList.Server) value);
        // Single initialization of new table style
        if (!firstEditorCall) {
            MLauncherFrame mainFrame = MLauncher.getInstance().getFrame();
            mainFrame.applyStyle(editor, true);
            firstEditorCall = true;
        }
        return editor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        ServerList.Server server = (ServerList.Server) value;

        // A null value falls back to the plain default renderer.
        if (server == null) {
            return defaultRenderer.getTableCellRendererComponent(table, server, isSelected, hasFocus, row, col);
        }

        if (server.getId() != LOADING && server.getId() != EMPTY) {

            isEditable = true;

            renderer.setRecord(server);
            // Single initialization of new table style
            if (!firstRendererCall) {
                MLauncherFrame mainFrame = MLauncher.getInstance().getFrame();
                mainFrame.applyStyle(renderer, true);
                renderer.invalidate();
                firstRendererCall = true;
            }
            return renderer;

        } else {

            // Loading and Empty rows
            JLabel mainText = (JLabel) defaultRenderer.getTableCellRendererComponent(table, server, isSelected, hasFocus, row, col);

            if (server.getId() == LOADING) {
                mainText.setText(Localizable.get("servers.loading"));
            } else if (server.getId() == EMPTY) {
                mainText.setText(Localizable.get("servers.notfound.tip"));
            }

            // Transparent and centred, so the message sits over the table background across the
            // row.
            mainText.setOpaque(false);
            mainText.setHorizontalAlignment(SwingConstants.CENTER);

            isEditable = false;
            return mainText;
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the record last set by getTableCellEditorComponent; null before any edit has
        // begun.
        return editor.getRecord();
    }

    @Override
    public boolean isCellEditable(EventObject ev) {
        return isEditable;
    }

    @Override
    public boolean shouldSelectCell(EventObject ev) {
        // Returning false keeps the start of an edit from changing the table's row selection.
        return false;
    }

    //  Allow the editor to deselect row by self
    public void fireStopEditing() {
        // A public wrapper around the protected fireEditingStopped, so other classes can end the
        // edit and the table removes the editor component.
        fireEditingStopped();
    }

    public void fireStartEditing() {
        // A cell editor has no started event to fire: the table starts an edit itself (editCellAt).
    }
}
