package com.ta.utdid2.b.a;

import java.io.File;

/**
 * Stand-in for UTDID's file store factory, whose published jar carries its own c: opens the store
 * kept in one file of a directory.
 */
public class d {
    private final String dir;

    public d(String dir) {
        this.dir = dir;
    }

    public b a(String name, int mode) {
        return new b(new File(dir, name));
    }
}
