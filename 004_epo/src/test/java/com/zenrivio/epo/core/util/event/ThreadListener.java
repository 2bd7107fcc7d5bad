/*
 * Thread that repeatedly waits on a dispatcher's monitor and records each wake-up, letting tests
 * see notify and notifyAll from triggerEvent. shutdown sets the stop flag and interrupts the wait
 * so the loop exits.
 */
package com.zenrivio.epo.core.util.event;

class ThreadListener extends Thread {
		private EventDispatcher m_ed = null;
		private boolean m_triggered = false;
		private boolean m_shutdown = false;
		
		public boolean getTriggered() {
			return m_triggered;
		}
		
		public void reset() {
			m_triggered = false;
		}

		public void shutdown() {
			m_shutdown = true;
			interrupt();
		}
		
		public ThreadListener(EventDispatcher ed) {
			m_ed = ed;
		}
		
		public void run() {
			while (!m_shutdown) {
				synchronized (m_ed) {
					try {
						m_ed.wait();
						m_triggered = true;
					} catch (InterruptedException e) {
						
					}
				}
			}
		}
	}
