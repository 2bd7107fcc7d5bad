package com.zenrivio.epo.core.condition;

/**
 * An S-expression containing a string.
 * 
 * The string rep for these is the value in double quotes. The value is written as it is held:
 * whoever builds one for writing escapes backslashes, double quotes and parentheses in it with a
 * backslash, and SexpSerializer takes those escapes away again when reading.
 */
public class SexpString extends Sexp
{
    public static final String TYPE = "string";

    //=============
    // constructor
    //=============
    public SexpString(String value)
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
     * Equal to another SexpString holding the same text, letter case not significant, as the
     * string comparisons of the database are.
     */
    public boolean equals(Object o)
    {
        return ((o instanceof SexpString) &&
                ((SexpString)o).getValue().equalsIgnoreCase(m_value));
    }

    public int hashCode()
    {
        return m_value.toLowerCase().hashCode();
    }

    /**
     * Written as "value".
     */
    public void write(StringBuffer buff)
    {
        buff.append('"').append(m_value).append('"');
    }

    public String toString()
    {
        return m_value;
    }

    //=================
    // property access
    //=================
    public String getValue()
    {
        return m_value;
    }

    //========
    // fields
    //========
    private String m_value;
}
