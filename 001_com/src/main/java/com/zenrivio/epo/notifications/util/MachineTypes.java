package com.zenrivio.epo.notifications.util;

/**
 * This class defines the constants used to maintain different machine types.
 *
 *
 */
public class MachineTypes {
    /** Machine type is unknown */
    public final static int MACHINE_TYPE_UNKNOWN = -1;
    
    /** Machine is a workstation */
    public final static int MACHINE_TYPE_WORKSTATION = 0;
    
    /** Machine is a server */
    public final static int MACHINE_TYPE_SERVER = 1;
}
