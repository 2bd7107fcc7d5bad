/*
 * Checked exception carrying a schema-version mismatch or SQL error message, optionally with an
 * underlying cause.
 */
package com.zenrivio.epo.webui.db;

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
