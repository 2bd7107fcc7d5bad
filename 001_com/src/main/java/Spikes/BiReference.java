/*
 * Writes an object graph to an XML file with java.beans XMLEncoder. main builds three hashtables
 * that all point at one another, so the saved file shows how the encoder stores shared and
 * circular references as id and idref entries instead of repeating them.
 */
package Spikes;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class BiReference {
    private static final Logger m_log = Logger.getLogger(BiReference.class);

    public static void save(String filename, Object toPersist) {
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filename));
            XMLEncoder e = new XMLEncoder(out);
            e.writeObject(toPersist);
            e.close();
            out.close();
        } catch (FileNotFoundException e1) {
            m_log.error("",e1);
        } catch (IOException e2) {
            m_log.error("",e2);
        }
    }

    public static void main(String[]args) {
        Hashtable root = new Hashtable();
        Hashtable c1 = new Hashtable();
        Hashtable c2 = new Hashtable();
        root.put("Leaf1",c1);
        root.put("Leaf2",c2);
        c1.put("Root",root);
        c1.put("Leaf2",c2);
        c2.put("Root",root);
        c2.put("Leaf1", c1);
        save("testoutput.xml", root);
    }
}
