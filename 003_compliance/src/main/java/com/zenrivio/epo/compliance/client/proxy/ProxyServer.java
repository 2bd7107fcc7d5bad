package com.zenrivio.epo.compliance.client.proxy;

import com.zenrivio.epo.compliance.client.MessageUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * <p>
 * A dumb little proxy server.
 */
public class ProxyServer
{    
    /**
     * Creates a proxy server bound to the given port and forwarding
     * to relay connections to the given hostname and port.
     * @param listenPort     the local port to bind to
     * @param forwardHostname the hostname to forward received connections to
     * @param forwardPort    the port to forward  received connections to
     */
    public ProxyServer(int listenPort, String forwardHostname, int forwardPort)
    {
        m_listenPort = listenPort;
        m_remoteHost = forwardHostname;
        m_remotePort = forwardPort;        
    }
    
    /**
     * Create a server socket, using the SSL context's ServerSocketFactory if SSL is initialized
     * @return an appropriate ServerSocket implementer (either ServerSocket or SSLServerSocket)
     */
    private final ServerSocket createServerSocket() throws IOException
    {
        // The same context decides both sides: with SSL set, the proxy accepts SSL and also
        // connects out over SSL.
        if(m_SSLContext != null)        
            return m_SSLContext.getServerSocketFactory().createServerSocket(m_listenPort);            
        else
            return new ServerSocket(m_listenPort);
    }

    /**
     * Create a Socket, using the SSL context's SocketFactory if SSL is initialized
     * @return an appropriate Socket implementer (either Socket or SSLSocket)
     */
    private final Socket createSocket() throws Exception
    {
        if(m_SSLContext != null)                    
            return m_SSLContext.getSocketFactory().createSocket(m_remoteHost,m_remotePort);
        else                            
            return new Socket(m_remoteHost,m_remotePort);
    }

    /**
     * Listens on the port we were started with, forwarding
     * messages to the remote host/port. 
     */
    public void run() throws Exception
    {
        // The port is bound here, so initSSL must be called before run() for SSL to apply.
        ServerSocket serverSocket = createServerSocket();
        
        ThreadGroup threadGroup = new ThreadGroup("WorkerThreadGroup");
        Socket      clientSocket;
        Socket      remoteSocket;
        
        // accept() blocks and never returns null, so this loop only ends when an exception leaves
        // run().
        int counter=0;
        // accept connections forever...
        while((clientSocket=serverSocket.accept()) != null) 
        {
            System.out.println("***New connection ["+counter+"]");
                        
            // Opens one outbound connection per accepted client. If it cannot be opened, the
            // exception ends run() and no further clients are accepted.
            remoteSocket = createSocket();
            
            // Starts one handler per direction. When either side's input ends, its handler closes
            // both sockets, which makes the partner handler's read fail and exit.
            spawnWorkerThread(threadGroup,clientSocket,remoteSocket,"ClientReader"+counter);
            spawnWorkerThread(threadGroup,remoteSocket,clientSocket,"ServerReader"+counter);
            counter++;
        }
    }
    
    /**
     * Convenience function for creating a thread to handle a given pair of sockets
     */
    private void spawnWorkerThread(ThreadGroup threadGroup,
                                          Socket from,
                                          Socket to,
                                          String name)
    {
        Thread worker = new Thread(threadGroup,new ConnectionHandler(from,to),name);
        // Daemon workers do not keep the JVM alive; the accept loop in run() does.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Initializes SSL with the given keystore/passwd.
     */
    public final void initSSL(String keystoreFileName, String keystorePasswd) throws Exception
    {
        m_SSLContext = MessageUtil.createSSLContext(keystoreFileName,keystorePasswd);
    }  
    
    /**
     * Test code
     */
    public static void main(String[] args) throws Exception
    {
        // SSL needs both the keystore and the password. With only four arguments the keystore is
        // ignored.
        if(args.length < 3)
        {
            System.out.println("Usage: ProxyServer <listen-port> <forward-ip-addr> <forward-ip-port> [<keystore> <keystore-passwd>]");
            System.exit(-1);
        }
        // A non-numeric port throws NumberFormatException here.
        ProxyServer server = new ProxyServer(Integer.parseInt(args[0]),args[1],Integer.parseInt(args[2]));            
        if(args.length >= 5)
            server.initSSL(args[3],args[4]);
        
        System.out.println("Proxy server listening on port: "+args[0]);
        
        server.run();
    }

    private int      m_listenPort;
    private String   m_remoteHost;
    private int      m_remotePort;    
        
    private SSLContext m_SSLContext = null;
    
}
