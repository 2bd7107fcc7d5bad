package com.zenrivio.epo.core.util;

/**
 * Thrown when a configuration or resource value that must be present is missing.
 */
public class ResourceException extends Exception
{
    /**
     * @param message the localized description of what is missing
     */
    public ResourceException(String message)
    {
        super(message);
    }
}
