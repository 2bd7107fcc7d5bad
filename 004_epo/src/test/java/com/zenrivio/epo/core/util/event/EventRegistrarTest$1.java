/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenrivio.epo.core.util.event;

class EventRegistrarTest$1 {
		
	}
