/*
 * Counts reasons per Blockable. A component is blocked when its first reason is added and
 * unblocked only when its last reason is removed. Reasons live in a weak map keyed by the
 * component and guarded by the map's own lock. Components that are not Blockable are simply
 * disabled or enabled, with no reasons tracked.
 */
package com.talvorio.mlauncher.ui.block;

import java.awt.Component;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Keeps a Blockable blocked while any reason for it holds. */
public class Blocker {
	private static final Map<Blockable, Set<Object>> REASONS = new WeakHashMap<Blockable, Set<Object>>();

	public static void block(Blockable blockable, Object reason) {
		synchronized (REASONS) {
			Set<Object> reasons = REASONS.get(blockable);
			if (reasons == null) {
				reasons = new HashSet<Object>();
				REASONS.put(blockable, reasons);
			}
			final boolean first = reasons.isEmpty();
			// For example, block(x, A) then block(x, B) calls x.block once; unblock(x, A) does
			// nothing, and unblock(x, B) then calls x.unblock. Adding the same reason twice has no
			// effect.
			if (reasons.add(reason) && first) {
				blockable.block(reason);
			}
		}
	}

	public static void unblock(Blockable blockable, Object reason) {
		synchronized (REASONS) {
			final Set<Object> reasons = REASONS.get(blockable);
			if (reasons != null && reasons.remove(reason) && reasons.isEmpty()) {
				// The emptied entry is dropped, so the map holds only components that are blocked.
				REASONS.remove(blockable);
				blockable.unblock(reason);
			}
		}
	}

	public static void blockComponents(Object reason, Component... components) {
		for (final Component c : components) {
			if (c instanceof Blockable) {
				block((Blockable) c, reason);
			} else {
				c.setEnabled(false);
			}
		}
	}

	public static void unblockComponents(Object reason, Component... components) {
		for (final Component c : components) {
			if (c instanceof Blockable) {
				unblock((Blockable) c, reason);
			} else {
				c.setEnabled(true);
			}
		}
	}
}
