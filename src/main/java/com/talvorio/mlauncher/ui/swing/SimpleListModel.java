/*
 * List model over an ArrayList that fires the matching interval event after each change, so
 * attached views learn which index range changed.
 */
package com.talvorio.mlauncher.ui.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class SimpleListModel<T> extends AbstractListModel<T> {
	private final List<T> items = new ArrayList<T>();

	public void add(T item) {
		items.add(item);
		// The new item sits at the last index, so the interval is that one index.
		fireIntervalAdded(this, items.size() - 1, items.size() - 1);
	}

	public void addAll(Collection<? extends T> c) {
		if (c.isEmpty()) {
			return;
		}
		final int first = items.size();
		items.addAll(c);
		// For example, 3 items plus 2 added fire the interval 3 to 4, and an empty collection
		// fires nothing.
		fireIntervalAdded(this, first, items.size() - 1);
	}

	public boolean remove(T item) {
		// Removes only the first item equal to the argument, and later duplicates stay.
		final int index = items.indexOf(item);
		if (index < 0) {
			return false;
		}
		items.remove(index);
		fireIntervalRemoved(this, index, index);
		return true;
	}

	public void clear() {
		// The size is read before clearing so the event spans 0 to size-1, and an empty model
		// fires nothing.
		final int size = items.size();
		if (size > 0) {
			items.clear();
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	public boolean contains(T item) {
		return items.contains(item);
	}

	public T elementAt(int index) {
		return items.get(index);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public T getElementAt(int index) {
		return items.get(index);
	}
}
