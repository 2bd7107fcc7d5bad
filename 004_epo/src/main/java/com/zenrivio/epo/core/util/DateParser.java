package com.zenrivio.epo.core.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Parses ISO-8601 date and time texts with an offset, such as
 * <code>2003-03-13T10:35:20.000-08:00</code>, the form that sensors and test data use.
 */
public class DateParser
{
    /**
     * Converts an ISO-8601 text to a Date.
     *
     * @param text date, time and offset, e.g. 2003-03-13T10:35:20.000-08:00 or 2003-03-13T18:35:20Z
     * @return the point in time the text names
     * @throws DateParserException if the text is null or not in that form
     */
    public Date convert(String text) throws DateParserException
    {
        if (text == null)
        {
            throw new DateParserException("No date to parse");
        }
        try
        {
            return Date.from(OffsetDateTime.parse(text.trim()).toInstant());
        }
        catch (DateTimeParseException e)
        {
            throw new DateParserException("Not an ISO-8601 date: " + text);
        }
    }
}
