package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.util.Progress;
import com.zenrivio.epo.notifications.util.ProgressListener;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for the destination verification actions: they send a test to the destination and
 * echo its steps to the browser, as testemail.do does.
 */

public class VerifyDestinationActionBase extends ActionValidatorBase
{

    /**
     * Always returns null.
     */
    public String validate( HttpServletRequest req )
        throws Exception
    {
        return null;
    }

    /**
     * Sends the test (sendTest), which writes the top of the progress page and its steps, then
     * ends the page; popup_bottom.jsp closes it.
     */
    public String execute( HttpServletRequest req, HttpServletResponse res )
        throws Exception
    {
        sendTest( res );
        addPopupBottom( new BufferedWriter( res.getWriter() ) );
        return "popup_bottom.jsp";
    }

    /**
     * Sends the test, its progress going to the listeners of setupProgressListeners. This base
     * class has no test to send: it writes only the top of the page.
     */
    protected void sendTest( HttpServletResponse res )
        throws Exception
    {
        setupProgressListeners( new TestSteps(), res );
    }

    /**
     * The steps of a test whose sender reports no progress itself: they go to the listeners that
     * setupProgressListeners adds.
     */
    protected static class TestSteps implements Progress
    {
        private final Vector m_listeners = new Vector();

        public void addProgressListener( ProgressListener listener )
        {
            m_listeners.add( listener );
        }

        public void removeProgressListener( ProgressListener listener )
        {
            m_listeners.remove( listener );
        }

        public void startStep( int step, int steps, String name )
        {
            for( Iterator it = m_listeners.iterator(); it.hasNext(); ) {
                ( (ProgressListener) it.next() ).startStep( step, steps, name );
            }
        }

        public void endStep( int step, String result )
        {
            for( Iterator it = m_listeners.iterator(); it.hasNext(); ) {
                ( (ProgressListener) it.next() ).endStep( step, 0, result );
            }
        }
    }
}
