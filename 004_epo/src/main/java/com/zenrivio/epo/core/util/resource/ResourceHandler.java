package com.zenrivio.epo.core.util.resource;

/**
 * Looks up EpoBundle instances by name; ResourceBase implements it.
 */
public interface ResourceHandler {
    
    /**
     * Get the bundle by name.
     * 
     * @param bundleName
     */
    public abstract EpoBundle getBundle(String bundleName);
    
    /**
     * Get the default bundle.
     */
    public abstract EpoBundle getDefaultBundle();
}
