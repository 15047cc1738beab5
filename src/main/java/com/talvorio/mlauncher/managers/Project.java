package com.talvorio.mlauncher.managers;

/**
 * The project the server list belongs to. Its presence switches the servers table to the project
 * layout, and its view type picks which parts of a row are shown.
 */
public class Project {
	// Field name matches the JSON key; values are lower-case ("all", "description", ...)
	private ServerViewType server_view;

	public ServerViewType getServerViewType() {
		return server_view != null ? server_view : ServerViewType.NONE;
	}

	public enum ServerViewType {
		NONE, ALL, DESCRIPTION, TITLE;
	}
}
