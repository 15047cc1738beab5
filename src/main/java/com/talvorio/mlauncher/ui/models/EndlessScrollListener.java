package com.talvorio.mlauncher.ui.models;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to the viewport of a table of {@link RemoteModsTableModel}. When the last visible row is
 * within threshold rows of the end, asks for the next page, once per page, while the rows are fewer
 * than the model's total.
 */
public class EndlessScrollListener implements ChangeListener {
	public interface OnLoadMoreListener {
		void onLoadMore(int page);
	}

	private final int threshold;
	private final JTable table;
	private final OnLoadMoreListener listener;

	private int page;
	// Row count when the current page was asked; the next page waits until rows grow past it.
	private int askedAtRows = -1;

	public EndlessScrollListener(int threshold, JTable table, OnLoadMoreListener listener) {
		this.threshold = threshold;
		this.table = table;
		this.listener = listener;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		final int rows = table.getRowCount();
		final int total = ((RemoteModsTableModel) table.getModel()).getTotal();
		final Rectangle view = ((JViewport) e.getSource()).getViewRect();
		int last = table.rowAtPoint(new Point(view.x, view.y + view.height - 1));
		if (last < 0) {
			last = rows - 1;
		}

		final int next;
		synchronized (this) {
			if (rows == 0 || rows >= total || rows <= askedAtRows || rows - 1 - last > threshold) {
				return;
			}
			askedAtRows = rows;
			next = ++page;
		}
		// Asked outside the lock: clear() is called from the refreshing thread.
		listener.onLoadMore(next);
	}

	public synchronized void clear() {
		page = 0;
		askedAtRows = -1;
	}
}
