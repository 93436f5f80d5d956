package com.elrilix.oss.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class UrlCodeStr {

    /**
     * URL-encodes str in the given encoding, leaving every occurrence of keep as it is.
     */
    public static String encode(String str, String enc, char keep) throws UnsupportedEncodingException {
        // Limit -1 keeps empty pieces, so leading, trailing and doubled keep characters survive:
        // "/a//b/" with keep '/' stays "/a//b/".
        String[] pieces = str.split(Pattern.quote(String.valueOf(keep)), -1);
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            if (i > 0) {
                encoded.append(keep);
            }
            encoded.append(URLEncoder.encode(pieces[i], enc));
        }
        return encoded.toString();
    }
}
