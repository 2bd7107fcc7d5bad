package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

/**
 * NAD types
 */
public class NadTypes
{
  public static final int NAD_UNKNOWN = 0;
  public static final int NAD_SWITCH = 1;
  public static final int NAD_ROUTER = 2;
  public static final int NAD_VPN = 3;

  /**
   * Types run contiguously from NAD_MIN to NAD_MAX. getDisplayNames indexes by type value, so a
   * new type must take the next number and become NAD_MAX.
   */
  public static final int NAD_MIN = NAD_UNKNOWN;
  public static final int NAD_MAX = NAD_VPN;

  /**
   * @return the localized name for this type of NAD
   */
  public static final String asString(int type, String locale)
  {
    switch (type)
    {
      case NAD_SWITCH:
        return Resource.getString("nadtypes_switch",locale);
      case NAD_ROUTER:
        return Resource.getString("nadtypes_router",locale);
      case NAD_VPN:
        return Resource.getString("nadtypes_vpn",locale);
    }
    return Resource.getString("nadtypes_unknown",locale);
  }

  /**
   * @return a string array of localized names for each NAD type
   */
  public static final String[] getDisplayNames(String locale)
  {
    // Holds NAD_MAX + 1 = 4 names, so arr[type] is the name of that type and arr[0] is the unknown
    // name.
    String[] arr = new String[NAD_MAX + 1];
    for (int i = NAD_MIN; i <= NAD_MAX; i++)
      arr[i] = asString(i,locale);

    return arr;
  } // getDisplayNames()


  /**------------------------------------------------------------
   * @return the integer NAD_TYPE value for the string name
   */
  public static final int asEnum(String name)
  {
    return asEnum(name, null);
  }
  /**
   * @return the integer NAD_TYPE value for the string name
   */
  public static final int asEnum(String name, String locale)
  {
    // Compares against the localized names, ignoring case. A null or unmatched name falls through
    // to NAD_UNKNOWN.
    if (Resource.getString("nadtypes_switch",locale).equalsIgnoreCase(name))
      return NAD_SWITCH;

    if (Resource.getString("nadtypes_router",locale).equalsIgnoreCase(name))
      return NAD_ROUTER;

    if (Resource.getString("nadtypes_vpn",locale).equalsIgnoreCase(name))
      return NAD_VPN;

    return NAD_UNKNOWN;
  } // asEnum()
}
