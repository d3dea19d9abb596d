/*
 * Hosts the parent-side main screen, which has four child fragments behind a bottom tab bar.
 * initView fills the fragment list and the icon and label lists in the same order, so each list
 * index equals a TAB_* constant. switchTab hides the current child, then shows or adds the chosen
 * one, and restyles the tabs and the status bar. The fragment also holds a Bluetooth routine that
 * checks location permission, requests it when it is missing, and asks the user to turn Bluetooth
 * on.
 */
package com.obvera.parent

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obvera.commonui.fragment.news.NewsFragment
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.course.CourseFragment
import com.obvera.parent.home.fragment.HomeFragment
import com.obvera.parent.mine.MineFragment
import java.util.ArrayList

class ParentFragment : BaseFragment() {
    /**
     * The child now on screen. It is null until the first switchTab, so that first call hides
     * nothing.
     */
    private var currentFragment: Fragment? = null

    /**
     * Indexed by the TAB_* constants, so its order must match tabImgArray, tabTvArray and both
     * drawable arrays.
     */
    private val fragments = ArrayList<Fragment>()
    private val tabArrayPress = intArrayOf(R.drawable.home_press_img, R.drawable.course_press_img, R.drawable.news_press_img, R.drawable.mine_press_img)
    private val tabArray = intArrayOf(R.drawable.home_img, R.drawable.course_img,
            R.drawable.news_img, R.drawable.mine_img)
    private val tabImgArray = ArrayList<ImageView>()
    private val tabTvArray = ArrayList<TextView>()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_parent
    }

    /**
     * Uses requireView, which throws if the view has not been created yet. It ends by showing the
     * home tab.
     */
    override fun initView() {
        fragments.add(HomeFragment())
        fragments.add(CourseFragment())
        fragments.add(NewsFragment(PARENT))
        fragments.add(MineFragment())

        tabImgArray.add(requireView().findViewById(R.id.home_img))
        tabImgArray.add(requireView().findViewById(R.id.course_img))
        tabImgArray.add(requireView().findViewById(R.id.news_img))
        tabImgArray.add(requireView().findViewById(R.id.mine_img))

        tabTvArray.add(requireView().findViewById(R.id.home_tv))
        tabTvArray.add(requireView().findViewById(R.id.course_tv))
        tabTvArray.add(requireView().findViewById(R.id.news_tv))
        tabTvArray.add(requireView().findViewById(R.id.mine_tv))
        switchTab(TAB_HOME)
    }

    /**
     * 初始化监听事件
     */
    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.home_layout).setOnClickListener { switchTab(TAB_HOME) }
        requireView().findViewById<LinearLayout>(R.id.course_layout).setOnClickListener { switchTab(TAB_COURSE) }
        requireView().findViewById<LinearLayout>(R.id.news_layout).setOnClickListener { switchTab(TAB_NEWS) }
        requireView().findViewById<LinearLayout>(R.id.mine_layout).setOnClickListener { switchTab(TAB_MINE) }
    }

    override fun initData() {

    }

    override fun initSubscribe() {

    }

    /**
     * Example: switching from home to mine (3) turns off the light status bar, because tab !=
     * TAB_MINE is false. It restyles the tabs, hides home, then either shows mine again or adds it
     * to parent_container on the first visit.
     */
    private fun switchTab(tab: Int) {
        PublicUtils.setAndroidNativeLightStatusBar(requireActivity(), tab != TAB_MINE)
        switchImg(tab)

        val transaction = childFragmentManager.beginTransaction()
        // 隐藏之前的Fragment
        currentFragment?.let {
            transaction.hide(it)
        }
        // isAdded tells a first visit from a later one, because adding a fragment that is already
        // added throws.
        if (fragments[tab].isAdded) {
            transaction.show(fragments[tab])
            // hide and show only toggle visibility and do not take the child through resume, so
            // onResume is called directly each time the tab is shown again.
            fragments[tab].onResume()
        } else {
            transaction.add(R.id.parent_container, fragments[tab])
        }
        currentFragment = fragments[tab]
        // The switch still commits after the host's state has been saved, but it is lost if that
        // saved state is restored.
        transaction.commitAllowingStateLoss()
    }

    private fun switchImg(tab: Int) {
        // For each of the four indices, the one equal to tab gets its pressed icon and black text;
        // every other index gets its normal icon and description_color.
        for (i in tabArray.indices) {
            if (tab == i) {
                tabImgArray[i].setImageResource(tabArrayPress[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            } else {
                tabImgArray[i].setImageResource(tabArray[i])
                tabTvArray[i].setTextColor(ContextCompat.getColor(requireContext(), R.color.description_color))
            }
        }
    }

    /**
     * On API 22 and below, permissions are granted at install, so Bluetooth setup starts at once.
     * On newer versions the coarse location result decides between setup and a permission request.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            initBLE()
            return
        }
        when (context?.let {
            ContextCompat.checkSelfPermission(it,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
        }) {
            PackageManager.PERMISSION_GRANTED -> {
                Log.d(TAG, "checkPermission,PERMISSION_GRANTED")
                initBLE()
            }
            PackageManager.PERMISSION_DENIED -> {
                requestPermission()
                Log.d(TAG, "checkPermission,PERMISSION_DENIED")
            }
        }
    }

    private fun initBLE() {
        checkBLE()
    }

    /***
     * 检测蓝牙是否开启，未开启则请求开启
     * @return
     */
    private fun checkBLE(): Boolean {
        // If Bluetooth is off, the system enable dialog is started with REQUEST_CODE. The value
        // returned is the state from before that request.
        val bleState = checkBlueOpen()
        if (!bleState) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, REQUEST_CODE)
        }
        return bleState
    }

    /**
     * 检查蓝牙是否被打开
     *
     * @return 蓝牙打开返回true 否则false
     */
    private fun checkBlueOpen(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    private fun requestPermission() {
        if (context != null
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermission,shouldShowRequestPermissionRationale hehe")
        } else {
            // 如果没有授予该权限，就去提示用户请求
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.d(TAG, "requestPermission,shouldShowRequestPermissionRationale")
            } else {
                Log.d(TAG, "requestPermission,shouldShowRequestPermissionRationale else")
                // 第二个参数是一个字符串数组，里面是你需要申请的权限 可以设置多个权限
                // 最后一个参数是标志你这个请求的，requestCode 用来接收权限的返回结果。
                if (activity != null)
                    // Asks for fine location, BLUETOOTH and BLUETOOTH_ADMIN together under
                    // MY_PERMISSIONS_REQUEST_BLUETOOTH (85).
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN), MY_PERMISSIONS_REQUEST_BLUETOOTH)
            }
        }
    }

    /**
     * Only the first result is checked, which for that request is fine location, so setup starts
     * when location is granted whatever happens to the other two.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_BLUETOOTH) {
            Log.d(TAG, "onRequestPermissionsResult,MY_PERMISSIONS_REQUEST_BLUETOOTH ")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBLE()
            }
        }
    }

    companion object {
        var parentFragment: ParentFragment? = null

        /**
         * Creates one shared instance on the first call and returns it on later calls.
         * parentFragment is public, so outside code can replace or clear it.
         */
        fun getInstance(): ParentFragment? {
            if (parentFragment == null) {
                parentFragment = ParentFragment()
            }
            return parentFragment
        }

        private const val TAG = "ParentFragment"
        private const val TAB_HOME = 0
        private const val TAB_COURSE = 1
        private const val TAB_NEWS = 2
        private const val TAB_MINE = 3
        private const val PARENT = 2

    }

    private val REQUEST_CODE = 1
    private val MY_PERMISSIONS_REQUEST_BLUETOOTH = 85

}
