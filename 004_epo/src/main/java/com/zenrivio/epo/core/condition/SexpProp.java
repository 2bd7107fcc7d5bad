package com.zenrivio.epo.core.condition;

/**
 * An S-expression naming a property of the thing a condition is evaluated on, such as a column of
 * an event. It evaluates to the property's value from the EvalContext.
 * 
 * The string rep for these is the bare property name.
 */
public class SexpProp extends Sexp
{
    public static final String TYPE = "prop";

    //=============
    // constructor
    //=============
    public SexpProp(String propName)
    {
        m_propName = propName;
    }

    //==================
    // public base class
    //==================
    public String type()
    {
        return TYPE;
    }

    /**
     * Gives the context's value of the property, which may be null.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        return ctx.getPropertyValue(m_propName);
    }

    public void write(StringBuffer buff)
    {
        buff.append(m_propName);
    }

    //=================
    // property access
    //=================
    public String getPropName()
    {
        return m_propName;
    }

    //========
    // fields
    //========
    private String m_propName;
}
