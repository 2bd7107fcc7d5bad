/*
 * Runs a load test that sends pre-built test events to a server from many threads for a set time.
 * main calls init, which reads positional arguments into the instance fields and can set up SSL.
 * It then calls run, which builds the threads, starts them as one group, waits out the timeout,
 * and then stops and joins them. The inner StressThread reads the outer fields in its constructor,
 * so init must finish before run creates any thread.
 */
package com.zenrivio.epo.compliance.client;

import com.zenrivio.epo.compliance.message.TestData;
import com.zenrivio.epo.compliance.util.Timer;
import com.zenrivio.epo.core.util.thread.TestThread;
import com.zenrivio.epo.core.util.thread.TestThreadGroup;

import java.net.InetAddress;
import java.net.URL;
import java.util.Random;

/**
 * <p>
 * A simple class for injecting many threads to test the load generated on the EPC Server by EPC events.
 */
public class StressClient
{
    /**
     * Main() parses the command line and calls the run method.
     */
    public static void main(String args[]) throws Exception  
    {
        StressClient client = new StressClient();
        client.init(args);
        client.run();
    }

    /**
     * This test thread submits events to the server in a tight loop.
     */
    public class StressThread extends TestThread
    {
        public StressThread() throws Exception
        {            
            // Each thread builds its own m_numEvents messages from the outer fields. This happens
            // in the constructor, before any thread starts.
            m_messages = TestData.createTestMessages(m_numEvents,m_hostsPerMessage,m_sensorsPerNetwork,1,1);
        }
        
        public boolean doTask() throws Exception
        {
            // nextInt(n) returns a value from 0 to n-1, so the index always falls inside this
            // thread's array.
            int i = m_rand.nextInt(m_messages.length);       
            MessageUtil.sendEvent(m_messages[i],m_serverURL);
            return true;            
        }

        private String[] m_messages = null;
        
        /**
         * Each thread has its own Random, so the threads do not share one generator.
         */
        private Random m_rand = new Random(System.currentTimeMillis());
    }

    /**
     * Runs the test with the options specified on the command-line.   
     */
    public void run() throws Exception
    {                
        // The count is an int product. For example, 8 threads times 1000 events prints 8000.
        System.out.println("Creating "+(m_numEvents*m_numThreads)+" test messages...");
        
        // pre-generate the messages
        TestThread[] threads = new TestThread[m_numThreads];
        // All messages are generated here, before the group starts, so the cost of building them
        // does not add to the load measured on the server.
        for(int i=0; i<threads.length; i++)
            threads[i] = new StressThread();
        
        System.out.println("Spawning "+m_numThreads+" threads...");
        TestThreadGroup threadGroup = 
            new TestThreadGroup(threads,"StressThread");
        threadGroup.start();
  
        // wait for the clients to finish
        waitForTimeout();
        
        // The stop request comes before join, so join waits for threads that have already been
        // asked to stop.
        threadGroup.requestStop();
        threadGroup.join();
        
        System.out.println("Done.");
    }
    
    private void waitForTimeout() throws Exception
    {
        // With -1 this method never returns, so run never reaches requestStop. The process only
        // ends when killed. A timeout of 0 or any other negative value makes the loop below exit
        // at once.
        if(m_timeout == -1)
        {
            // run indefinitely
            System.out.println("Running indefinitely; ctrl-c to exit test.");
            for(;;)
                Thread.sleep(10000);
        }
        
        System.out.println("Running the test for "+m_timeout+" seconds.");
        
        // Converts seconds to milliseconds, for example 60 becomes 60000. This is int arithmetic.
        int timeoutMS = 1000*m_timeout;
        Timer ct = new Timer();
        ct.start();
        
        // The elapsed time is checked once a second, so the test can run up to about a second past
        // the timeout.
        while(ct.elapsed() < timeoutMS)
            Thread.sleep(1000);
    }

    private static void showUsageAndExit()
    {
        System.out.println("Usage: StressClient num-threads [server-url] [num-events] [sensors-per-network] [hosts-per-msg] [timeout] [keystore] [password]");
        System.out.println("where:");
        System.out.println("  num-threads   : number of event-sending threads to spawn");
        System.out.println("  server-url    : server URL to post messages to");
        System.out.println("  num-events    : number of unique events for each thread to send to the server");
        System.out.println("  sensors-per-network : each thread simulates a different network; this specifies how many sensors should be in each network.");
        System.out.println("  hosts-per-msg : number of detected hosts in each message");
        System.out.println("  timeout       : length of time to run the test, in seconds; -1 for infinite");
        System.out.println("  keystore      : keystore to use with SSL. If omitted, SSL won't work. No need to specify if not using SSL.");
        System.out.println("  password      : keystore password");
        System.exit(-1);
    }

    public void init(String[] args) throws Exception
    {
        // At least one argument is required. Because of this, the default of 8 for num-threads
        // below is never used.
        if(args.length < 1)
            showUsageAndExit();
        
        // parse the command line
        int idx = 0;    
        // Arguments are positional. idx moves forward on each read, so setting a later argument
        // means giving all the earlier ones too.
        m_numThreads = CmdLineUtil.getArg(args,idx++,8);
        // The sensor end-point is HTTPS on this machine, by the name in the server's certificate.
        m_serverURL = new URL(CmdLineUtil.getArg(args,idx++,"https://" + InetAddress.getLocalHost().getHostName() + ":8443/compliance/engine"));
        m_numEvents = CmdLineUtil.getArg(args,idx++,1000);
        m_sensorsPerNetwork = CmdLineUtil.getArg(args,idx++,1);
        m_hostsPerMessage = CmdLineUtil.getArg(args,idx++,1);
        m_timeout = CmdLineUtil.getArg(args,idx++,-1);
        
        // set up SSL if a keystore was given
        String keystore = CmdLineUtil.getArg(args,idx++,null);
        String keystorePasswd = CmdLineUtil.getArg(args,idx++,"");
        // SSL is set up only when a keystore is given. The password defaults to an empty string.
        if(keystore != null)
            MessageUtil.initSSL(keystore,keystorePasswd);
    }      
    
    private int m_numThreads;
    private URL m_serverURL;
    private int m_numEvents;    
    private int m_timeout;
    private int m_hostsPerMessage;
    private int m_sensorsPerNetwork;   
}
