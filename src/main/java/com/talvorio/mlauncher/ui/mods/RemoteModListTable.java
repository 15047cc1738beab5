/*
 * A search bar sits over a single-column table of remote mods, and the table follows
 * ModpackManager refresh events. Searching, or scrolling near the end through the endless scroll
 * listener, asks the manager for an async refresh. The manager's callbacks then clear the
 * RemoteModsTableModel, append to it or add an EMPTY placeholder, and block or unblock the panel
 * under the "remotemods" reason. After each appended page, an AssetsLoader SwingWorker fetches
 * banner images in the background, caches them as PNG files and repaints the new rows.
 * installScrollListeners must run before any clearing refresh, because onModsRefreshing uses
 * scrollListener.
 */
package com.talvorio.mlauncher.ui.mods;

import com.talvorio.mcss.ui.components.Table;
import com.talvorio.mcss.ui.css.Style;
import com.talvorio.mlauncher.MLauncher;
import com.talvorio.mlauncher.configuration.Static;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.ModpackManager.Mod;
import com.talvorio.mlauncher.managers.ModpackManagerListener;
import com.talvorio.mlauncher.ui.block.Blockable;
import com.talvorio.mlauncher.ui.block.Blocker;
import com.talvorio.mlauncher.ui.loc.LocalizableButton;
import com.talvorio.mlauncher.ui.loc.LocalizableTextField;
import com.talvorio.mlauncher.ui.models.EndlessScrollListener;
import com.talvorio.mlauncher.ui.models.RemoteModsTableModel;
import com.talvorio.mlauncher.ui.swing.ScrollPane;
import com.talvorio.mlauncher.ui.swing.TableEditingListener;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;
import com.talvorio.util.MinecraftUtil;
import com.talvorio.util.Range;
import com.talvorio.util.StringUtil;
import com.talvorio.util.U;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

