/*
 * Checked failure thrown by an action's invoke. The invoker writes its message and stack trace
 * into the action's status before rethrowing it.
 */
package com.zenrivio.epo.compliance.action;

public class ActionInvocationException extends Exception
{
    public ActionInvocationException()
    {
        super();
    }

    public ActionInvocationException(String s)
    {
        super(s);
    }

    public ActionInvocationException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    public ActionInvocationException(Throwable cause)
    {
        super(cause);
    }
}
