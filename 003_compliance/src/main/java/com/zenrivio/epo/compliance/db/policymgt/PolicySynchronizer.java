/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrivio.epo.compliance.db.policymgt;

public class PolicySynchronizer
{
}
