package com.zenrivio.epo.webui.scheduler.schedule;

/**
 * Schedule that sets the startTime to null so that the Trigger's startTime will be set to "now" by
 * Once. 
 */
public class Immediate extends Once {
	
	public Immediate() {
		// A null start time makes Once use the current time when its triggers are built.
		setStartTime(null);
	}
}
