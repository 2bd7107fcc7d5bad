package com.zenrivio.epo.compliance.rsd;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.message.HostDetectedMessage;

/**
 * Told of the errors MessageProcessor meets while it stores a sensor's message. Processing goes
 * on after an error where it can, so one message may cause several calls.
 */
public interface ErrorHandler
{
    /**
     * The sensor or the subnet of the message could not be stored; its machines were skipped.
     */
    public void onSensorInsertError(HostDetectedMessage packet, Exception ex);

    /**
     * One machine of the message could not be stored.
     */
    public void onHostInsertError(Host host, Exception ex);

    /**
     * Any other error, such as a database that cannot be reached.
     */
    public void onError(Exception ex);
}
