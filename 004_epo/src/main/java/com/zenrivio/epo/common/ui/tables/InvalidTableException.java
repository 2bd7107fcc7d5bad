/*
 * Checked exception thrown while building or rendering HTML tables when a row or cell has no
 * parent or cells, or a type is out of range.
 */
package com.zenrivio.epo.common.ui.tables;

/**
 * Class to represent exceptions for invalid tables.
 */

public class InvalidTableException extends Exception {
    public InvalidTableException() {
    }

    public InvalidTableException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause chained behind the table message.
     */
    public InvalidTableException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidTableException(Throwable cause) {
        super(cause);
    }
} //InvalidTableException
