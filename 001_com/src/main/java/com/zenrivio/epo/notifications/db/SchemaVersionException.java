/*
 * Checked exception raised when the stored schema version differs from the expected one or cannot
 * be read; constructors pass message and cause to Exception.
 */
package com.zenrivio.epo.notifications.db;

/**
 * Exception class for database schema version mismatch exceptions.
 * 
 */
public class SchemaVersionException extends Exception {

    public SchemaVersionException(String message) {
        super(message);
    }

    public SchemaVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SchemaVersionException(Throwable cause) {
        super(cause);
    }

}
