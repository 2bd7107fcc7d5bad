/*
 * Network coverage status codes with localized names; Network.calculateProperties sets one, and
 * asString indexes the getDisplayNames array with it, so COVERED, UNCOVERED and
 * MARKED_FOR_DEPLOYMENT must stay 0, 1, 2 in that array's order.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

public class NetworkStatus
{
  public static final int UNKNOWN = -1;
  public static final int COVERED = 0;
  public static final int UNCOVERED = 1;
  public static final int MARKED_FOR_DEPLOYMENT = 2;
  public static final int MIN = UNKNOWN;
  public static final int MAX = MARKED_FOR_DEPLOYMENT;

  public static final String[] getDisplayNames(String locale)
  {
    return new String[] { Resource.getString("jsputil_covered",locale),
        Resource.getString("jsputil_uncovered",locale),
        Resource.getString("jsputil_deploy_sensor",locale)};
  }// getDisplayNames()

  public static final String asString(int status, String locale)
  {
    if ((status >= COVERED) && (status <= MAX))
    {
      return getDisplayNames(locale)[status];
    }// if
    // UNKNOWN (-1) and any code outside 0 to MAX yield an empty string.
    return "";
  }// asString()
}
