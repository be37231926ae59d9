/*
 * mLoaded limits lazyLoad to once per fragment instance, while initView runs every time a view is
 * created. If the view is rebuilt, initView runs again but lazyLoad does not.
 */
package com.solvotro.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Fragment base: inflates getLayoutId, runs initView once the view exists and lazyLoad the first
 * time the page is shown. Registered on EventBus from onCreate so hidden pages get events too.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Not saved to the instance state, so a fragment recreated by the system loads again.
     */
    private var mLoaded = false

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun lazyLoad()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseActivity.hasSubscriber(this)) EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Under FragmentAdapter only the shown page is resumed, so the first load waits until the page
     * is actually visible.
     */
    override fun onResume() {
        super.onResume()
        if (!mLoaded) {
            mLoaded = true
            lazyLoad()
        }
    }

    override fun onDestroy() {
        // Pairs with the onCreate registration, so events keep arriving even after onDestroyView,
        // until the fragment itself is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
