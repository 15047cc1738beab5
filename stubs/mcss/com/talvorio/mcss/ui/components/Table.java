// Stand-in for Table of the maker's Swing CSS library com.talvorio.mcss.
package com.talvorio.mcss.ui.components;

import javax.swing.JTable;

public class Table extends JTable {
	public Table() {
		super();
	}
}
