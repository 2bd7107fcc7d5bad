package com.zenrivio.epo.notifications.ui;

/**Action class called to put up UI for adding an SNMP server to the database.
 */
public class CreateSnmpServerAction extends CreateDestinationActionBase
{
    /**
     * Only sets the page; the base class clears "dbobean" and returns it.
     */
    public CreateSnmpServerAction(){m_returnPage="createsnmpserver.jsp";}
}
