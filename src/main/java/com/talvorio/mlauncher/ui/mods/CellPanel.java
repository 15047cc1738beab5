/*
 * Builds one row of the remote mod list: an image, title, description, type and Java labels, and a
 * button that adds the mod to the modpack being edited. The constructor wires the add button and
 * one click listener on the title, description and image, then updateLayout adds the children and
 * pins them with SpringLayout constraints. setRecord fills the widgets for one mod and replaces
 * the add button with a Java-requirement message when the mod needs a newer Java than the running
 * one. Both handlers act on the renderer's getCellEditorValue rather than on record, so they
 * depend on the renderer reporting the mod this panel is showing.
 */
package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mcss.ui.components.PaintedPanel;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.configuration.Static;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.ui.images.ImageIcon;
import com.talvorio.mlauncher.ui.images.Images;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.mlauncher.ui.loc.LocalizableButton;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedLabel;
import com.talvorio.util.os.OS;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

class CellPanel extends PaintedPanel  {
	
	private ModpackManager.Mod record; 
	
	private final RemoteModCellRenderer celleditor;
	private final JLabel labelTitle, labelJava, labelType;
	private final JTextArea labelDesc;
	private final JButton btnAdd;
	private final ExtendedLabel labelImage;
	private final ImageIcon defaultModImage;
	private final MouseAdapter modClickAdapter;
	
