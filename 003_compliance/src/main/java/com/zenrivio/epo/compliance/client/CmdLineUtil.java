package com.zenrivio.epo.compliance.client;

/**
 * Reads the positional arguments of the command-line test clients.
 */
public class CmdLineUtil
{
    /**
     * @param args  the command-line arguments
     * @param idx   0-based position of the argument
     * @param def   the value when there is no argument at that position
     * @return the argument as a number, or def
     * @throws NumberFormatException if the argument is not a number
     */
    public static int getArg(String[] args, int idx, int def)
    {
        if (idx < args.length)
        {
            return Integer.parseInt(args[idx]);
        }
        return def;
    }

    /**
     * @param args  the command-line arguments
     * @param idx   0-based position of the argument
     * @param def   the value when there is no argument at that position
     * @return the argument, or def
     */
    public static String getArg(String[] args, int idx, String def)
    {
        if (idx < args.length)
        {
            return args[idx];
        }
        return def;
    }
}
