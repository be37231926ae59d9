package com.quasaren.qhddonation.rx.scheduler

/**
 * 统一的调度方法
 */
object SchedulerUtils {
    /**
     * Each call returns a new instance, typed to the caller's T.
     */
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