	public CellPanel(RemoteModCellRenderer editor) {
		this.celleditor = editor;
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		labelTitle = new JLabel();
		labelJava = new JLabel();
		labelImage = new ExtendedLabel();
		labelDesc = new JTextArea();
		labelType = new ExtendedLabel();
		
		btnAdd = new LocalizableButton("modpack.buttons.add");
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The mod comes from the renderer's editor value, not from record;
				// ModsPanel.addModToSelected throws IllegalStateException when no modpack index
				// has been loaded yet.
				ModpackManager.Mod mod = (ModpackManager.Mod) celleditor.getCellEditorValue();
				celleditor.getPanel().addModToSelected(mod);
			}
		});
		
		// One adapter is shared by the title, description and image. openModUrl opens nothing
		// unless the mod has a positive ID and a detail URL, and the click is consumed either way.
		modClickAdapter = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ModpackManager.Mod mod = (ModpackManager.Mod) celleditor.getCellEditorValue();
				celleditor.getPanel().openModUrl(mod);
				e.consume();
			}
		};
		
		// The default icon and the image label's minimum, maximum and preferred sizes all use this
		// one size, so every row keeps the same image box whether or not the mod has its own
		// image.
		Dimension d = Static.getModImageSize();
		defaultModImage = Images.getIcon("mod-image.png", d.width, d.height);
		
		labelImage.setMinimumSize(d);
		labelImage.setMaximumSize(d);
		labelImage.setPreferredSize(d);
		
		
		labelTitle.setAlignmentX(LEFT_ALIGNMENT);
		labelDesc.setAlignmentX(LEFT_ALIGNMENT);
		
		labelTitle.addMouseListener(modClickAdapter);
		labelDesc.addMouseListener(modClickAdapter);
		labelImage.addMouseListener(modClickAdapter);
		
		Style.registerCssClasses(btnAdd, ".btn-add");
		Style.registerCssClasses(labelImage, ".icon");
		Style.registerCssClasses(labelTitle, ".title");
		Style.registerCssClasses(labelDesc, ".desc");
		Style.registerCssClasses(labelType, ".type");
		Style.registerCssClasses(labelJava, ".java");
		
		updateLayout();
	}
	
	/**
	 * Called once, from the constructor; it sets up the description and type widgets, adds every
	 * child, and places each one relative to the image, the title or the panel edges.
	 */
	private void updateLayout() {
		
		SpringLayout layout = (SpringLayout) getLayout();
		
		// The description is a read-only, unfocusable text area that wraps at word boundaries,
		// used as a multi-line label.
		labelDesc.setLineWrap(true);
		labelDesc.setWrapStyleWord(true);
		labelDesc.setEditable(false);
		labelDesc.setFocusable(false);
		
		labelType.setMaximumSize(new Dimension(100, 40));
		labelType.setHorizontalAlignment(SwingConstants.LEFT);
		
		this.add(labelTitle);
		this.add(labelDesc);
		this.add(btnAdd);
		this.add(labelType);
		this.add(labelImage);
		this.add(labelJava);
		
		// These two labels get no text; they are styled through the .corner-title and
		// .corner-version CSS classes and placed just right of the title and type labels,
		// vertically centred on them.
		JLabel titleCorner = new JLabel();
		JLabel typeCorner = new JLabel();
		
		this.add(titleCorner);
		this.add(typeCorner);
		
		Style.registerCssClasses(titleCorner, ".corner-title");
		Style.registerCssClasses(typeCorner, ".corner-version");
		
		// The image sits at the left edge and the title, Java note and description start at its
		// right edge. The Java note and type label both sit directly under the title, the type
		// label starting at the panel's left edge, and the description stretches to the right and
		// bottom edges.
		layout.putConstraint(SpringLayout.WEST, labelImage, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.WEST, labelTitle, 0, SpringLayout.EAST, labelImage);
		layout.putConstraint(SpringLayout.WEST, labelJava, 0, SpringLayout.EAST, labelImage);
		layout.putConstraint(SpringLayout.NORTH, labelJava, 0, SpringLayout.SOUTH, labelTitle);		
		layout.putConstraint(SpringLayout.WEST, labelDesc, 0, SpringLayout.EAST, labelImage);
		layout.putConstraint(SpringLayout.EAST, labelDesc, 0, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.SOUTH, labelDesc, 0, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.WEST, labelType, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, labelType, 0, SpringLayout.SOUTH, labelTitle);
		
		layout.putConstraint(SpringLayout.WEST, titleCorner, 0, SpringLayout.EAST, labelTitle);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, titleCorner, 0, SpringLayout.VERTICAL_CENTER, labelTitle);
		
		layout.putConstraint(SpringLayout.WEST, typeCorner, 0, SpringLayout.EAST, labelType);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, typeCorner, 0, SpringLayout.VERTICAL_CENTER, labelType);
		
		// The add button is held 10 pixels in from the panel's top-right corner.
		layout.putConstraint(SpringLayout.EAST, btnAdd, -10, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.NORTH, btnAdd, 10, SpringLayout.NORTH, this);
		
		Style.registerCssClasses(this, ".mod");
		
		this.invalidate();
	}
	
	/**
	 * The mod must not be null, since its title is read at once. When the mod has no image, the
	 * shared default icon is used.
	 */
	public void setRecord(ModpackManager.Mod mod) {
		this.record = mod;
		
		labelTitle.setText(mod.getTitle());
		labelDesc.setText(mod.getDescription());
		
		ImageIcon image = defaultModImage;
		if (mod.hasImage()) {
			Dimension d = Static.getModImageSize();
			image = new ImageIcon(mod.getImage(), d.width, d.height);
		}
		
		// A required Java version of 0 or less means no requirement. Example: a requirement of
		// 17.0 with OS.JAVA_VERSION at 11.0 gives disabled true, so the add button hides and the
		// javarequired message shows 17.0; a requirement of 8.0 on the same runtime keeps the
		// button.
		boolean disabled = mod.getJavaVersion() > 0.0 && !compareJavaVersion(mod.getJavaVersion());
		
		btnAdd.setVisible(!disabled);
		labelJava.setVisible(disabled);
		
		if (disabled) {
			labelJava.setText(Localizable.get("modpack.message.javarequired", mod.getJavaVersion()));
		}
		
		labelImage.setIcon(image);
	}
	
	/**
	 * Returns true when the required version is at most OS.JAVA_VERSION, so an equal version
	 * counts as met.
	 */
	private boolean compareJavaVersion(double javaVersion) {
		
		if (javaVersion <= OS.JAVA_VERSION) {
			return true;
		}
		
		return false;
	}
	
	public ModpackManager.Mod getRecord() {
		return record;
	}
}
