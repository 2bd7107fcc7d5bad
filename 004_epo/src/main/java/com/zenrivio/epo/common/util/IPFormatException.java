package com.zenrivio.epo.common.util;

/**
 * Thrown when a text is not a dotted IPv4 address.
 */
public class IPFormatException extends Exception
{
    /**
     * @param message what was wrong with the address
     */
    public IPFormatException(String message)
    {
        super(message);
    }
}
