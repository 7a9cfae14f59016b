/*
 * Turns an array into a Stream by passing it straight to Stream.of.
 */
package org.calsadex.agent.util;

public class Arrays {

    public static <T> Stream<T> stream(final T[] arr) {
        return Stream.of(arr);
    }
}
