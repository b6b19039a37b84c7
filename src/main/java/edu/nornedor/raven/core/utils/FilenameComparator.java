/*
 * Compares paths by file name only, walking both names together and treating each run of digits as
 * one whole number.
 */
package edu.nornedor.raven.core.utils;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Comparator;

/** Orders paths by file name, runs of digits compared as numbers (file2 before file10). */
public class FilenameComparator implements Comparator<Path> {
    @Override
    public int compare(Path p1, Path p2) {
        String a = p1.getFileName().toString();
        String b = p2.getFileName().toString();
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int ei = digitsEnd(a, i);
            int ej = digitsEnd(b, j);
            // The names are compared as numbers only when both are at a digit run; BigInteger
            // keeps long runs from overflowing. For example "file2" against "file10" compares 2
            // with 10, so it is negative.
            int r = ei > i && ej > j ? new BigInteger(a.substring(i, ei)).compareTo(new BigInteger(b.substring(j, ej)))
                    : Character.compare(a.charAt(i), b.charAt(j));
            if (r != 0) {
                return r;
            }
            i = Math.max(ei, i + 1);
            j = Math.max(ej, j + 1);
        }
        // When all compared parts are equal, the name with less left over comes first. If that is
        // also equal, plain string order decides, so "a01" sorts before "a1".
        int r = Integer.compare(a.length() - i, b.length() - j);
        return r != 0 ? r : a.compareTo(b);
    }

    private static int digitsEnd(String s, int i) {
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }
}
