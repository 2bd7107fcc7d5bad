package com.zenrivio.epo.core.condition;

/**
 * An S-expression containing a boolean.
 * 
 * The string rep for these is simply "t" for true and "f" for false.
 */
public class SexpBool extends Sexp
{
    public static final String TYPE = "bool";
    
    /**
     * These shared instances are what eval results return. 'and' and 'or' compare results with
     * them by value.
     */
    public static final SexpBool TRUE = new SexpBool(true);

    public static final SexpBool FALSE = new SexpBool(false);
    
    //=============
    // constructor
    //=============
	public SexpBool()
	{
	    m_value = false;
	}
	
    public SexpBool(boolean value)
	{
	    m_value = value;
	}
    
	//==================
	// public base class
	//==================
    public String type()
    {
        return TYPE;
    }
    
    /**
     * A literal evaluates to itself; no context lookup happens.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        return this;
    }
    
    /**
     * Equal when both are SexpBool with the same value, whatever the instance.
     */
    public boolean equals(Object o)
	{
		return ((o instanceof SexpBool) &&
			    (((SexpBool)o).getValue() == m_value));
	}

    /**
     * Serialized as "t" or "f".
     */
    public void write(StringBuffer buff)
    {
        if (m_value)
            buff.append("t");
        else
            buff.append("f");
    }
    
    //=================
    // property access
    //=================
    public boolean getValue()
    {
        return m_value;
    }
    
    public void setValue(boolean value)
    {
        m_value = value;
    }
    
    //========
	// fields
	//========
    private boolean m_value = false;
}
