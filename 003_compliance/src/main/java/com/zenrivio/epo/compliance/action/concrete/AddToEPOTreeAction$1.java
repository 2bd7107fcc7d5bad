/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenrivio.epo.compliance.action.concrete;

class AddToEPOTreeAction$1
{

}
