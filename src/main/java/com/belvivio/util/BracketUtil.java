/*
 * Returns the text between the first '[' and the last ']', or the whole input when either bracket
 * is missing.
 */
package com.belvivio.util;

public class BracketUtil {
    public static String extractBracketContent(String strWithBrackets){
        // Example: "a[b]c[d]e" gives "b]c[d". A null input throws NullPointerException.
        if(strWithBrackets.contains("[") && strWithBrackets.contains("]"))
            return strWithBrackets.substring(strWithBrackets.indexOf("[") + 1 ,
                    strWithBrackets.lastIndexOf("]"));
        else
            return strWithBrackets;
    }
}
