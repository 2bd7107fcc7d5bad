package com.zenrivio.epo.notifications.ui.util.tests;

import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ui.util.NotificationLogPropDisplay;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * How the notification details show a rule's product families and event categories: a rule of
 * any family (none configured) shows "any product family" whatever its categories, and a list
 * shows one name a line.
 */
public class NotificationLogPropDisplayTest extends TestCase
{
    public NotificationLogPropDisplayTest(String name)
    {
        super(name);
    }

    public void testConfiguredFamiliesAndCategories() throws Exception
    {
        NotificationLog log = new NotificationLog();
        log.setConfiguredProductFamilies(new Vector());
        log.setConfiguredEventCategories(new Vector(Arrays.asList(new String[] { "VIRUS_DETECTED_CLEANED", "UPDATE_FAILED" })));
        NotificationLogPropDisplay display = new NotificationLogPropDisplay("en");
        display.setDbo(log);

        assertEquals("Any product family", display.getFullProperty(NotificationLog.COL_CONFIGURED_PRODUCT_FAMILY));
        assertEquals("Virus detected and cleaned<br>Update failed", display.getFullProperty(NotificationLog.COL_CONFIGURED_EVENT_CATEGORY));

        log.setConfiguredEventCategories(new Vector());
        assertEquals("Any event category", display.getFullProperty(NotificationLog.COL_CONFIGURED_EVENT_CATEGORY));
    }
}
