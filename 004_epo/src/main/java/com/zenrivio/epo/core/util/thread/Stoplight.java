/*
 * Gates a group of threads: each blocks in waitToStart until okToStart sets the start flag and
 * wakes every waiter, then polls shouldStop to know when to quit.
 */
package com.zenrivio.epo.core.util.thread;

public final class Stoplight {
	public final void waitToStart() {
		try {
			synchronized (this) {
				// The loop rechecks the flag, so a spurious wakeup keeps waiting.
				while (!m_shouldStart) {
					wait();
				}
			}
		} catch (InterruptedException ee) {
			// give up waiting when interrupted
		}
	}

	public final boolean shouldStop() {
		return m_shouldStop;
	}

	public final synchronized void okToStart() {
		m_shouldStart = true;
		notifyAll();
	}

	public final void requestStop() {
		m_shouldStop = true;
	}

	public final void resetFlags() {
		m_shouldStart = false;
		m_shouldStop = false;
	}

	private boolean m_shouldStart = false;
	private boolean m_shouldStop = false;
}
