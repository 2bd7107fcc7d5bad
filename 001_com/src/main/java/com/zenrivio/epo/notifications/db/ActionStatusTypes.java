/*
 * Integer status codes for an action: -1 in progress, 0 success, 1 failed.
 */
package com.zenrivio.epo.notifications.db;

public class ActionStatusTypes
{
   public static final int ACTION_IN_PROGRESS = -1;
   public static final int ACTION_SUCCESS     = 0;
   public static final int ACTION_FAILED      = 1;
}
