package com.quasaren.qhddonation.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * desc   :统一调度
 */
class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(
    Schedulers.trampoline(),
    AndroidSchedulers.mainThread()
)
