package com.zenrivio.epo.common.util;

/**
 * IPv4 address helpers.
 */
public class IPUtil
{
    /**
     * Converts a dotted IPv4 address to the int the database keeps in its address number columns:
     * the four octets, first octet highest, offset by 2^31 so that comparing the signed ints
     * follows the order of the addresses. "0.0.0.0" gives Integer.MIN_VALUE, "128.0.0.0" gives 0
     * and "255.255.255.255" gives Integer.MAX_VALUE.
     *
     * @param dottedIp an address such as 10.0.0.1
     * @return the address as an int
     * @throws IPFormatException if the text is not four numbers from 0 to 255 separated by dots
     */
    public static int convert(String dottedIp) throws IPFormatException
    {
        if (dottedIp == null)
        {
            throw new IPFormatException("No IP address");
        }
        String[] octets = dottedIp.trim().split("\\.", -1);
        if (octets.length != 4)
        {
            throw new IPFormatException("Not an IP address: " + dottedIp);
        }
        int result = 0;
        for (int ii = 0; ii < 4; ++ii)
        {
            int octet;
            try
            {
                octet = Integer.parseInt(octets[ii]);
            }
            catch (NumberFormatException e)
            {
                throw new IPFormatException("Not an IP address: " + dottedIp);
            }
            if (octet < 0 || octet > 255)
            {
                throw new IPFormatException("Not an IP address: " + dottedIp);
            }
            result = (result << 8) | octet;
        }
        return result ^ Integer.MIN_VALUE;
    }
}
