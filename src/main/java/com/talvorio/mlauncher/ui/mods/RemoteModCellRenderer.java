/*
 * One Swing object acts as both renderer and editor for table cells holding ModpackManager.Mod
 * values. It keeps separate CellPanel instances for each role, so painting other rows never
 * touches the panel being edited. Real mods get a styled CellPanel. The sentinel ids LOADING and
 * EMPTY get a centered label with a localized message instead, and rendering one of them turns
 * editing off through the shared isEditable flag until a real mod is rendered again.
 */
package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.ModpackManager;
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

public class RemoteModCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Sentinel mod ids: a Mod carrying one of these is a placeholder row shown as a message, not a
	 * real mod.
	 */
	public static final int LOADING = -1;
	public static final int EMPTY = -2;
	
	private final CellPanel renderer = new CellPanel(this);
	private final CellPanel editor = new CellPanel(this);
	private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
	private final ModsPanel panel;
	/**
	 * Set by the most recent render call rather than per row, so whichever cell was painted last
	 * decides what isCellEditable returns.
	 */
	private boolean isEditable;
	/**
	 * Static, so the style is applied to the panels of the first instance only, once for rendering
	 * and once for editing.
	 */
	private static boolean firstRendererCall = false;
	private static boolean firstEditorCall = false;
	
	public RemoteModCellRenderer(ModsPanel panel){
		this.panel = panel;
		this.isEditable = true;
	}
	public ModsPanel getPanel(){
		return panel;
	}
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col){
		// The value must be a Mod or null, otherwise the cast throws ClassCastException.
		editor.setRecord((ModpackManager.Mod) value);
		
		if(!firstEditorCall){
			MLauncherFrame mainFrame = MLauncher.getInstance().getFrame();
			mainFrame.applyStyle(editor, true); // Apply CSS for editor
			firstEditorCall = true;
		}
		return editor;
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col){
		ModpackManager.Mod mod = (ModpackManager.Mod) value;
		
		// A null cell falls back to the plain default renderer and leaves isEditable unchanged.
		if(mod == null){
			return defaultRenderer.getTableCellRendererComponent(table, mod, isSelected, hasFocus, row, col);
		}
		
		if(mod.getID() != LOADING && mod.getID() != EMPTY){
			isEditable = true;
			renderer.setRecord(mod);
			
			if(!firstRendererCall){
				MLauncherFrame mainFrame = MLauncher.getInstance().getFrame();
				mainFrame.applyStyle(renderer, true); // Apply CSS for renderer
				renderer.invalidate();
				firstRendererCall = true;
			}
			return renderer;
		}else{
			JLabel mainText = (JLabel) defaultRenderer.getTableCellRendererComponent(table, 
					mod, isSelected, hasFocus, row, col);
			if(mod.getID() == LOADING){
				mainText.setText(Localizable.get("modpack.loading"));
			}else if(mod.getID() == EMPTY){
				mainText.setText(Localizable.get("modpack.notfound"));
			}
			mainText.setOpaque(false);
			mainText.setHorizontalAlignment(SwingConstants.CENTER);
			// A placeholder row disables editing for the whole table until a real mod is rendered
			// again.
			isEditable = false;
			return mainText;
		}
	}
	@Override
	public Object getCellEditorValue(){
		// Returns whatever record the editor panel holds after editing, not necessarily the object
		// passed in.
		return editor.getRecord();
	}
	@Override
	public boolean isCellEditable(EventObject ev){
		return isEditable;
	}
	@Override
	public boolean shouldSelectCell(EventObject ev){
		// Returning false means a click that starts an edit does not change the table's row
		// selection.
		return false;
	}
	/**
	 * Exposes the protected fireEditingStopped, which notifies the table's editor listeners that
	 * editing ended.
	 */
	public void fireStopEditing(){
		fireEditingStopped();
	}
	public void fireStartEditing(){
		// A cell editor has no started event to fire: the table starts an edit itself (editCellAt).
	}
}
