package com.zenrivio.epo.compliance.message;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.Sensor;

import java.sql.Timestamp;
import java.util.Random;
import java.util.UUID;

/**
 * Builds sensor messages for load and unit tests. Network n (counting from 1) is 10.x.y.0/24
 * with x.y being n; its sensors are 10.x.y.1, 10.x.y.2... and the machines they report have
 * random MAC addresses and addresses 10.x.y.10 to 10.x.y.254.
 */
public class TestData
{
    /**
     * Creates sensor messages in their XML form. The messages go round the sensors of the
     * networks in turn: message i comes from sensor i % sensorsPerNetwork of network
     * firstNetwork + (i / sensorsPerNetwork) % numNetworks.
     *
     * @param numMessages       the number of messages
     * @param hostsPerMessage   the number of machines in each message
     * @param sensorsPerNetwork the number of sensors in each network
     * @param numNetworks       the number of networks
     * @param firstNetwork      the number of the first network, 1 or more
     * @return the messages
     */
    public static String[] createTestMessages(int numMessages, int hostsPerMessage,
                                              int sensorsPerNetwork, int numNetworks,
                                              int firstNetwork)
    {
        String[] messages = new String[numMessages];
        Timestamp now = new Timestamp(System.currentTimeMillis());

        for (int i = 0; i < numMessages; i++)
        {
            int sensorIdx = i % sensorsPerNetwork;
            int network = firstNetwork + (i / sensorsPerNetwork) % numNetworks;
            String prefix = "10." + (network / 256) + "." + (network % 256) + ".";

            HostDetectedMessage msg = new HostDetectedMessage();
            msg.setNetwork(new Network("", prefix + "0", "255.255.255.0"));
            msg.setSensor(new Sensor(-1,
                                     mac(network, sensorIdx + 1),
                                     "sensor-" + network + "-" + (sensorIdx + 1),
                                     prefix + (sensorIdx + 1),
                                     "Windows",
                                     "2000",
                                     "Professional",
                                     now,
                                     "TESTDOMAIN",
                                     "",
                                     new UUID(network, sensorIdx + 1).toString()));

            for (int j = 0; j < hostsPerMessage; j++)
            {
                String hostMac = randomMac();
                Host h = new Host(hostMac,
                                  prefix + (10 + m_random.nextInt(245)),
                                  "HOST" + hostMac.substring(6).toUpperCase(),
                                  "host" + hostMac.substring(6) + ".test.example");
                h.setOSInfo("Windows", "XP", "Professional");
                h.setDomain("TESTDOMAIN");
                h.addUser("user" + j);
                h.setLastDetectTime(now);
                msg.addHost(h);
            }

            messages[i] = msg.toXML();
        }

        return messages;
    }

    /**
     * @return a MAC address made of the network number and the index
     */
    private static String mac(int network, int idx)
    {
        return "0050" + hex(network, 4) + hex(idx, 4);
    }

    private static String randomMac()
    {
        return "00e0" + hex(m_random.nextInt(0x10000), 4) + hex(m_random.nextInt(0x10000), 4);
    }

    private static String hex(int value, int digits)
    {
        String s = Integer.toHexString(value);
        while (s.length() < digits)
        {
            s = "0" + s;
        }
        return s.substring(s.length() - digits);
    }

    private static final Random m_random = new Random();
}
