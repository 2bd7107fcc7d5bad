package com.zenrivio.epo.notifications.ui;

/**Action class called to put up UI for adding a contact to the database.
 */
public class CreateContactAction extends CreateDestinationActionBase
{
    /**
     * Only sets the page; the base class clears "dbobean" and returns it.
     */
    public CreateContactAction(){m_returnPage="createcontact.jsp";}
}
