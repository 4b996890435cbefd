package com.prirara.zeo.utils;

/** What the start-up checks found about the device (tasks.StartupTask). */
public final class zeoinstance {
    public static boolean rootDetected;
    public static boolean rootSuspected;
    public static boolean isRooted;
    public static boolean isEmulator;
}
