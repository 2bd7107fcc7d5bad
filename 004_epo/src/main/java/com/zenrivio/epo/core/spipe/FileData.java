/*
 * Holds a file's path and its byte contents as a simple mutable pair.
 */
package com.zenrivio.epo.core.spipe;

/**
 * This class represents a file information object, containing the file name
 * and its byte data.
 */
public class FileData {
    /** Create a new file data object containing the given data and path */
    public FileData(String path, byte[] data) {
        setPath(path);
        setData(data);
    }
    /** Return the file path/name of this file. */
    public String getPath() { return m_path; }
    /** Set the file path & name for this file */
    public void setPath(String s) { m_path = s;}
    /** Return the data for this file */
    public byte[] getData() { return m_data; }
    /** Set the data for this file */
    public void setData(byte[] d) { m_data = d; }

    private String m_path = "";
    /**
     * The array is kept by reference, and the constructor replaces both defaults with its
     * arguments, null included.
     */
    private byte[] m_data = null;
}
