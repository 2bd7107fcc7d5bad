/*
 * Base for operator nodes that hold an ordered list of child expressions. Subclasses check the
 * size of m_children and evaluate operands by position through evalChild. write serializes the
 * node as type and children in parentheses, so a contains node with children a and b becomes "(
 * contains a b )".
 */
package com.zenrivio.epo.core.condition;

import java.util.LinkedList;

/**
 * This class represents a list of other S-exps.
 */
public abstract class SexpList extends Sexp
{
    public void write(StringBuffer buff)
    {
        buff.append("( ").append(type()).append(" ");
        
        for (int ii = 0; ii < m_children.size(); ++ii)
        {
            childAt(ii).write(buff);
            buff.append(" ");
        }
        
        buff.append(")");
    }
    
    /**
     * Returns the live list, so changes made through it alter this node.
     */
    public LinkedList children()
    {
        return m_children;
    }
    
    public final void addChild(Sexp child)
    {
        m_children.add(child);
    }
    
    /**
     * Prepends the child, which shifts every existing child's position up by one.
     */
    public final void addFirstChild(Sexp child)
    {
        m_children.addFirst(child);
    }
    
    public final void clearChildren()
    {
        m_children.clear();
    }
    
    public final void removeChild(int pos)
    {
        m_children.remove(pos);
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException. The result is whatever the child's
     * eval returns.
     */
    public final Sexp evalChild(int pos, EvalContext ctx) throws EvaluationException
    {
        return ((Sexp)m_children.get(pos)).eval(ctx);
    }

    
    //========
	// fields
	//========
    protected LinkedList    m_children = new LinkedList();
}
