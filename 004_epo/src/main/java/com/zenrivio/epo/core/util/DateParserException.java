package com.zenrivio.epo.core.util;

/**
 * Thrown by DateParser when a text is not an ISO-8601 date and time.
 */
public class DateParserException extends Exception
{
    /**
     * @param message what could not be parsed
     */
    public DateParserException(String message)
    {
        super(message);
    }
}
