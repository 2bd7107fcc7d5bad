/*
 * A hashtable whose get returns its own entry first and falls back to the wrapped global table
 * only when none is found.
 */
package com.zenrivio.epo.utility;

import java.util.Hashtable;

public class LocalContext extends Hashtable {

  Hashtable context;

  public LocalContext(Hashtable globalContext) {
    this.context = globalContext;
  }

  public synchronized Object get(Object key) {
    Object value = super.get(key);

    if (value == null) {
      value = this.context.get(key);
    }

    return value;
  }
}
