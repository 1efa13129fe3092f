/*
 * Holds the version as three int constants and joins them with dots, so getVersionNumber returns
 * "1.0.25".
 */
package com.alibaba.druid;

public final class VERSION {

    public static final int MajorVersion   = 1;    /**< major version */
    public static final int MinorVersion   = 0;    /**< minor version */
    public static final int RevisionVersion = 25;   /**< revision version */

    public static String getVersionNumber(){
        return MajorVersion+"."+MinorVersion+"."+RevisionVersion;
    }
}
