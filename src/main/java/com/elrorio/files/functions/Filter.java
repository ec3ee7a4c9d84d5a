/*
 * A yes-or-no test on one value of type T.
 */
package com.elrorio.files.functions;

public interface Filter<T> {

    boolean accept(T value);
}
