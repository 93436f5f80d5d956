package com.elrilix.oss.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    /**
     * The stream itself where it supports mark and reset, else a buffered stream over it that does,
     * so that a reader can mark it and read it again after a reset.
     */
    public static InputStream newRepeatableInputStream(InputStream in) throws IOException {
        // Reset works only within the read limit given to mark. Reading further makes reset throw.
        return in.markSupported() ? in : new BufferedInputStream(in);
    }
}
