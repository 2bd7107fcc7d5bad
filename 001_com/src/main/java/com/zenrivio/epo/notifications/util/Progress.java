package com.zenrivio.epo.notifications.util;

/**
 * This interface is used to create objects that can have progress
 * listeners added and removed.
 *
 *
 */
public interface Progress
{
    /**
     * Adds a listener to this object.
     *
     * @param listener listener for progress
     *
     */
    public void
    addProgressListener(ProgressListener listener);

    /**
     * Removes a listener from this object.
     *
     * @param listener listener for progress
     *
     */
    public void
    removeProgressListener(ProgressListener listener);
}
