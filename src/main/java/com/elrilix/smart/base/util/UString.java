package com.elrilix.smart.base.util;

public class UString {

    /**
     * True for a string that is neither null nor empty.
     */
    public static boolean notEmpty(String str) {
        // A string of only spaces counts as not empty.
        return str != null && !str.isEmpty();
    }
}
