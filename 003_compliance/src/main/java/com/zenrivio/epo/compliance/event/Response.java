package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.action.Action;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.core.condition.EvaluationException;
import com.zenrivio.epo.core.condition.Sexp;
import com.zenrivio.epo.core.condition.SexpBool;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * An automatic response: when an event of its type arrives and its condition holds for that
 * event, each of its actions is run with a context made by the event. With an action invoker the
 * actions are queued and run by the invoker's threads; without one they run at once on the
 * calling thread.
 */
public class Response implements EventHandler
{
    private static final Logger m_log = Logger.getLogger(Response.class);

    /**
     * Told of an action of a response that failed.
     */
    public interface ActionErrorHandler
    {
        void handleError(Action action, ActionContext context, ActionInvocationException e);
    }

    /**
     * Writes the failure to the log.
     */
    public static class DefaultErrorHandler implements ActionErrorHandler
    {
        public void handleError(Action action, ActionContext context, ActionInvocationException e)
        {
            m_log.error("Action " + action + " of an automatic response failed (event "
                        + context.getEventId() + ").", e);
        }
    }

    /**
     * Creates a response that runs its actions on the calling thread and logs their failures.
     */
    public Response()
    {
        this(new DefaultErrorHandler(), null);
    }

    /**
     * Creates a response whose actions are queued on the given invoker, which reports their
     * failures to the given handler.
     *
     * @param errorHandler  told of the actions that fail
     * @param invoker       runs the actions; null runs them on the calling thread
     */
    public Response(ActionErrorHandler errorHandler, ActionInvoker invoker)
    {
        m_errorHandler = errorHandler;
        m_invoker = invoker;
        if (m_invoker != null)
        {
            m_invoker.setErrorHandler(errorHandler);
        }
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * @return the type of the events this response handles (see EventTypes); ANY handles all
     */
    public int getEventType()
    {
        return m_eventType;
    }

    public void setEventType(int eventType)
    {
        m_eventType = eventType;
    }

    /**
     * @return the condition an event must meet, or null when every event of the type does
     */
    public Sexp getCondition()
    {
        return m_condition;
    }

    public void setCondition(Sexp condition)
    {
        m_condition = condition;
    }

    public void addAction(Action action)
    {
        m_actions.add(action);
    }

    public Action getAction(int i)
    {
        return (Action)m_actions.get(i);
    }

    public int numActions()
    {
        return m_actions.size();
    }

    /**
     * Runs the actions when the event is of this response's type and meets its condition. A
     * condition that cannot be evaluated for the event counts as not met.
     */
    public void handleEvent(Event theEvent)
    {
        if (m_eventType != EventTypes.ANY && m_eventType != theEvent.type())
        {
            return;
        }

        if (m_condition != null)
        {
            try
            {
                Sexp result = m_condition.eval(new EventEvalContext(theEvent));
                if (!(result instanceof SexpBool) || !((SexpBool)result).getValue())
                {
                    return;
                }
            }
            catch (EvaluationException e)
            {
                m_log.warn("Condition of response " + m_name + " could not be evaluated: "
                           + e.getMessage());
                return;
            }
        }

        m_log.debug("Response " + m_name + " applies to an event of type " + theEvent.type());

        for (int i = 0; i < m_actions.size(); i++)
        {
            Action action = (Action)m_actions.get(i);
            ActionContext context = theEvent.createActionContext();

            if (m_invoker != null)
            {
                m_invoker.addToQueue(action, context);
            }
            else
            {
                try
                {
                    ActionInvoker.invokeAction(action, context);
                }
                catch (ActionInvocationException e)
                {
                    m_errorHandler.handleError(action, context, e);
                }
            }
        }
    }

    private String m_name = "";
    private int m_eventType = EventTypes.ANY;
    private Sexp m_condition = null;
    private ArrayList m_actions = new ArrayList();
    private ActionErrorHandler m_errorHandler;
    private ActionInvoker m_invoker;
}
