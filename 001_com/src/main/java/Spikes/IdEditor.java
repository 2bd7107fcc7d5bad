/*
 * Builds a Swing window of three side-by-side columns: the sorted keys of one hashtable, the
 * sorted keys of another, and a Save/Cancel column. The constructor calls the three builder
 * methods in that order and puts glue between them. main fills two tables with sample data and
 * shows the frame.
 */
package Spikes;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class IdEditor extends JFrame {
    Box theFrame = Box.createHorizontalBox();
    JList ids;
    /**
     * Set by IdList to the table whose keys fill the id list.
     */
    Hashtable ids_properties;

    public Box IdList(Hashtable idProperties) {
        ids_properties = idProperties;
        ids = new JList();
        // The TreeSet sorts the keys in natural String order, and the Vector is needed because
        // JList.setListData takes a Vector or an array; the table's values are never shown.
        Vector v = new Vector(new TreeSet(ids_properties.keySet()));
        ids.setListData(v);

        Box buttons = Box.createHorizontalBox();
        buttons.add(new JButton("Add"));
        // Glue between the buttons takes up any spare width, so the buttons keep their own sizes
        // and spread apart.
        buttons.add(Box.createGlue());
        buttons.add(new JButton("Remove"));
        buttons.add(Box.createGlue());
        buttons.add(new JButton("Really long button name"));

        Box idPane = Box.createVerticalBox();
        // Vertical glue above, between and below the label, list and buttons shares out any spare
        // height among them.
        idPane.add(Box.createGlue());
        Box label = Box.createHorizontalBox();
        label.add(new JLabel("Event ID List:"));
        label.add(Box.createGlue());
        idPane.add(label);
        idPane.add(Box.createGlue());
        idPane.add(new JScrollPane(ids));
        idPane.add(Box.createGlue());
        idPane.add(buttons);
        idPane.add(Box.createGlue());

        return idPane;
    }

    public Box IdPropertyList(Hashtable properties) {
        Hashtable ids_properties = properties;
        JList propertyList = new JList();
        Vector v = new Vector(new TreeSet(ids_properties.keySet()));
        propertyList.setListData(v);

        Box buttons = Box.createHorizontalBox();
        buttons.add(new JButton("Add"));
        buttons.add(Box.createGlue());
        buttons.add(new JButton("Remove"));

        Box propertyPane = Box.createVerticalBox();
        propertyPane.add(Box.createGlue());
        Box label = Box.createHorizontalBox();
        label.add(new JLabel("Property List:"));
        label.add(Box.createGlue());
        propertyPane.add(label);
        propertyPane.add(Box.createGlue());
        propertyPane.add(new JScrollPane(propertyList));
        propertyPane.add(Box.createGlue());
        propertyPane.add(buttons);
        propertyPane.add(Box.createGlue());

        return propertyPane;
    }

    public Box OpenSaveCancel() {
        Box saveCancel = Box.createVerticalBox();
        saveCancel.add(Box.createGlue());
        saveCancel.add(new JButton("Save"));
        saveCancel.add(new JButton("Cancel"));
        saveCancel.add(Box.createGlue());
        return saveCancel;
    }

    public IdEditor(String title, Hashtable ids, Hashtable properties) {
        // The field initializer for theFrame runs after super() and before this body, so the box
        // already exists when the columns are added.
        super();
        setTitle(title);
        setSize(200, 200);

        theFrame.add(Box.createGlue());
        theFrame.add(IdList(ids));
        theFrame.add(Box.createGlue());
        theFrame.add(IdPropertyList(properties));
        theFrame.add(Box.createGlue());
        theFrame.add(OpenSaveCancel());
        theFrame.add(Box.createGlue());

        getContentPane().add(theFrame);
        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // pack() resizes the frame to the preferred size of its contents, so the 200 by 200 size
        // set above does not stay in effect.
        pack();
    }

    public static void main(String[] args) {
        Hashtable ids = new Hashtable();
        Hashtable ids_properties = new Hashtable();

        // Gives 1000 ids, "1000" to "1999"; all have four digits, so string order matches numeric
        // order.
        for (int i = 1000; i < 2000; i++) {
            ids.put("" + i, "value " + i);
        }

        // Keys "Property 1" to "Property 24" sort as strings, so the list reads Property 1,
        // Property 10, Property 11 … Property 19, Property 2, Property 20 and so on.
        for (int i = 1; i < 25; i++) {
            ids_properties.put("Property " + i, "value " + i);
        }

        IdEditor i = new IdEditor("test", ids, ids_properties);
        i.show();
    }
}
