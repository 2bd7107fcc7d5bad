/*
 * Listener that records whether its callback ran; reset clears the flag for the next trigger.
 */
package com.zenrivio.epo.core.util.event;

class TestListener implements EventListener {
		private boolean m_triggered = false;
		
		public boolean getTriggered() {
			return m_triggered;
		}
		
		public void reset() {
			m_triggered = false;
		}

		public void eventTriggered() {
			m_triggered = true;
		}
	}
