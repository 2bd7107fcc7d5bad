/*
 * Test subclass whose bundle names come from the static m_bundles array, which must be filled
 * before construction because the superclass constructor loads them; the first entry is the
 * default.
 */
package com.zenrivio.epo.core.util.resource;

class ResourceBaseTestImpl extends ResourceBase {

    public static String[] m_bundles = new String[1];

    public ResourceBaseTestImpl() {
        super();
    }

    public ResourceBaseTestImpl( String locale ) {
        super( locale );
    }

    public ClassLoader getClassLoader() {
        return ResourceBaseTestImpl.class.getClassLoader();
    }

    public String[] getBundleNames() {
        return m_bundles;
    }

    public String getDefaultBundleName() {
        return m_bundles[0];
    }
}
