/*
 * Gives JUnit 3 subclasses m_request and m_response fields, which setUp fills with new mocks
 * before every test and tearDown sets to null afterwards.
 */
package com.zenrivio.epo.notifications.ui.unittests;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.common.ui.util.MockResponse;

import junit.framework.TestCase;

/**
 * Base class for UI-related unit tests;
 * provides a fresh MockRequest/MockResponse for each test.
 */

public class UiTestBase extends TestCase
{
    public UiTestBase( String argStrTestName )
    {
        super( argStrTestName );
    }

    /**
     * Calls super.setUp() first, then creates the mocks.
     */
    public void setUp() throws Exception
    {
        super.setUp();
        initData();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
        clearData();
    }

    private void initData()
    {
        m_request = new MockRequest();
        m_response = new MockResponse();
    }

    private void clearData()
    {
        m_request = null;
        m_response = null;
    }

    /**
     * Package-private, so only test classes in this package can use these fields directly.
     */
    MockRequest m_request = null;
    MockResponse m_response = null;
}