public class RemoteModListTable extends ExtendedPanel implements Blockable,
		ModpackManagerListener {
	
	private static final long serialVersionUID = -2319628353507263951L;
	
	/**
	 * Null until installScrollListeners runs.
	 */
	private EndlessScrollListener scrollListener;
	/**
	 * Pixel height of every row, large enough for a banner.
	 */
	private static final int ROW_HEIGHT_DEFAULT = 128;
	protected static final int MAX_SEARCH_LENGTH = 64;
	
	private final Table mainTable;
	private final ExtendedPanel searchPanel;
	private final LocalizableTextField searchText;
	private final LocalizableButton searchButton;
	
	/**
	 * A SwingWorker executes only once, so onModsRefreshed creates a fresh loader for each page.
	 */
	private class AssetsLoader extends SwingWorker<Void, Mod> {
		private Range<Integer> loadingRange;
		private List<Mod> loadingMods;
		
		/**
		 * Icons are cached on disk under a directory inside the launcher settings, created in the
		 * constructor if absent.
		 */
		private final File iconCacheDir = MinecraftUtil.getSystemRelatedDirectory(MLauncher.getFileInSettingsDir(Static.getIconCacheDir()));
		public AssetsLoader() {
			if (!iconCacheDir.exists())
				iconCacheDir.mkdirs();
		}
		/** The mods are the new rows of the range, read here and not from the table's model. */
		public void load(Range<Integer> range, List<Mod> mods) {
			// The range and list are read on the worker thread, so they must be set before
			// execute.
			loadingRange = range;
			loadingMods = mods;
			execute();
		}
		@Override
		protected Void doInBackground() throws Exception {
			// The iteration count is max minus min, the page size: for Range(20, 30) it visits
			// mods 0 through 9 of the page list.
			for (int i = 0; i < (loadingRange.getMaxValue() - loadingRange.getMinValue()); i++) {
				Mod mod = loadingMods.get(i);

				String cacheKey = null;
				URL downloadUrl = null;
				try {
					if (mod.getBannerUrl() != null) {
						downloadUrl = new URL(mod.getBannerUrl());
						// The key is the URL's file part passed through extractBaseUrl, then cut
						// to the text after the last slash: a result of "/img/banners/42.png"
						// gives "42.png".
						cacheKey = StringUtil.extractBaseUrl(downloadUrl.getFile());
						int idx = cacheKey.lastIndexOf("/");
						cacheKey = idx >= 0 ? cacheKey.substring(idx+1) : cacheKey;
					}
				} catch (MalformedURLException e) {
				}

				// Mods with no banner URL, or one that fails to parse, are skipped and keep no
				// image.
				if (cacheKey != null) {
					try {
						BufferedImage image;
						File cacheFile = new File(iconCacheDir, cacheKey);
						// A cache hit is read from disk without any network access.
						if (cacheFile.exists())	{
							image = ImageIO.read(cacheFile);
						} else {
							image = ImageIO.read(downloadUrl);
							// An image that no reader decodes counts as a failed read.
							if (image == null) {
								throw new IOException("Unreadable icon: " + downloadUrl);
							}
							U.log("Save icon to cache: " + mod.getID());
							// The image is stored as PNG whatever its source format, under the
							// key's file name.
							ImageIO.write(image, "png", cacheFile);
						}
						
						mod.setImage(image);
						
						publish(mod);
					} catch (IOException e) {
						// A failed read or write is only logged; the loop moves on to the next
						// mod.
						U.log("Can`t get icon for id: " + mod.getID());
					}
				}
			}
			
			return null;
		}

		@Override
		protected void done() {
			RemoteModsTableModel listModel = (RemoteModsTableModel) mainTable.getModel();
			// Repaints the new rows once, after every icon in the range has been attempted. The
			// update takes the last row, one before the range's max.
			listModel.fireTableRowsUpdated(loadingRange.getMinValue(), loadingRange.getMaxValue() - 1);
		}
	}
	
	public RemoteModListTable(ModsPanel panel){
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		mainTable = new Table();
		searchPanel = new ExtendedPanel();
		searchPanel.setLayout(new BorderLayout());
		searchText = new LocalizableTextField("modpack.search.edit");
		searchButton = new LocalizableButton("modpack.buttons.search");
		
		searchPanel.add(searchText, BorderLayout.CENTER);
		searchPanel.add(searchButton, BorderLayout.EAST);
		// Caps the height at the preferred height so BoxLayout does not stretch the search bar
		// vertically.
		searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, searchPanel.getPreferredSize().height));
		add(searchPanel);
		
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search(searchText.getValue());
			}
		});
		
		mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		RemoteModCellRenderer cellRenderer = new RemoteModCellRenderer(panel);
		// The same object serves as both renderer and editor for every column.
		mainTable.setDefaultRenderer(Object.class, cellRenderer);
		mainTable.setDefaultEditor(Object.class, cellRenderer);
		// With no header, the table shows only the mod cells.
		mainTable.setTableHeader(null);
		
		mainTable.setGridColor(Color.RED);
		mainTable.setAutoscrolls(false);
		mainTable.setRowHeight(ROW_HEIGHT_DEFAULT);// Add row height
		
		mainTable.setModel(new RemoteModsTableModel());
		
		// Add listeners for tableEditingListener
		MouseAdapter tableEditingListener = new TableEditingListener(mainTable);
		mainTable.addMouseListener(tableEditingListener);
		mainTable.addMouseMotionListener(tableEditingListener);
		
		add(new ScrollPane(mainTable,
				ScrollPane.ScrollBarPolicy.AS_NEEDED,
				ScrollPane.ScrollBarPolicy.NEVER));
		
		Style.registerCssClasses(searchPanel, "#mods-searchpanel");
		Style.registerCssClasses(searchText, "#mods-searchedit");
		Style.registerCssClasses(searchButton, "#mods-searchbtn");
	}
	
	/**
	 * Input is trimmed and then stripped of everything except ASCII letters and whitespace. For
	 * example, " Iron-Chests 2 " becomes "IronChests " (the trailing space stays), and a result
	 * that ends up empty becomes null.
	 */
	protected void search(String text) {
		ModpackManager manager = MLauncher.getInstance().getModpackManager();
		if (text != null) {
			text = text.trim();
			text = text.replaceAll("[^a-zA-Z\\s]", "");
			if (text.isEmpty())
				text = null;
		}

		String oldSearch = manager.getSearchText();
		// A refresh starts only when the cleaned text differs from the manager's current search,
		// null included.
		if (oldSearch == null && text == null)
			return;
		if (oldSearch != null && text != null && oldSearch.compareTo(text) == 0)
			return;

		manager.setSearchText(text);
		manager.asyncRefresh();
	}
	public void installScrollListeners(){
		// Expects the table's parent to be a viewport. The assert only runs with assertions
		// enabled, and a wrong parent type fails at the cast.
		JViewport viewport = (JViewport)mainTable.getParent();
		assert viewport != null;
		scrollListener = new EndlessScrollListener(10, mainTable, new EndlessScrollListener.OnLoadMoreListener(){
			@Override
		    public void onLoadMore(int page) {
		        ModpackManager manager = MLauncher.getInstance().getModpackManager();
		        // The page number from the scroll listener is passed straight to the manager.
		        manager.asyncRefresh(page);
		    }
		});
		viewport.addChangeListener(scrollListener);
	}
	
	@Override // Scrolls only while autoscrolling is enabled
	public void scrollRectToVisible(Rectangle aRect){
		// This checks the panel's own autoscrolls flag, not the table's, which the constructor
		// turned off.
		if (this.getAutoscrolls()) {
			super.scrollRectToVisible(aRect);
		}
	}
	
    @Override
    public void onModsRefreshing(ModpackManager manager, boolean clearList){
    	RemoteModsTableModel listModel = (RemoteModsTableModel) mainTable.getModel();
    	// A clearing refresh resets the scroll listener's paging and empties the model before the
    	// panel is blocked.
    	if(clearList){
    		scrollListener.clear();
    		listModel.clear();
    	}
    	
    	// Both onModsRefreshed and onModsRefreshingFailed unblock with the same reason string.
    	Blocker.block(this, "remotemods");
    }

    @Override
    public void onModsRefreshingFailed(ModpackManager manager, boolean clearList){
    	if (clearList) {
    		RemoteModsTableModel listModel = (RemoteModsTableModel) mainTable.getModel();
    		// A clearing refresh that fails shows the not-found placeholder; a failed page load
    		// keeps the rows already listed.
    		listModel.add(new Mod(RemoteModCellRenderer.EMPTY));
    	}
    	
    	Blocker.unblock(this, "remotemods");
    }

    @Override
    public void onModsRefreshed(ModpackManager manager, boolean clearList){
    	RemoteModsTableModel listModel = (RemoteModsTableModel) mainTable.getModel();
    	
    	if(manager.remoteModSize() > 0){
    		listModel.setTotal(manager.getRemoteList().getTotal());
    		List<Mod> list = manager.getRemoteList().getList();
    		
    		// The offset is the row count before appending: with 20 rows and a page of 10, the
    		// loader gets Range(20, 30) and later repaints rows 20 to 29.
    		int offset = listModel.getRowCount();
    		listModel.addAll(list);

    		AssetsLoader loader = new AssetsLoader();
    		loader.load(new Range<Integer>(offset, offset + list.size()), list);
    	}else if(clearList){
    		listModel.add(new Mod(RemoteModCellRenderer.EMPTY));
    	}
    	
    	Blocker.unblock(this, "remotemods");
    }

	@Override
	public void block(Object reason) {
		// The reason is ignored; blocking just disables the panel.
		setEnabled(false);
	}

	@Override
	public void unblock(Object reason) {
		setEnabled(true);
	}

}
