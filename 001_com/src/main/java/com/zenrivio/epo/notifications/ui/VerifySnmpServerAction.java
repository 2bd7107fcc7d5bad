package com.zenrivio.epo.notifications.ui;

/**
 * This action is used when testing an SNMP connection.
 */
public class VerifySnmpServerAction extends VerifyDestinationActionBase
{
}
