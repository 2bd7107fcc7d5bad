package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.Action;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.SnowcapDatabaseObjectTestBase;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.server.ActionEnvironmentTestImpl;

/**
 * This test base is used by any Action implementation classes that wish to
 * be tested.
 */
public class ActionTestBase extends SnowcapDatabaseObjectTestBase {

    // --- Accessors ---------------------------------------------------------

    public ActionFactory getActionFactory() {
        // Returns null until setUp has run.
        return m_factory;
    }

    // --- Constructor -------------------------------------------------------

    public ActionTestBase( String strTestName ) {
        super( strTestName );
    }

    // --- Initialization ----------------------------------------------------
    
    public void setUp() throws Exception
    {
        // The superclass setup runs before the test environment and the factory are created, so
        // m_con is read only after it.
        super.setUp();
        
        // Apply fixture to test bed
        ActionEnvironment.setInstance(new ActionEnvironmentTestImpl());
        
        // initialize action factory
        m_factory = new ActionFactory(m_con);
    }

    // --- Action invocation -------------------------------------------------

    /**
     * This helper method creates a user-request context, attaches the
     * specified host, and invokes the given action against it.
     * 
     * @param host
     * @param actionUnderTest
     * @return ActionStatus
     * @throws Exception
     */
    protected ActionStatus invokeHostAction( Host host,
                                             Action actionUnderTest )
        throws Exception
    {
        // create the context, attach the host
        ActionContext context =
            EventFactory.createUserRequestEvent( m_con, null, null, null )
                        .createActionContext();
        // The user-request event is created with null values for all three of its extra arguments,
        // and only the host is attached to the context.
        context.setHost( host );

        // invoke the action
        return invokeAction( actionUnderTest, context );
    }

    /**
     * Invokes the action outside the test's connection: the test connection
     * is closed before the invocation and reopened afterwards.
     * 
     * @param action
     * @param context
     * @return ActionStatus
     * @throws Exception
     */
    protected ActionStatus invokeAction( Action action, ActionContext context )
        throws Exception
    {
        // The test connection is closed so that the invoker runs with no open test connection.
        // initConnection runs only when the invocation returns normally.
        cleanupConnection();
        ActionStatus status = ActionInvoker.invokeAction( action, context );
        initConnection();
        return status;
    }
    
    // --- Member variables --------------------------------------------------

    private ActionFactory m_factory;
}
