package com.zenrivio.epo.notifications.util;

/**
 * This interface is used to inform objects interested in tracking 
 * the progress of some operation that a step has ended or started.
 * <BR><BR>
 * The language of the listener is also exposed by the interface,
 * although codes are expected to ignore this value. It is merely
 * proivded in case the progress listener wants to assemble any
 * assoicated messages into the appropriate language. 
 *
 *
 */
public interface ProgressListener {
    /**
     * Invoked when a step is starting.
     *
     * @param cur Current step that is being executed. 
     * @param max Maximum number of steps. 
     * @param stepName Name of the step passed in the current
     *                 language.  If language is null, then this
     *                 text should be in the same language as the
     *                 codebase you are executing (for instance,
     *                 English is likely).
     */
    public void
    startStep(int cur, int max, String stepName);

    /**
     * Invoked when a step is completing. 
     *
     * @param cur Current step that is being executed.
     * @param max Maximum number of steps.
     * @param stepName Name of the step passed in the current 
     *                 language.  If language is null, then this
     *                 text should be in the same language as the
     *                 codebase you are executing (for instance,
     *                 English is likely).
     */
    public void
    endStep(int cur, int max, String stepName);

    /**
     * Returns the language for the progress listener, as a 2 letter
     * country code.
     *
     * @return language as a 2 letter country code (like en for English).
     */
    public String
    getLanguage();
}
