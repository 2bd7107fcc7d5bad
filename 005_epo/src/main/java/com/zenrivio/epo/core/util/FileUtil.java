package com.zenrivio.epo.core.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Helper methods for reading/writing files in various forms
 *
 */
public class FileUtil {
	private static final Logger m_log = Logger.getLogger(FileUtil.class.getName());
	
    /**
     * Gets a string with the contents of the named file
     * 
     * @param filename file to read from
     * @return the string containing the contents read
     * @throws IOException
     */
    public static final String loadAsString(String filename) throws IOException {
        // FileReader decodes with the platform default charset.
        Reader fr = new FileReader(filename);
        try {
            return loadAsString(fr);
        } finally {
            fr.close();
        }
    }
    
    /**
     * Creates and returns a string with the contents of reader
     * @param r input reader to read from
     * @return the string containing the contents read
     * @throws IOException
     */
    public static final String loadAsString(Reader r) throws IOException  {
        StringBuffer s = new StringBuffer();	
        char[] buf = new char[1024];
        int len;

        BufferedReader br = new BufferedReader(r);
        // Reads to end of stream. The reader is not closed here.
        while ((len = br.read(buf)) != -1) {
            s.append(buf, 0, len);
        }
        return s.toString();
	}
    
    /**
     * Creates and returns a byte array with the contents of named file
     * @param filename file to read from
     * @return the buffer with the contents read
     * @throws IOException
     */
    public static final byte[] loadAsBuffer(String filename) throws IOException {
        InputStream is = new FileInputStream(filename);
        try {
            return loadAsBuffer(is);
        } finally {
            is.close();
        }
    }
    
    /**
     * Creates and returns a byte array with the contents of stream.
     * NOTE: input stream is NOT closed! Close in caller.
     * @param is input stream to read
     * @return the buffer with the contents read
     * @throws IOException
     */
    public static final byte[] loadAsBuffer(InputStream is) throws IOException  {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len;

        // Reads until end of stream, so an empty stream gives an empty array.
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        return baos.toByteArray();
    }
    
