/*
 * Has a single method, so a three-parameter lambda can implement it.
 */
package com.solvotro.common.nxinterface;

/**
 * Like ITypeResultDataBack, with an extra boolean passed before the data.
 */
public interface ITypeTwoResultDataBack<T> {
    void take(int type, boolean type2, T data);
}
