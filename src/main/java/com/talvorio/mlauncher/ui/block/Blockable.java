/*
 * Implemented by components that can be disabled and re-enabled for a given reason.
 */
package com.talvorio.mlauncher.ui.block;

public interface Blockable {
	void block(Object reason);

	void unblock(Object reason);
}
