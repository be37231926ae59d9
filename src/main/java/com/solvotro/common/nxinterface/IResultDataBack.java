/*
 * Callers check the result before using the data; NeedMatchDetailPage also checks that the data is
 * not null.
 */
package com.solvotro.common.nxinterface;

/**
 * Callback carrying a boolean result flag together with the delivered data.
 */
public interface IResultDataBack<T> {
    void resultTake(boolean result, T data);
}
