/*
 * Unchecked cast to an inferred type; a mismatch throws only where the result is used.
 */
package com.valberen.gde.generic;

public class GenericObjects {

    @SuppressWarnings("unchecked")
    public static <T> T Cast(Object ObjectValue) {
        return (T) ObjectValue;
    }

}
