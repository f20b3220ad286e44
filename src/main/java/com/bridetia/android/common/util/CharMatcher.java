/*
 * Strips characters from the ends of strings, where each char of the constructor's string is a
 * member of the set to strip. trim, removeStart and removeEnd all test membership through isAnyOf
 * and return "" for null or empty input.
 */
package com.bridetia.android.common.util;

public class CharMatcher {

    private final String str;

    public CharMatcher(String str) {
        if (str==null) {
            // A null set becomes empty, so nothing is ever stripped.
            this.str="";
        } else {
            this.str=str;
        }
    }

    boolean isAnyOf(char ch) {
        for (int i = 0; i < str.length(); i++) {
            if (ch == str.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    String trim(String source) {
        if (source==null || "".equals(source)) {
            return "";
        }

        int start=0;
        while (start<source.length() && isAnyOf(source.charAt(start))){
            start++;
        }

        int end = source.length()-1;
        // end cannot pass start, so a source made only of set characters gives "". Example: with
        // set " x", the source "x ab x" stops start at 2 and end at 3, giving "ab".
        while (end>=start && isAnyOf(source.charAt(end))){
            end--;
        }

        return source.substring(start,end+1);
    }

    String removeStart(String source) {
        if (source==null || "".equals(source)) {
            return "";
        }

        int start=0;
        while (start<source.length() && isAnyOf(source.charAt(start))){
            start++;
        }

        return source.substring(start);
    }

    String removeEnd(String source) {
        if (source==null || "".equals(source)) {
            return "";
        }

        int end = source.length()-1;
        // end may reach -1, so substring(0, 0) gives "" when every char is in the set.
        while (end>=0 && isAnyOf(source.charAt(end))){
            end--;
        }

        return source.substring(0,end+1);
    }

}
