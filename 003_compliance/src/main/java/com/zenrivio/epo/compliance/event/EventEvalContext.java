/*
 * Exposes an event's parameterized properties to condition evaluation as s-expressions, and
 * reports the event's own timestamp as the current time.
 */
package com.zenrivio.epo.compliance.event;

import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.core.condition.EvalContext;
import com.zenrivio.epo.core.condition.EvaluationException;
import com.zenrivio.epo.core.condition.Sexp;
import com.zenrivio.epo.core.condition.SexpLong;
import com.zenrivio.epo.core.condition.SexpString;

import java.sql.Timestamp;

public class EventEvalContext implements EvalContext
{
    /**
     * Create a new event eval context.
     */
    public EventEvalContext(Event event)
    {
        m_event = event;
    }

    /**
     * Return s-expression for named property, could be long, string.
     */
    public Sexp getPropertyValue(String prop)
        throws EvaluationException
    {
        try
        {
            // An unknown name, failing in either lookup, becomes an EvaluationException that names
            // the property.
            int index = m_event.getParamPropertyIndex(prop);
            Object val = m_event.getParamProperty(index);

            if (val != null)
            {
                // A Timestamp becomes its millisecond value and an Integer becomes a long, so
                // Integer 42 gives SexpLong 42. Any other type, Long included, becomes its
                // toString text.
                if (val instanceof Timestamp)
                {
                    return new SexpLong(((Timestamp)val).getTime());
                }
                else if (val instanceof Integer)
                {
                    return new SexpLong(((Integer)val).intValue());
                }
                else
                {
                    return new SexpString(val.toString());
                }
            }
        }
        catch (ParamPropertyException ex)
        {
            throw new EvaluationException(
                "Invalid event property name:" + prop );
        }

        // A null property value yields an empty string rather than an error.
        return new SexpString("");
    }

    /**
     * Return the event's timestamp as the current time.
     */
    public long now()
    {
        // Because the event's time is used, evaluating the same event again gives the same result
        // no matter when it runs.
        return m_event.timestamp();
    }
    
    ////////////////////////////////////////////////////////////////////

    private Event m_event = null;
}
