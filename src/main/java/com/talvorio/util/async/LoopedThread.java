package com.talvorio.util.async;

import com.talvorio.util.U;

/** A daemon thread that waits for work and runs iterateOnce() once per iterate() call. */
public abstract class LoopedThread extends Thread {
	private final Object lock = new Object();
	private boolean waiting, requested;

	public LoopedThread(String name) {
		super(name);
		setDaemon(true);
	}

	/** Starts the thread and returns once it waits for work. */
	public void startAndWait() {
		start();
		synchronized (lock) {
			try {
				while (!waiting) {
					lock.wait();
				}
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Asks the thread to run iterateOnce() and returns at once. */
	public void iterate() {
		synchronized (lock) {
			requested = true;
			lock.notifyAll();
		}
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (lock) {
				waiting = true;
				lock.notifyAll();
				try {
					while (!requested) {
						lock.wait();
					}
				} catch (final InterruptedException e) {
					return;
				}
				requested = false;
				waiting = false;
			}
			try {
				iterateOnce();
			} catch (final RuntimeException e) {
				U.log(getName(), "iteration failed", e);
			}
		}
	}

	protected abstract void iterateOnce();
}
