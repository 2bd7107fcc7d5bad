package com.zenrivio.epo.webui.server;

/**
 * Thrown when the server fails to initialize.
 */
public class ServerInitException extends Exception
{
    /**
     * Carries a message only; setLocalHost() throws it when the local host cannot be resolved.
     */
    public ServerInitException(String s)
    {
        super(s);
    }

    public ServerInitException(String s, Throwable t)
    {
        super(s, t);
    }

    public ServerInitException(Throwable t)
    {
        super(t);
    }
}
