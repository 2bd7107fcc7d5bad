package com.zenrivio.epo.core.condition;

import java.util.LinkedList;

/**
 * Abstract base class for all the primitive tokens in a Sexp
 * expression.
 */
public abstract class Sexp
{
	/**
	 * Returns the type text name for purpose of serializing to a sexp.
	 */
	public abstract String type();

    /**
     * Evaluates this sexp.
     */
    public abstract Sexp eval(EvalContext ctx) throws EvaluationException;

	/**
	 * Writes out this sexp to the supplied buffer (minimal formatting, 
	 * no newlines, etc).
	 */
	public abstract void write(StringBuffer buff);

	/**
	 * Returns the list of children of this item.
	 */
	public LinkedList children() { return EMPTY_LIST; }

	/**
	 * Returns the number of children.
	 */
	public int numChildren()
	{
		// Leaf types share one static empty list, so this is 0 for them. That list must never be
		// added to, or every leaf would gain those children.
		return children().size();
	}

	/**
	 * Returns the child at position X.  Child positions go from [0, numChildren()).
	 */
	public Sexp childAt(int index)
	{
		// Positions outside [0, numChildren()) throw IndexOutOfBoundsException.
		return (Sexp)children().get(index);
	}
	
	//=======
	// fields
	//=======
	private static final LinkedList EMPTY_LIST = new LinkedList();
}