    /**
     * Rename a file
     * @param old original file
     * @param newfile new filename
     * @return true for success, false for fail
     */
    public static final boolean renameFile(File old, File newfile)
    {
    	// renameTo can fail, for example across file systems. In that case the file is copied and
    	// the original deleted instead.
    	if(!old.renameTo(newfile))
        {
            try
            {
                InputStream ins;
                OutputStream ous;
                ins = new FileInputStream(old);
                ous = new FileOutputStream(newfile);
    
                byte[] b = new byte[1024];
                int size = 0;
                while ((size = ins.read(b)) >= 0)
                {
                    ous.write(b, 0, size);
                }
                ins.close();
                ous.close();
    
                // The result of delete is not checked, so true is returned once the copy finishes
                // even if the old file remains.
                old.delete();
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Rename a file
     * @param oldname original filename
     * @param newname new filename
     * @return true for success, false for fail
     */
    public static final boolean renameFile(String oldname, String newname) {
        return renameFile(new File(oldname), new File(newname));
    }
    
    /**
     * Deletes a directory tree using recursion
     * @param curr file or directory to delete
     */
    public static final boolean deleteTree(File curr) {
        boolean success = true;
        if(curr.isDirectory()) {
            String[] children = curr.list();
            for (int i=0; i < children.length; i++) {
                // Stops at the first child that cannot be removed and returns false without trying
                // the rest.
                success = deleteTree(new File(curr, children[i]));
                if(!success) {
                	return false;
                }
            }
        }
        
        // The directory is now empty so delete it
        if(curr.exists()) {
	        // Try the delete up to 3 times, pausing between attempts.
	        int tries = 3;
	        // Up to three attempts, with a 500 ms pause after every failure, including the last
	        // one. That adds up to about 1.5 seconds per stubborn entry.
	        do {
	        	tries--;
	            success = curr.delete();
	            if(!success) {
	            	m_log.error("Failed to delete "+ curr.getAbsolutePath());
	            	try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
	            }
	        } while( !success && tries > 0 );
	    }
	    if(!success && curr.isDirectory()) { // a directory that remains counts as success
            success = true;
        }
	    return success;
    }
    
    /**
     * Copies a file and closes the streams.
     * 
     * @param input
     * @param output
     * @throws IOException
     */
    public static final void copyFile(File input, String output) throws IOException {
    	if(!input.exists()) {
    		throw new FileNotFoundException("Failed to copy file, "+input);
    	}
    	
    	File outfile = new File(output);
    	// An existing regular file at the target is deleted first, but a directory there is an
    	// error.
    	if(outfile.exists()) {
    		if(outfile.isDirectory()) {
    			throw new IOException("Output file, " + output +
    								  " already exists and is a directory.");
    		} 
    		outfile.delete();
    	}
    	
    	FileInputStream in = new FileInputStream(input);
    	FileOutputStream out = new FileOutputStream(outfile);
    	
    	// The four-argument overload closes both streams.
    	copyFile(in, out, input.length(), true); 
    }
    
    /**
     * Copy len bytes from in to out.  Note: the streams are closed when done.
     * 
     * @param in input stream
     * @param out output stream
     * @param len number of bytes to read
     */
    public static final void copyFile(InputStream in, OutputStream out, long len) throws IOException {
    	copyFile(in, out, len, true);
    }
    
    /**
     * Copy len bytes from in to out.
     * 
     * @param in input stream
     * @param out output stream
     * @param len number of bytes to read
     * @param closeStreams  true to close all streams when done
     */
    public static final void copyFile(InputStream in, OutputStream out, long len, boolean closeStreams) throws IOException {
    	byte[] buf = new byte[1024];
    	// Copies until at least len bytes have been written, in chunks of at most 1024 bytes.
    	for(long pos = 0; pos < len;) {
    		Arrays.fill(buf, (byte)0);
    		int readLen = in.read(buf); 
    		out.write(buf, 0, readLen);
    		pos += readLen;
    	}
    	// Callers writing several entries to one stream, such as a zip, pass false so the output
    	// stays open.
    	if(closeStreams) {
    		in.close();
    		out.close();
    	}
    }
    
    /**
     * Return a list of files in the given directory if it matches the provided pattern
     * 
     * @param dir directory to look in for matches
     * @param pattern pattern to match
     * @return list of files
     */
	public static final File[] getFiles(File dir, final String pattern) {
		File[] files = null;
		if(pattern != null) {
			files = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// Pattern.matches must match the whole file name, not just part of it. For
					// example, ".*\\.xml" accepts "a.xml" but "xml" does not.
					return Pattern.matches(pattern, pathname.getName());
				}
			});
		} else {
			// listFiles returns null when dir is not a directory or cannot be read.
			files = dir.listFiles();
		}
		return files;
	}
    
    /**
     *  Zip all the files in a directory
     *  
     * @param srcDir directory to start from
     * @param zipName file to zip to
     * @param level compression level
     * @exception IOException
     */
    public static final void zipFiles(File srcDir, File zipName, int level) throws IOException {
    	zipFiles(srcDir, zipName, null, level);
    }
    
