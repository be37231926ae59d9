/*
 * Hosts the four main pages in a pager under a bottom tab bar and starts an app update check.
 * initView fills the fragment and tab lists in matching order and wires the tab bar and pager so
 * each follows the other. It then calls checkUpdate, which creates the UpdateManager that onResume
 * later reads. Index i in mTitles, both icon arrays and mFragments must describe the same page.
 */
package com.calvilix.manager

import android.os.Build
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.calvilix.manager.datamodel.events.TabSwitchEvent
import com.calvilix.manager.uis.fragment.HLLBaseFragment
import com.calvilix.manager.uis.fragment.HomeFragment
import com.calvilix.manager.uis.fragment.MachineFragment
import com.calvilix.manager.uis.fragment.ManagerFragment
import com.calvilix.manager.uis.fragment.MineFragment
import com.calvilix.normal.update.IUpdateInterface
import com.calvilix.normal.update.UpdateManager
import com.solvotro.base.BaseActivity
import com.solvotro.base.BaseFragment
import com.solvotro.base.FragmentAdapter
import com.solvotro.base.TabEntity
import com.solvotro.tablayout.listener.CustomTabEntity
import com.solvotro.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    private val mTitles = arrayOf("首页", "项目管理", "机械管理", "我的")
    private val mIconUnselectIds = intArrayOf(R.mipmap.ic_main_home_nor, R.mipmap.ic_main_need_nor, R.mipmap.ic_main_proj_nor, R.mipmap.ic_main_my_nor)
    private val mIconSelectIds = intArrayOf(R.mipmap.ic_main_home_sel, R.mipmap.ic_main_need_sel, R.mipmap.ic_main_proj_sel, R.mipmap.ic_main_my_sel)
    private val mFragments: ArrayList<HLLBaseFragment> = ArrayList()
    private val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
    private val mHomePage = HomeFragment()
    private val mNeedPage = ManagerFragment()
    private val mMachinePage = MachineFragment()
    private val mMinePage = MineFragment()
    lateinit var mUpdateManager: UpdateManager


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Clearing first keeps a repeated initView from doubling the pages and tabs.
        mFragments.clear()
        mTabEntities.clear()
        mFragments.add(mHomePage)
        mFragments.add(mNeedPage)
        mFragments.add(mMachinePage)
        mFragments.add(mMinePage)
        for (fragment in mFragments) {
            // Gives each page a back-reference to this activity.
            fragment.mMainActivity = this
        }

        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        main_viewpager.setScanScroll(false)
        main_viewpager.setAdapter(MyPagerAdapter(mFragments, supportFragmentManager))
        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab selection drives the pager and onPageSelected drives the tab bar, so either
                // input keeps both showing the same index.
                main_viewpager.setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {}
        })
        main_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                tab_layout.setCurrentTab(position)

            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }
        })

        checkUpdate()
    }

    private fun checkUpdate() {
        //-----------------用于版本更新的业务---------------------
        mUpdateManager = UpdateManager(this, object : IUpdateInterface {
            //版本不是最新，选择是否更新的弹框处理
            override fun onRecommendUpdate() {
                // The two flags are passed in opposite order for recommended and forced updates.
                mUpdateManager.showNoticeDialog(false, true)
            }

            //版本不是最新，强制更新的弹框处理
            override fun onForceUpdate() {
                mUpdateManager.showNoticeDialog(true, false)
            }

            //检测取消，下载取消回调等处理参数值
            override fun onDownloadCancel(isForce: Boolean) {}
            override fun onError(reason: String) {
                // runOnUiThread makes showWarningMsg run on the main thread whichever thread
                // delivers the error.
                runOnUiThread {
                    showWarningMsg(reason)
                }
            }

            override fun onAlreadyLatest() {

            }
        }
        )

        // Starts the check with false; the outcome arrives through one of the callbacks above.
        mUpdateManager.isUpdate(false)
        //------------------用于版本更新的业务end---------------------
    }

    override fun initViewData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTabSwitchEvent(message: TabSwitchEvent) {

    }

    override fun onResume() {
        super.onResume()
        //提示权限
        if (mUpdateManager.checkInstallPermision) {
            //检测未知应用安装权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
                mUpdateManager.installApk()
            }
        }
    }

    private inner class MyPagerAdapter(list: List<BaseFragment>, fm: FragmentManager) : FragmentAdapter(list, fm) {

        override fun getCount(): Int {
            // Counts the outer mFragments rather than the list passed in; here both are the same
            // four pages.
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Position indexes mTitles, so it must stay below its four entries.
            return mTitles[position]
        }
    }
}
