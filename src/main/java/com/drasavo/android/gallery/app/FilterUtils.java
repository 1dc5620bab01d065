package com.drasavo.android.gallery.app;

/**
 * Media-set paths for the cluster types of the action bar's drop-down.
 */
public class FilterUtils
{
    /**
     * Albums (1) are the base set itself; times (2), locations (4), tags (8), people (32) and
     * search (64) group it into a cluster set of that kind.
     */
    public static String newClusterPath(String basePath, int clusterType)
    {
        String kind;
        switch (clusterType)
        {
            case 2: kind = "time"; break;
            case 4: kind = "location"; break;
            case 8: kind = "tag"; break;
            case 32: kind = "face"; break;
            case 64: kind = "search"; break;
            default: return basePath;
        }
        return "/cluster/{" + basePath + "}/" + kind;
    }
}
