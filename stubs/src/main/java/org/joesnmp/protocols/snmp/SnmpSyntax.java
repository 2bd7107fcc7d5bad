// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

/**
 * Stand-in for the SNMP library's SnmpSyntax, handing on to SNMP4J: the type of every SNMP
 * value (SnmpInt32, SnmpOctetString, SnmpIPAddress, SnmpObjectId, SnmpNull) and of the PDUs.
 * SnmpVarBind turns the values into SNMP4J variables and back.
 */
public interface SnmpSyntax
{
}
