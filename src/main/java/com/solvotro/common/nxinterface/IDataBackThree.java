/*
 * Has a single abstract method, so callers can pass a three-parameter lambda.
 */
package com.solvotro.common.nxinterface;

/**
 * Three-value callback; ThreeLoopSelectionDialog passes main key, sub key, final item.
 */
public interface IDataBackThree<T, T1, T2> {
    void take(T value, T1 value1, T2 value2);
}
