/*
 * Editor screen for custom modpack versions: a left column to create, pick and delete modpacks and
 * to list the mods in the picked one, plus a card area showing either the remote mod table or an
 * intro message. Picking a modpack in selectedVersionList loads or creates its ModpackIndex and
 * passes it to showModpackIndex, which sets currentIndex and switches to the table. Adding and
 * removing mods edits currentIndex and saves it straight away. currentVersion, currentIndex and
 * currentMod are the shared state: addModToSelected needs currentIndex set first, and clearing the
 * selection resets the first two. Deleting a modpack runs on a VersionDeleteThread that blocks
 * part of the panel while it works and posts a version refresh back to the event thread.
 */
package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mcss.ui.components.Button;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.ModpackManagerListener;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.ui.alert.Alert;
import com.talvorio.mlauncher.ui.block.Blockable;
import com.talvorio.mlauncher.ui.block.Blocker;
import com.talvorio.mlauncher.ui.center.CenterPanel;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.mlauncher.ui.loc.LocalizableButton;
import com.talvorio.mlauncher.ui.loc.LocalizableLabel;
import com.talvorio.mlauncher.ui.loc.LocalizableTextField;
import com.talvorio.mlauncher.ui.scenes.ModsManagerScene;
import com.talvorio.mlauncher.ui.swing.ScrollPane;
import com.talvorio.mlauncher.ui.swing.SimpleListModel;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;
import com.talvorio.mlauncher.ui.swing.extended.VPanel;
import com.talvorio.mlauncher.ui.text.ExtendedTextField;
import com.talvorio.util.async.LoopedThread;
import com.talvorio.util.os.OS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.minecraft.launcher.updater.LocalVersionList;
import net.minecraft.launcher.updater.ModpackIndex;
import net.minecraft.launcher.updater.VersionFilter;
import net.minecraft.launcher.updater.VersionSyncInfo;
import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.ReleaseType;

public class ModsPanel extends CenterPanel implements ModpackManagerListener, Blockable {

	/**
	 * VIEW_MAIN shows the remote mod table and VIEW_MESSAGE the intro label; showView maps them to
	 * the two card names.
	 */
	private enum ViewMode {
		VIEW_MAIN,
		VIEW_MESSAGE;
	}
	
	private static String STACK_MAIN = "main", STACK_MESSAGE = "error";
	
	private final ModsManagerScene scene;
	
	private final ModpackManager manager;
	private final VersionManager vm;
	private final RemoteModListTable remoteModList;
	private final JList<ModpackManager.Mod> selectedModList;
	private final Button removeButton;
	private final Button createButton;
	private final Button removeModpackButton;
	
	private final LocalizableLabel introLabel;
	
	public final Button newButton;
	private final ExtendedPanel createModpackPanel;
	private final ExtendedTextField modpackTitle;
	private final VersionComboBox versionsList;
	private final VersionComboBox selectedVersionList;
	
	private final ScrollPane selectedModScroll;
	
	/**
	 * currentIndex is set only by showModpackIndex; currentVersion by the modpack picker.
	 * clearModList nulls both, and a finished delete nulls currentVersion if it was the deleted
	 * one.
	 */
	private ModpackIndex currentIndex;
	private CompleteVersion currentVersion;
	private ModpackManager.Mod currentMod;
	
	private final ExtendedPanel mainPanel;
	
	private ViewMode currentViewMode;
	private final VersionDeleteThread deleteThread;
	