    /**
     *  Zip the files in a directory that match pattern
     *  
     * @param srcDir directory to start from
     * @param zipName file to zip to
     * @param excludePattern pattern of files to include in the zip, or null for all
     * @param level compression level
     * @exception IOException
     */
    public static final void zipFiles(File srcDir, File zipName, String excludePattern, int level) throws IOException {
    	if(srcDir == null || zipName == null) { return; }
    	
    	if(!zipName.exists()) {
    		zipName.createNewFile();
    	}
    	
    	// Files are included only if their names match excludePattern. Because the same filter is
    	// applied to directories, a subdirectory whose name does not match is skipped along with
    	// everything in it.
    	ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipName));
    	zout.setLevel(level);
    	
    	doZip(srcDir.getPath(), srcDir, zout, excludePattern);
    	zout.close();
    }
    
    private static final void doZip(String basePath, File srcDir, ZipOutputStream zout, String excludePattern) throws IOException {
    	File[] files = getFiles(srcDir, excludePattern);
    	for(int ii = 0; ii < files.length; ii++) {
    		if(files[ii].isDirectory()) {
    			doZip(basePath, files[ii], zout, excludePattern);
    		} else {
    			// files[ii] is a file
    			String p = files[ii].getPath().substring(basePath.length());
    			zout.putNextEntry(new ZipEntry(p));
    			FileInputStream in = new FileInputStream(files[ii]);
    			// Passes false so that zout stays open for the next entry, while the input is
    			// closed on the following line.
    			copyFile(in, zout, files[ii].length(), false);
    			in.close();
    		}
    	}
    }

    /**
     * Recursive, copies all files in sourceDir into targetDir
     * 
     * @param sourceDir  root of the source directory tree
     * @param targetDir  root of the target directory tree
     * @exception IOException
     */
    public static final void copyDir(File sourceDir, String targetDir) throws IOException {
    	copyDir(sourceDir, targetDir, null);
    }
    
    /**
     * Recursive, copies all files in sourceDir into targetDir
     * 
     * @param sourceDir  root of the source directory tree
     * @param targetDir  root of the target directory tree
     * @param pattern pattern to match
     * @exception IOException
     */
    public static final void copyDir(File sourceDir, String targetDir, String pattern) throws IOException {
    	if(sourceDir == null || targetDir == null) { return; }
    	
    	File targetDirFile = new File(targetDir);
    	if(targetDirFile.exists()) {
    		if(!targetDirFile.isDirectory()) {
    			// An existing directory at the target is reused, and only a non-directory there is
    			// rejected.
    			throw new IOException("Target directory exists and is not empty: "+targetDir);
    		}
    	} else {
    		targetDirFile.mkdirs();
    	}
    	
    	File[] files = getFiles(sourceDir, pattern);
    	for(int ii = 0; ii < files.length; ii++) { 
    		// Subdirectories must also match pattern to be copied.
    		String targetPath = targetDirFile.getPath() + "/" + files[ii].getName();
    		if(files[ii].isDirectory()) {
    			copyDir(files[ii], targetPath, pattern);
    		} else {
    			File targetFile = new File(targetPath);
    			// Existing target files are replaced, not merged.
    			if(targetFile.exists()) {
    				targetFile.delete();
    			}
    			targetFile.createNewFile();
    			copyFile(new FileInputStream(files[ii]), 
    				     new FileOutputStream(targetFile), 
    				     files[ii].length());
    		}
    	}
    }
        
    /**
     * Creates a temporary directory with name tempName in
     * the system's temp directory.
     * 
     * @param tempName the relative name of the directory
     * @return handle to created dir
     */
    public static final File createTempDir(String tempName) {
        String tempDir = System.getProperty("java.io.tmpdir");
        String dirName = tempDir +"/"+tempName;
        File dir = new File(dirName);
        // The result of mkdir is ignored. An existing directory is returned as it is, and the
        // parent must already exist.
        dir.mkdir();
        return dir;
    }
    
    /**
     * The file name of a file: URL with its escapes undone; any other URL gives its file part.
     */
    public static final String getFileName(URL url) {
        try {
            return new File(url.toURI()).getPath();
        } catch (URISyntaxException e) {
            return url.getFile();
        } catch (IllegalArgumentException e) {
            return url.getFile();
        }
    }

    /**
     * Deletes entire directory tree rooted at dir
     * 
     * @param dir - directory to delete 
     */
    public static final void delTree(File dir) {
    	delTree(dir, null);
    }
    
    public static final void delTree(File dir, String pattern) {
    	if(dir == null) { return; }
    	
    	File[] files = getFiles(dir, pattern);
    	if(files == null) { if(pattern == null) { dir.delete(); } return; }
    	for(int ii = 0; ii < files.length; ii++) {
    		if(files[ii].isDirectory()) {
    			// With a pattern, a matching directory is removed entirely, contents and all,
    			// regardless of the pattern.
    			delTree(files[ii], null);
    		} else {
    			files[ii].delete();
    		}
    	}
    	
    	// do the same for all subdirectories
    	if(pattern != null) {
	    	// The second pass walks into every subdirectory, matching or not, so that files deeper
	    	// down that match are also deleted.
	    	files = getFiles(dir, null);
	    	for(int ii = 0; ii < files.length; ii++) {
	    		if(files[ii].isDirectory()) {
	    			delTree(files[ii], pattern);
	    		}
	    	}
    	}
    	    	
    	// File.delete fails on a non-empty directory, so with a pattern, dir stays whenever
    	// non-matching entries remain.
    	dir.delete();
    }
}
