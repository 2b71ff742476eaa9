package com.ta.utdid2.a.a;

/**
 * Stand-in for UTDID's string helper, whose published jar carries its own com.ta.utdid2.b.a.c.
 */
public class f {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
