/*
 * Has a single method taking two values, so Kotlin or Java can implement it with a lambda.
 */
package com.solvotro.common.nxinterface;

/**
 * Two-value callback, the same shape as IDataBack with a second argument.
 */
public interface IDataBackTwo<T, T1> {
    void take(T value, T1 value1);
}
