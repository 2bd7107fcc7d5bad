package com.zenrivio.epo.webui.scheduler.schedule;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.quartz.SimpleTrigger;

/**
 * Quartz SimpleTrigger with a hashCode based on start time and job name.
 */
public class SchedulerSimpleTrigger extends SimpleTrigger {

	/**
	 * Overridden hashCode that uses HashCodeBuilder
	 *
	 * @see SimpleTrigger#hashCode()
	 */
	public int hashCode() {
		// The job name and start time feed this hash, and Schedule puts the hash into the trigger
		// name.
		return new HashCodeBuilder(5, 17)
						.appendSuper(super.hashCode())
						.append(getStartTime())
						.append(getFullJobName())
						.toHashCode();
	}
}
