package com.brinofen.ivrclient.config;

public class SysConfig {
    /** The server's address, this machine's by default; the system property ivr.server sets another. */
    public static String SERVER_URL = System.getProperty("ivr.server", "http://localhost:8080/");
    /** The new version's requests: CMD_NUM_UPDATE then echoes its 3rd and 4th arguments. */
    public static boolean bNewVersion = true;
}
