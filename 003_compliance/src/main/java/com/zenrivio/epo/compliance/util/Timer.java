package com.zenrivio.epo.compliance.util;

/**
 * Simple timer implemented in methods 'start()', 'elapsed()', and
 * 'reset()'.
 */
public class Timer
{
	/**
	 * Stays 0 until start(), so elapsed() or reset() before start() returns milliseconds since the
	 * epoch, not a duration.
	 */
	private long m_startTime;

	/**
	 * Constructor.
	 */
	public Timer() {
		m_startTime = 0;
	}

	/**
	 * Record the time at which this method was called.
	 */
	public final void start() {
		m_startTime = System.currentTimeMillis();
	}

	/**
	 * Return the number of milliseconds since 'start()' was called.
	 * @return elapsed milliseconds
	 */
	public final long elapsed() {
		// Wall-clock time: a change to the system clock can make the result jump or go negative.
		long now = System.currentTimeMillis();
		return (now - m_startTime);
	}

	/**
	 * Return the number of milliseconds since the last call to 'start()' or
	 * 'reset()', and restart the timer.
	 * @return elapsed milliseconds
	 */
	public final long reset() {
		long now = System.currentTimeMillis();
		long elapsed = (now - m_startTime);
		m_startTime = now;
		return elapsed;
	}
}
