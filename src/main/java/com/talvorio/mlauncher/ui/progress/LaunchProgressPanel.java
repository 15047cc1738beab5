/*
 * Download listener that shows a label and a progress bar for a launch, starting hidden, and
 * applies each progress report on the Swing event thread.
 */
package com.talvorio.mlauncher.ui.progress;

import com.talvorio.mlauncher.downloader.DownloadListener;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedLabel;
import com.talvorio.mlauncher.ui.swing.extended.ExtendedPanel;

import java.awt.BorderLayout;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** Shows the progress of a launch's downloads; hidden while nothing downloads. */
public class LaunchProgressPanel extends ExtendedPanel implements DownloadListener {
	private final JProgressBar bar = new JProgressBar();
	private final ExtendedLabel label = new ExtendedLabel();

	public LaunchProgressPanel() {
		super(new BorderLayout());
		add(label, BorderLayout.WEST);
		add(bar, BorderLayout.CENTER);
		setVisible(false);
	}

	@Override
	public void onDownloadProgress(final int done, final int total) {
		// Posted to the event thread because Swing components are changed there, so this call
		// returns before the update is applied.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bar.setMaximum(total);
				bar.setValue(done);
				label.setText(Localizable.get("progress.downloading", done, total));
				// Visible only while downloads remain: 3 of 10 shows the panel, and 10 of 10 hides
				// it.
				setVisible(done < total);
			}
		});
	}
}
