/*
 * Has a single method, so Kotlin callers pass a lambda, as NeedMatchDetailPage does.
 */
package com.solvotro.common.nxinterface;

/**
 * Single-value callback; LoopSelectionDialog delivers the confirmed item through take.
 */
public interface IDataBack<T> {
    void take(T data);
}
