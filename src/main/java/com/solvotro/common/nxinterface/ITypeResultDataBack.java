/*
 * Has a single take method; each caller defines what its type values mean.
 */
package com.solvotro.common.nxinterface;

/**
 * Callback whose integer type lets one listener tell its calls apart.
 */
public interface ITypeResultDataBack<T> {
    void take(int type, T data);
}
