/*
 * Integer codes for the kinds of parameter property, with MIN and MAX bounding them so they can
 * index arrays.
 */
package com.zenrivio.epo.compliance.db.Parameterizer;

public class ParamPropertyTypes
{
    // possible parameter property types
    public static final int STRING    = 0;
    public static final int TIMESTAMP = 1;
    public static final int ENUM      = 2;
    public static final int IP        = 3;
    public static final int MAC		  = 4;

    // array indices
    public static final int MIN       = STRING;
    /**
     * MAX equals the highest code, so an array of MAX+1 slots holds one entry per type, five here.
     */
    public static final int MAX	 = MAC;
}
