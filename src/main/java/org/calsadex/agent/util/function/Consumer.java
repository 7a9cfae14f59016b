/*
 * Declares a one-method callback that takes one value and returns nothing.
 */
package org.calsadex.agent.util.function;

public interface Consumer<T> {

    void accept(T t);
}
