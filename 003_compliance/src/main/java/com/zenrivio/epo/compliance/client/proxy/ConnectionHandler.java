/*
 * Copies bytes one way, from an input socket to an output socket, and flushes after each read so
 * data reaches the peer without waiting for the buffer to fill. When the input ends or any
 * exception is thrown, both sockets are closed. This also breaks the stream of a handler running
 * the reverse direction on the same pair.
 */
package com.zenrivio.epo.compliance.client.proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * <p>
 * Copies all data read from one socket to another, closing both
 * sockets when the input ends.
 */
public class ConnectionHandler implements Runnable 
{
    public ConnectionHandler(Socket inSocket, Socket outSocket) 
    {
        m_socketIn  = inSocket;
        m_socketOut = outSocket;
    }

    public void run() 
    {
        try 
        {
            byte[] buf = new byte[1024];  
           
            BufferedInputStream  bis = new BufferedInputStream(m_socketIn.getInputStream());
            BufferedOutputStream bos = new BufferedOutputStream(m_socketOut.getOutputStream());
            int sz;
            while((sz=bis.read(buf)) != -1)
            {
                // Each chunk is decoded with the platform charset. A multibyte character split
                // across two reads prints garbled, but the bytes forwarded are unchanged.
                System.out.println(Thread.currentThread().getName()+": got data "+new String(buf,0,sz)); 
                bos.write(buf,0,sz);                
                bos.flush();
            }
        } 
        catch(Exception e) 
        {
            System.out.println(Thread.currentThread().getName()+": exception caught:"+e.toString());
            e.printStackTrace(System.out);
        }
        
        // If the first close throws, the second socket is not closed.
        try { m_socketIn.close();  m_socketOut.close(); } catch(IOException e) {}
        System.out.println("*** thread "+Thread.currentThread().getName()+" exiting");
    }    
    
    private Socket m_socketIn;
    private Socket m_socketOut;
}
