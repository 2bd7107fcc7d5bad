package com.zenrivio.epo.core.condition;

/**
 * An S-expression containing a long integer.
 * 
 * The string rep for these is simply the integer value.
 */
public class SexpLong extends Sexp
{
    public static final String TYPE = "long";
    
    //=============
    // constructor
    //=============
	public SexpLong()
	{
	    m_value = 0;
	}
	
    public SexpLong(long value)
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
	 * Equal only to another SexpLong holding the same value.
	 */
	public boolean equals(Object o)
	{
		return ((o instanceof SexpLong) &&
			    (((SexpLong)o).getValue() == m_value));
	}

    /**
     * A literal evaluates to itself; no context lookup happens.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        return this;
    }
    
    /**
     * Written as a plain decimal, such as -42.
     */
    public void write(StringBuffer buff)
    {
        buff.append(m_value);
    }
    
    //=================
    // property access
    //=================
    public long getValue()
    {
        return m_value;
    }
    
    public void setValue(long value)
    {
        m_value = value;
    }
    
    //========
	// fields
	//========
    private long    m_value = 0;
}
