/*
 * Integer protocol type codes 1 to 3; MIN_PROTO_TYPE and MAX_PROTO_TYPE bound the valid range.
 */
package com.zenrivio.epo.compliance.db;

public class Protocols
{
  public static final int IPv4 = 1;
  public static final int IPv6 = 2;
  public static final int IPX = 3;

  public static final int MIN_PROTO_TYPE = IPv4;
  public static final int MAX_PROTO_TYPE = IPX;
}