	public ModsPanel(ModsManagerScene scene) {
		setLayout(new BorderLayout());
		
		// The delete thread is created and started before the rest of the panel exists; its
		// constructor calls startAndWait.
		deleteThread = new VersionDeleteThread(this);
		
		this.scene = scene;
		this.manager = MLauncher.getInstance().getModpackManager();
		this.vm = MLauncher.getInstance().getVersionManager();
		
		remoteModList = new RemoteModListTable(this);
		
		// The remote table and this panel both listen for ModpackManager events; this panel's
		// three listener callbacks do nothing.
		manager.addListener(remoteModList);
		manager.addListener(this);
		
		createButton = new Button(Localizable.get("modpack.buttons.create_modpack"));
		
		
		
		selectedModList = new JList<>();
		selectedModList.setModel(new SimpleListModel<ModpackManager.Mod>());
		selectedModList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectedModList.setCellRenderer(new SelectedModCellRenderer());
		Style.registerCssClasses(selectedModList, ".mod-list-selected");
		
		ListSelectionModel selectionModel = selectedModList.getSelectionModel();
		
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// removeButton is only ever enabled here. clearModList and showModpackIndex
				// disable it again. No selection, or an index at or past the model size, clears
				// currentMod.
				int index = selectedModList.getSelectedIndex();
				
				@SuppressWarnings("unchecked")
				SimpleListModel<ModpackManager.Mod> model = (SimpleListModel<ModpackManager.Mod>) selectedModList.getModel();
				if (index >= 0 && model.getSize() > index) {
					currentMod = model.elementAt(index);
					removeButton.setEnabled(true);
				} else {
					currentMod = null;
				}
			}
		});
		
		
		modpackTitle = new LocalizableTextField("modpack.createpanel.title");
		
		// Offers base versions for new modpacks: MODIFIED versions with the MODSUPPORT subtype.
		// Selecting one enables the save button; onVersionClear does nothing, so the button keeps
		// its state.
		versionsList = new VersionComboBox(this, new VersionFilter()
			.onlyForType(ReleaseType.MODIFIED)
			.onlyForType(VersionFilter.Compare.ANY, ReleaseType.SubType.MODSUPPORT)
			, new VersionComboBox.VersionSelectListener() {
			
			@Override
			public void onVersionSelect(VersionSyncInfo version) {
				newButton.setEnabled(true);
			}

			@Override
			public void onVersionClear() {

			}
		});

		// Lists CUSTOM versions, which are the existing modpacks.
		selectedVersionList = new VersionComboBox(this, new VersionFilter().onlyForType(ReleaseType.CUSTOM), new VersionComboBox.VersionSelectListener() {
			
			@Override
			public void onVersionSelect(VersionSyncInfo version) {
				
				try {
					CompleteVersion complete = version.getCompleteVersion(false);
					
					// Reselecting the version already shown returns early, so its list is not
					// reloaded.
					if (currentVersion != null && currentVersion.equals(complete)) {
						return;
					}
					
					// These IllegalStateExceptions are not caught by the IOException handler
					// below. currentVersion is assigned and the remove-modpack button shown before
					// the index check, so a version with no index name still becomes current.
					if (complete.getReleaseType() != ReleaseType.CUSTOM) {
						throw new IllegalStateException("Is not modpack version");
					}
					
					currentVersion = complete;
					
					removeModpackButton.setVisible(true);
					
					String index = complete.getModpackIndex();
					
					if (index == null || index.isEmpty()) {
						throw new IllegalStateException("Modpack index not set");
					}
					
					// A missing index file is replaced by a new empty one under the version's
					// index name. currentVersion must already be set here because showModpackIndex
					// reads its jar.
					ModpackIndex modIndex = manager.getModIndex(complete, true);
					
					if (modIndex == null) {
						modIndex = manager.createEmpty(index, true);
					}
					
					showModpackIndex(modIndex);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onVersionClear() {
				clearModList();
			}
		});
		selectedVersionList.setRenderer(new ModpackCellRenderer());
		
		createModpackPanel = new ExtendedPanel();
		createModpackPanel.setVisible(false);
		
		createModpackPanel.setLayout(new BoxLayout(createModpackPanel, BoxLayout.Y_AXIS));
		createModpackPanel.add(versionsList);
		createModpackPanel.add(modpackTitle);
		
		Style.registerCssClasses(createModpackPanel, ".mod-createpanel");
		
		newButton = new LocalizableButton("modpack.createpanel.save");
		newButton.setEnabled(false);
		
		Button cancelButton = new LocalizableButton("modpack.createpanel.cancel");

		// Hides the create form and brings back the modpack picker, the same toggle done after a
		// successful save and the reverse of createButton.
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createModpackPanel.setVisible(false);
				selectedVersionList.setVisible(true);
				
				invalidate();
			}
		});
		
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				VersionSyncInfo version = versionsList.getVersion();
				String title = modpackTitle.getValue();
				
				try {
					
					if (version == null) {
						throw new ModpackCreationException(Localizable.get("modpack.error.versionselect"));
					}
					
					// The title needs at least 3 characters; the length test also covers empty.
					// Example: "ab" is rejected, "abc" passes.
					if (title == null || title.isEmpty() || title.length() < 3) {
						throw new ModpackCreationException(Localizable.get("modpack.error.emptytitle"));						
					}
					
					// createModPack throws ModpackCreationException for a title already in use or
					// an I/O failure; the handler below focuses the title field and shows an
					// error, leaving the form open.
					createModPack(version, title);
					
					createModpackPanel.setVisible(false);
					selectedVersionList.setVisible(true);
					
					invalidate();
					
				} catch (ModpackCreationException ex) {
					
					modpackTitle.requestFocus();
					
					Alert.showError(Localizable.get("modpack.createpanel.error.title"), ex.getMessage());
				}
			}
		});
		
		
		ExtendedPanel bottomCreatePanel = new ExtendedPanel();
		bottomCreatePanel.setLayout(new BoxLayout(bottomCreatePanel, BoxLayout.X_AXIS));
		bottomCreatePanel.add(cancelButton);
		bottomCreatePanel.add(newButton);
		
		createModpackPanel.add(bottomCreatePanel);
		
		VPanel topPanel = new VPanel();
		

		
		
		
		createButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedVersionList.setVisible(false);
				createModpackPanel.setVisible(true);
				
				invalidate();
			}
		});
		
		removeModpackButton = new LocalizableButton("modpack.buttons.remove_modpack");
		removeModpackButton.setVisible(false);
		removeModpackButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (currentVersion != null) {
					removeVersion(currentVersion);
				}
			}
		});
		
		selectedModScroll = new ScrollPane(selectedModList, ScrollPane.ScrollBarPolicy.AS_NEEDED, ScrollPane.ScrollBarPolicy.NEVER);
		
		ExtendedPanel topline = new ExtendedPanel(new GridLayout(1, 2));
		topline.add(createButton);
		topline.add(removeModpackButton);
		
		topPanel.add(topline);
		topPanel.add(createModpackPanel);
		topPanel.add(selectedVersionList);
		
		// Four columns with as many rows as needed; only the back and remove buttons are added.
		ExtendedPanel buttons = new ExtendedPanel(new GridLayout(0, 4));

		
		removeButton = new Button();
		
		Button backButton = new Button();
		
		Style.registerCssClasses(backButton, ".btn-home");
		Style.registerCssClasses(removeButton, ".btn-minus");
		
		buttons.add(backButton);
		buttons.add(removeButton);
		
		// Clicks do nothing while no mod is selected in the list.
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (currentMod != null) {
					removeMod(currentMod);
				}
			}
		});
		
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scene.exitEditor();
			}
		});
		
		introLabel = new LocalizableLabel("modpack.message.createmodpack");
		introLabel.setHorizontalAlignment(SwingConstants.CENTER);

		ExtendedPanel leftPanel = new ExtendedPanel(new BorderLayout());
		
		Style.registerCssClasses(leftPanel, ".mod-leftpanel");
		
		leftPanel.add(topPanel, BorderLayout.NORTH);
		leftPanel.add(selectedModScroll, BorderLayout.CENTER);
		leftPanel.add(buttons, BorderLayout.SOUTH);
		
		// Cards are keyed by STACK_MAIN for the remote table and STACK_MESSAGE for the intro
		// label.
		mainPanel = new ExtendedPanel(new CardLayout());
		mainPanel.add(remoteModList, STACK_MAIN);
		mainPanel.add(introLabel, STACK_MESSAGE);
		
		
		
		JLabel label = new LocalizableLabel("modpack.title");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setAlignmentX(CENTER_ALIGNMENT);
		Style.registerCssClasses(label, "#modpack-title");
		
		Style.registerCssClasses(createButton, ".mod-btn", ".mod-btn-create");
		Style.registerCssClasses(removeModpackButton, ".mod-btn", ".mod-btn-remove");
		
		add(label, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
		add(leftPanel, BorderLayout.WEST);
		
		Style.registerCssClasses(this, "#panel-modmanager");
		
		remoteModList.installScrollListeners();
		
	
		
		// The intro message stays up until a modpack is picked and showModpackIndex switches to
		// the table.
		showView(ViewMode.VIEW_MESSAGE);
	}
	
	/**
	 * Runs when the modpack picker is cleared: empties the list, drops the current version and
	 * index, hides the remove-modpack button, disables the remove button and goes back to the
	 * intro message.
	 */
	protected void clearModList() {
		@SuppressWarnings("unchecked")
		SimpleListModel<ModpackManager.Mod> model = (SimpleListModel<ModpackManager.Mod>) selectedModList.getModel();
		model.clear();
		
		currentVersion = null;
		currentIndex = null;
		
		removeModpackButton.setVisible(false);
		removeButton.setEnabled(false);
		
		showView(ViewMode.VIEW_MESSAGE);
		
	}

	/**
	 * Deletion of the given version runs on deleteThread. The refresh here starts at once, and
	 * deleteVersion posts another one once it finishes.
	 */
	protected void removeVersion(CompleteVersion version) {
		deleteThread.version = version;
		deleteThread.iterate();
		refreshVersions();
	}
	
	private void refreshVersions() {
		vm.startRefresh(true);
	}

	/**
	 * currentViewMode is kept so refreshRemoteMods can tell whether the table is showing.
	 */
	private void showView(ViewMode mode) {
		CardLayout lay = (CardLayout) mainPanel.getLayout();
		
		if (mode == ViewMode.VIEW_MAIN) {
			lay.show(mainPanel, STACK_MAIN);
		} else {
			lay.show(mainPanel, STACK_MESSAGE);
		}
		
		currentViewMode = mode;
	}
	
	/**
	 * Needs currentVersion and currentIndex from a loaded modpack, since both are passed to the
	 * manager.
	 */
	protected void removeMod(ModpackManager.Mod mod) {
		@SuppressWarnings("unchecked")
		SimpleListModel<ModpackManager.Mod> model = (SimpleListModel<ModpackManager.Mod>) selectedModList.getModel();
		// The mod is removed from the index and the list before saving. If saving fails, the
		// user is told, and the file keeps the mod until the next save.
		manager.removeModFromIndex(currentVersion, currentIndex, mod, true);
		model.remove(mod);
		
		try {
			manager.saveModpackIndex(currentIndex);
		} catch (IOException e) {
			e.printStackTrace();
			Alert.showError(Localizable.get("modpack.error.createerror"), e.getMessage());
		}
	}

	/**
	 * Rebuilds the selected list from the index and disables the remove button until a new
	 * selection. It points the manager at currentVersion's jar, so currentVersion must be
	 * non-null, and starts the remote refresh only while the scene is showing; refreshRemoteMods
	 * covers a later refresh.
	 */
	protected void showModpackIndex(ModpackIndex modIndex) {
		
		currentIndex = modIndex;
		
		List<ModpackManager.Mod> mods = manager.reconstructModsFromIndex(modIndex);
		
		@SuppressWarnings("unchecked")
		SimpleListModel<ModpackManager.Mod> model = (SimpleListModel<ModpackManager.Mod>) selectedModList.getModel();
		model.clear();
		model.addAll(mods);
		
		removeButton.setEnabled(false);
		
		showView(ViewMode.VIEW_MAIN);
		
		manager.setVersion(currentVersion.getJar());
		
		if (scene.isShowing()) {
			manager.asyncRefresh();
		}
	}

	/**
	 * The title doubles as the new version's ID: an existing version with that name is rejected
	 * before anything is written. The base version is resolved, copied into a custom version under
	 * the title and saved to the local list. Any IOException is wrapped in a
	 * ModpackCreationException carrying the createerror message.
	 */
	protected void createModPack(VersionSyncInfo version, String title) throws ModpackCreationException {
		
		try {
			
			VersionSyncInfo vsInfo = vm.getVersionSyncInfo(title, true);
			if (vsInfo != null) {
				throw new ModpackCreationException(Localizable.get("modpack.error.modpackexist"));
			}
			
			CompleteVersion complete = version.getCompleteVersion(false).resolve(vm, true);
			
			CompleteVersion target = vm.getLocalList().createdCustomVersion(complete, title);
			
			vm.getLocalList().saveVersion(target);
			
			// The new index is named after the title. It is only saved: the shown modpack keeps
			// its index until the new one is picked.
			manager.createEmpty(title, true);
			
			vm.startRefresh(true);
			
		} catch (IOException e) {
			throw new ModpackCreationException(Localizable.get("modpack.error.createerror"), e);
		}
	}

	private void selectSelectedMod(ModpackManager.Mod mod) {
		
	}

	/**
	 * Throws when no modpack is loaded. A mod already in the list is skipped, and a null result
	 * from addModToIndex means nothing is added to the list and nothing is saved.
	 */
	public void addModToSelected(ModpackManager.Mod mod) {
		
		if (currentIndex == null) {
			throw new IllegalStateException("currentIndex not set");
		}
		
		@SuppressWarnings("unchecked")
		SimpleListModel<ModpackManager.Mod> model = (SimpleListModel<ModpackManager.Mod>) selectedModList.getModel();
		
		if (model.contains(mod)) {
			return;
		}
		
		ModpackManager.Mod modToAdd = manager.addModToIndex(currentIndex, mod);
		
		if (modToAdd != null) {
			model.add(modToAdd);
			try {
				manager.saveModpackIndex(currentIndex);
			} catch (IOException e) {
				e.printStackTrace();
				Alert.showError(Localizable.get("modpack.error.createerror"), e.getMessage());
			}
		}
	}

	@Override
	public void onModsRefreshing(ModpackManager manager, boolean clearList) {
		
	}
	
	@Override
	public void onModsRefreshingFailed(ModpackManager manager, boolean clearList) {
		
	}

	@Override
	public void onModsRefreshed(ModpackManager manager, boolean clearList) {
		
	}
	
	@Override
	public void block(Object reason) {
		// Only the remove button and the selected-mod list are blocked; the create, picker and
		// back controls stay usable during a deletion.
		Blocker.blockComponents(reason, removeButton, selectedModList);
	}
	
	@Override
	public void unblock(Object reason) {
		Blocker.unblockComponents(reason, removeButton, selectedModList);
	}


	/**
	 * Nothing happens before a modpack is picked, and the refresh runs only while the remote table
	 * is the visible card.
	 */
	public void refreshRemoteMods() {
		if (currentVersion == null) {
			return;
		}
		
		if (currentViewMode == ViewMode.VIEW_MAIN) { 
			manager.asyncRefresh();
		}
	}

	/**
	 * Runs on the delete thread. The field reset and refresh are posted to the event thread; the
	 * reset only while the deleted version is still the current one.
	 */
	private void deleteVersion(CompleteVersion version) {
			
		LocalVersionList localList = vm.getLocalList();
		
		if (version == null) {
			throw new IllegalStateException("Version not set");
		}

		try {
			// A failed delete is reported in an alert and not rethrown, so the reset and refresh
			// below still run.
			localList.deleteVersion(version.getID(), false);
		} catch(Throwable error) {
			String message = Localizable.get("version.manager.delete.error.single", error);
			Alert.showError(Localizable.get("version.manager.delete.error.title"), message);
		}

		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if (version.equals(currentVersion)) {
					currentVersion = null;
				}
				refreshVersions();
			}
		});
	}

	/**
	 * Holds the version to delete, set by removeVersion just before it calls iterate; iterateOnce
	 * deletes it under the DELETE_BLOCK reason.
	 */
	class VersionDeleteThread extends LoopedThread {
		
		private final ModsPanel panel;
		private CompleteVersion version;
		public final String DELETE_BLOCK = "deleting";
		
		VersionDeleteThread(ModsPanel parent) {
			super("VersionDeleteThread");
			
			this.panel = parent;
			startAndWait();
		}
		
		@Override
		protected void iterateOnce() {
			// removeButton and the selected-mod list stay blocked while the deletion runs, and are
			// unblocked even when it fails.
			Blocker.block(panel, DELETE_BLOCK);
			
			try {
				panel.deleteVersion(version);
			} finally {
				Blocker.unblock(panel, DELETE_BLOCK);
			}
		}
	}

	/**
	 * Mods with an ID of 0 or less or no detail URL open nothing; a malformed URL is rethrown as a
	 * RuntimeException.
	 */
	public void openModUrl(ModpackManager.Mod mod) {
		if (mod.getID() > 0 && mod.getDetailUrl() != null) {
			try {
				OS.openLink(new URL(mod.getDetailUrl()));
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
