package com.zenrivio.epo.notifications.ui;

/**
 * Inherits validate and execute unchanged, so both return null.
 */
public class VerifyContactAction extends VerifyDestinationActionBase
{
}
