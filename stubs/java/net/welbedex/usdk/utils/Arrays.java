package net.welbedex.usdk.utils;

/**
 * Stand-in for the unified-SDK framework's array helper.
 */
public class Arrays {

    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
