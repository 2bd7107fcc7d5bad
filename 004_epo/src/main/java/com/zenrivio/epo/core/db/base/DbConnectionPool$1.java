/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenrivio.epo.core.db.base;

class DbConnectionPool$1
{
}
