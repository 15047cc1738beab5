package com.talvorio.mlauncher.ui.alert;

import com.talvorio.util.U;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Alert {
	/** Logs the message and shows it in an error dialog, posted to the event thread. */
	public static void showError(final String title, final String message) {
		U.log("[Alert]", title + ":", message);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
