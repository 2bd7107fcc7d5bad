package com.zenrivio.epo.compliance.db;

/**
 * Exception thrown when the database schema version cannot be verified.
 */
public class SchemaVersionException extends Exception
{
    /**
     * SchemaVersion uses this constructor with a localized message.
     */
    public SchemaVersionException(String message)
    {
        super(message);
    }

    public SchemaVersionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SchemaVersionException(Throwable cause)
    {
        super(cause);
    }
}
