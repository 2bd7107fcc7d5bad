package com.zenrivio.epo.utility.ini;

import java.awt.FileDialog;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * This class loads INI files and saves their contents as a tab-separated table.
 *
 */
public class IniFile {
    /**
     * static Logger
     */
    private static final Logger m_log = Logger.getLogger(IniFile.class.getName());
    /**
     * Hashtable to keep value 
     */
    Hashtable sections;
    /**
     * TreeSet to keep the headings of the table up to date
     */
    TreeSet headings;

    /**
     * Constructor
     */
    public IniFile() {
        super();
        sections = new Hashtable();
        // Every key seen in any section goes into one sorted set, and these sorted keys become the
        // table's columns.
        headings = new TreeSet();
    }

    /**
     * getter for INI sections
     * @return   the sections Hashtable
     */
    public Hashtable getSections() {
        return sections;
    }

    /**
     * setter for INI sections
     * @param sections    the sections Hashtable
     */
    public void setSections(Hashtable sections) {
        this.sections = sections;
    }

    /**
     * setter for INI values.
     * @param section       name of the section
     * @param key           key value
     * @param value         value
     */
    public void setValue(String section, String key, Object value) {

        // A section is created the first time one of its keys is set.
        Hashtable iniSection = (Hashtable) sections.get(section);
        if (iniSection == null) {
            iniSection = new Hashtable();
            sections.put(section, iniSection);
            String shortSection = section.substring(section.lastIndexOf("\\") + 1);
        }
        iniSection.put(key, value);

        // The key becomes a column heading even if only one section has it.
        headings.add(key);
    }

    /**
     * getter for value related to key and section
     * @param section       name of the section
     * @param key           key value
     * @return the requested objects
     */
    public Object getValue(String section, String key) {
        Hashtable iniSection = (Hashtable) sections.get(section);
        if (iniSection == null) {
            return null;
        }
        return iniSection.get(key);
    }

    /**
     * Strip Qoutes
     * @param input    String to be unquoted
     * @return         unquoted String
     */
    private String deQuote(String input) {
        // The length check stops a lone quote character from counting as both the opening and the
        // closing quote. Only one outer pair is removed, so "a" becomes a.
        if (input.length() > 1 && input.startsWith("\"") && input.endsWith("\"")) {
            return input.substring(1, input.length() - 1);
        }
        return input;
    }

    /**
     * Loads sections and key/value pairs from the reader
     * @param input reader 
     */
    public void load(BufferedReader input) {

        String iniLine = "";
        // Key lines that come before any [section] header are stored under this starting section
        // name.
        String section = "";
        String keyword = "";
        String value = "";

        try {
            while ((iniLine = input.readLine()) != null) {
                iniLine = iniLine.trim();
                if (iniLine.length() == 0 || (iniLine.charAt(0) == '#')) {
                    continue;
                }

                if (iniLine.charAt(0) == '[') {
                    // The section name is the text between [ and the first ]; a header line with
                    // no ] throws StringIndexOutOfBoundsException out of load.
                    section = iniLine.substring(1, iniLine.indexOf("]"));
                } else {
                    // The line is split at the first =, so the value may contain further = signs;
                    // a line without = or starting with = is dropped.
                    int equals = iniLine.indexOf("=");
                    // invalid line - ignore
                    if (equals <= 0 || equals >= iniLine.length()) {
                        continue;
                    }

                    // The key is trimmed both before and after its quotes are stripped.
                    keyword = deQuote(iniLine.substring(0, equals).trim()).trim();
                    value = deQuote(iniLine.substring(equals + 1).trim()).trim();

                    // A repeated key within the same section overwrites the earlier value.
                    setValue(section, keyword, value);
                }
            }
        }
        catch (IOException ioe) {
            // An I/O error ends loading; entries read up to then stay stored and the exception is
            // only logged.
            Logger logger = Logger.getLogger(this.getClass().getName());
            logger.error("Error reading file", ioe);
        }
    }

    /**
     * Writes the headings and one tab-separated row per section
     * @param out     output stream
     */
    public void save(BufferedOutputStream out) {

        Iterator iterator;
        iterator = getHeadings().iterator();
        // Rows follow the hashtable's unspecified section order, and the section name itself is
        // not written.
        Enumeration keyEnum = getSections().keys();

        try {

            /* heading */
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // getBytes uses the platform default charset, not the UTF-16LE that main uses for
                // reading.
                out.write((key + "\t").getBytes());
            }
            out.write("\n".getBytes());

            while (keyEnum.hasMoreElements()) {
                String section = (String) keyEnum.nextElement();
                Hashtable hashtable = (Hashtable) getSections().get(section);
                TreeSet names = getHeadings();
                Iterator keys = names.iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each cell lines up under its heading, and a missing key leaves the cell
                    // empty; a value that is not a String throws ClassCastException.
                    String value = (String) hashtable.get(key);
                    if (value != null) {
                        out.write(value.getBytes());
                    }
                    out.write("\t".getBytes());
                }
                out.write("\n".getBytes());
            }
            // The stream is flushed but left open.
            out.flush();

        }
        catch (IOException e) {
            m_log.error("", e);
        }
    }

    /**
     * Main program for static test 
     * @param args  command line arguments
     */
    public static void main(String[] args) {

        // With two arguments (the file to load and the file to save) no dialog is shown, so the
        // program runs without a display too.
        String loadFile;
        String saveFile;
        JFrame frame = null;
        if (args.length >= 2) {
            loadFile = args[0];
            saveFile = args[1];
        } else {
            frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            FileDialog loadDialog = new FileDialog(frame, "Choose file to load");
            loadDialog.setMode(FileDialog.LOAD);
            loadDialog.show();
            loadFile = loadDialog.getDirectory() + loadDialog.getFile();
            saveFile = null;
        }
        IniFile ini = new IniFile();
        try {

            // The file is decoded as UTF-16LE; a dialog's choice is its directory and file name
            // joined together.
            ini.load(new BufferedReader(new InputStreamReader(
                    new FileInputStream(loadFile), "UTF-16LE")));

            if (saveFile == null) {
                FileDialog saveDialog = new FileDialog(frame, "Choose file to save");
                saveDialog.setMode(FileDialog.SAVE);
                saveDialog.show();
                saveFile = saveDialog.getDirectory() + saveDialog.getFile();
            }
            ini.save(new BufferedOutputStream(new FileOutputStream(saveFile)));

        }
        catch (FileNotFoundException e) {
            m_log.error("", e);
        }
        catch (UnsupportedEncodingException e) {
            m_log.error("", e);
        }

    }

    public TreeSet getHeadings() {
        return headings;
    }

    public void setHeadings(TreeSet headings) {
        this.headings = headings;
    }

    public String iniToString() {
        return sections.toString();
    }
}
