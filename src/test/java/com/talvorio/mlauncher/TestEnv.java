/*
 * Starts the launcher once for the whole test JVM and gives the tests helpers for running code on
 * the Swing event thread, polling for a condition, searching component trees and closing alert
 * dialogs. launcher has to run before workDir, because home is set only on the first start. The
 * repository URL travels through the system property mlauncher.repo, which useRepository can point
 * at a second repository started by startRepository.
 */
package com.talvorio.mlauncher;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The launcher as the program starts it, once for all tests: a temporary user home, the stand-in
 * repository on a free port, and MLauncher.main.
 */
public final class TestEnv {
	/**
	 * Temporary user home; it stays null until launcher has started the program.
	 */
	private static File home;

	private TestEnv() {
	}

	/**
	 * synchronized, so two callers cannot both see no instance and start the program twice; later
	 * calls skip the set-up whenever getInstance is already non-null.
	 */
	public static synchronized MLauncher launcher() throws Exception {
		if (MLauncher.getInstance() == null) {
			home = Files.createTempDirectory("mlauncher-home").toFile();
			// user.home and the repository property are set before main runs, so the program
			// starts with the temporary home and the local repository.
			System.setProperty("user.home", home.getPath());
			useRepository(startRepository());
			MLauncher.main(new String[0]);
		}
		return MLauncher.getInstance();
	}

	public static File workDir() {
		return new File(home, ".minecraft");
	}

	public static void useRepository(int port) {
		System.setProperty("mlauncher.repo", "http://localhost:" + port + "/");
	}

	/** Starts the stand-in repository with the given extra arguments; returns its port. */
	public static int startRepository(String... extra) throws Exception {
		final int port;
		// Port 0 lets the system choose a free port; the socket is closed at once so that the
		// child process can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final List<String> command = new ArrayList<String>(List.of(
		        new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/repo/RepoServer.java",
		        String.valueOf(port), "stubs/repo/data"));
		command.addAll(List.of(extra));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Destroys the child server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Blocks on the child's merged output until a line starts with "Repository at"; if the
		// process ends first, readLine gives null and the assertion below fails.
		while ((line = reader.readLine()) != null && !line.startsWith("Repository at")) {
			// wait until it listens
		}
		assertTrue(line != null, "the stand-in repository did not start");
		// Keeps reading the rest of the output so the child never stalls on a full pipe; as a
		// daemon, this thread does not keep the JVM alive.
		final Thread drain = new Thread(() -> reader.lines().forEach(l -> { }));
		drain.setDaemon(true);
		drain.start();
		return port;
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		// One-element arrays carry the result and the exception out of the lambda, because
		// captured locals must be effectively final.
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (final Exception e) {
				error[0] = e;
			}
		});
		// Any Exception from the task is rethrown here unchanged; an Error such as a failed
		// assertion is not caught, and invokeAndWait passes it on wrapped in an
		// InvocationTargetException.
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		final T value = (T) result[0];
		return value;
	}

	public static void onEdt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		// Each check runs on the event thread, with 50 ms between checks; it fails only once more
		// than 20000 ms have passed and a check has still come back false.
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		final List<T> found = new ArrayList<T>();
		// Depth-first over the children (root itself is not tested); a match that is also a
		// container is searched further, so parents come before their nested matches.
		for (final Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (final AbstractButton b : find(root, AbstractButton.class)) {
			// Returns the first match in find's depth-first order; a button with null text never
			// matches.
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Waits for an error alert, closes it and returns its message. */
	public static String closeAlert() throws Exception {
		final String[] message = new String[1];
		waitFor("an alert", () -> {
			for (final Window w : Window.getWindows()) {
				// The first showing JDialog counts as the alert; its message is read and the
				// dialog disposed within the same check, so the next alert wait does not see it
				// again; get(0) throws if the dialog holds no JOptionPane.
				if (w instanceof JDialog && w.isShowing()) {
					message[0] = String.valueOf(find(w, JOptionPane.class).get(0).getMessage());
					w.dispose();
					return true;
				}
			}
			return false;
		});
		return message[0];
	}
}
