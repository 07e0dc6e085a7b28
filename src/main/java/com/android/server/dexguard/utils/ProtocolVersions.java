/*
 * Numeric protocol version constants that rise in release order, so V3_10 (12) follows V3_9 (11)
 * rather than sorting as text. ALL and PRE_V2_8 share 0, and SDK has the same value, 16, as V4_2.
 */
package com.android.server.dexguard.utils;

public class ProtocolVersions {
    public static final long ALL = 0L;
    public static final long PRE_V2_8 = 0L;
    public static final long SDK = 16L;
    public static final long V2_8 = 1L;
    public static final long V3_0 = 2L;
    public static final long V3_1 = 3L;
    public static final long V3_10 = 12L;
    public static final long V3_11 = 13L;
    public static final long V3_2 = 4L;
    public static final long V3_3 = 5L;
    public static final long V3_4 = 6L;
    public static final long V3_5 = 7L;
    public static final long V3_6 = 8L;
    public static final long V3_7 = 9L;
    public static final long V3_8 = 10L;
    public static final long V3_9 = 11L;
    public static final long V4_0 = 14L;
    public static final long V4_1 = 15L;
    public static final long V4_2 = 16L;
}
