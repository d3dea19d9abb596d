/*
 * Turns a device position into a readable address string, and registers a caller's listener for
 * ongoing location updates. getLocations checks that a location provider is on, picks a coarse,
 * low-power provider and registers the listener. It then passes the last known fix to
 * getLocationStr. getLocationStr first asks getLocationAddress for a detailed address built in the
 * Chinese locale, and only if that gives an empty string falls back to convertAddress, which uses
 * the default locale. Every step catches its own exceptions, so a failed lookup leaves an empty
 * string rather than throwing.
 */
package com.obvera.commonui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

class LocationUtils {
    companion object {
        var locationUtils: LocationUtils? = null
        /**
         * Creates the shared instance on first call and returns that same instance afterwards.
         */
        fun getInstance(): LocationUtils? {
            if (locationUtils == null) {
                locationUtils = LocationUtils()
            }
            return locationUtils
        }
    }

    /**
     * Kept from the latest getLocations call.
     */
    private var locationManager: LocationManager? = null
    @SuppressLint("MissingPermission")
    fun getLocations(
        mContext: Context,
        ll: LocationListener
    ): String? {
        // Stays empty whenever GPS and network providers are both off, no provider matches, there
        // is no last fix, or any step throws.
        var location = ""
        //判断是否打开了GPS
        if (!isOPenGPS(mContext)) {
            // 未开启定位服务时返回空字符串
        } else {
            val numberFormat =
                DecimalFormat("#####0.0000") //设置保留多位小数
            //检查权限(结果不影响后续定位)
            checkPermission(mContext, Permission.ACCESS_COARSE_LOCATION)
            // A null provider fails the non-null assertion with a NullPointerException, which the
            // generic catch turns into an empty result.
            try {
                locationManager =
                    mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val criteria = Criteria()
                //位置信息的精确度
                criteria.accuracy = Criteria.ACCURACY_COARSE
                //是否需要获得海拔。 如果需要获得海拔设置为true，否则为false
                criteria.isAltitudeRequired = false
                //是否需要获得方位。 如果需要获得方向设置为true，否则为false
                criteria.isBearingRequired = false
                //是否允许付费。 你需要你需要支付与位置服务，设置为true，否则为false
                criteria.isCostAllowed = true
                //低功耗
                criteria.powerRequirement = Criteria.POWER_LOW
                // 为获取地理位置信息时设置查询条件
                val bestProvider =
                    locationManager!!.getBestProvider(criteria, true)
                // 获取位置信息
                Log.e("LocationTool", "Location Provider is $bestProvider")
                // Read before the listener is registered, so the returned text reflects a cached
                // fix rather than the listener's first update.
                val lastKnownLocation =
                    locationManager!!.getLastKnownLocation(bestProvider!!)
                // 监听状态
                locationManager!!.requestLocationUpdates(
                    bestProvider,
                    1000,
                    1000f,
                    ll
                )
                // The listener is still registered when this is null, so the caller only gets
                // positions through its callbacks.
                if (lastKnownLocation != null) {
                    location = "" + getLocationStr(mContext, lastKnownLocation)
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return location
    }

    /**
     * 获取定位的信息
     */
    fun getLocationStr(
        mContext: Context,
        location: Location
    ): String {
        // Returned as is when the primary lookup throws, for example when the geocoder finds no
        // address, so the fallback is skipped in that case.
        var locationStr = ""
        try {
            locationStr = "" + getLocationAddress(mContext, location)
            // The fallback runs only on an exactly empty primary result, so a partial result such
            // as ",Province" is kept.
            if (locationStr == "") {
                locationStr = locationStr + convertAddress(
                    mContext,
                    location.latitude,
                    location.longitude
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return locationStr
    }


    /**
     * 根据经纬度
     * 获取所在地址信息.
     */
    private fun convertAddress(
        mContext: Context,
        latitude: Double,
        longitude: Double
    ): String {
        // Yields locality followed by thoroughfare with no separator, or an empty string when
        // nothing is found or the lookup fails.
        val builder = StringBuilder()
        //经度 (-180~180)
        //纬度 (-90~90)
        val ga = Geocoder(mContext, Locale.getDefault())
        try {
            // 城市信息 Address
            val lstPlace = ga.getFromLocation(latitude, longitude, 1)
            if (lstPlace.isNotEmpty()) {
                val place = lstPlace[0] // 得到第一个Address(地点)信息
                builder.append(place.locality ?: "")
                builder.append(place.thoroughfare ?: "")
            }
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        return builder.toString()
    }



    /**
     * Each constant's name is appended to "android.permission." in checkPermission, so the names
     * must match the platform permission names exactly.
     */
    private enum class  Permission{
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION
    }

    /**
     * 检查权限
     */
    private fun checkPermission(
        context: Context,
        permName: Permission
    ): Boolean {
        // For ACCESS_COARSE_LOCATION this checks "android.permission.ACCESS_COARSE_LOCATION".
        val perm = context.checkCallingOrSelfPermission("android.permission.$permName")
        return perm == PackageManager.PERMISSION_GRANTED
    }


    /**
     * 获取地址信息
     */
    private fun getLocationAddress(
        mContext: Context,
        location: Location
    ): String? {
        var adrressStr: String = ""
        val geoCoder = Geocoder(mContext, Locale.CHINESE)
        try {
            //解析经纬度
            val addresses = geoCoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            // An empty result list throws here; the IOException catch below does not handle that,
            // so it reaches getLocationStr.
            val address = addresses[0]
            Log.w("LocationTool", "远程获取定位全部为: $address")
            if (address.getAddressLine(0) != null && address.getAddressLine(0) != "") {
                adrressStr = address.getAddressLine(0)
                if (address.getAddressLine(1) != null && address.getAddressLine(1) != "") {
                    adrressStr += address.getAddressLine(1)
                    Log.w("LocationTool", "获取成功第一种: $adrressStr")
                }
                Log.w("LocationTool", "获取成功第一种: $adrressStr")
            } else if ("" == adrressStr && (address.featureName != null && address.featureName != "")
            ) {
                // A null locality is concatenated as the text "null", which is stripped at the
                // end.
                adrressStr = address.locality + address.featureName
                Log.w("LocationTool", "获取成功第二种: $adrressStr")
            } else {
                if (address.maxAddressLineIndex >= 2) {
                    adrressStr =
                        address.getAddressLine(1) + address.getAddressLine(2)
                } else {
                    adrressStr = address.getAddressLine(1) ?: ""
                }
                Log.w("LocationTool", "获取成功第三种: $adrressStr")

            }
            if (address.adminArea != null) {
                adrressStr += "," + address.adminArea
            }
            if (address.locality != null) {
                adrressStr += "," + address.locality
            }
            if (address.subLocality != null) {
                adrressStr += "," + address.subLocality
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Removes every "null" substring, including any that is part of real address text.
        return if (adrressStr.contains("null")) {
            adrressStr.replace("null", "")
        } else adrressStr
    }

    /**
     * 判断用户是否开启Gps定位
     */
    private fun isOPenGPS(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 通过WLAN或移动网络确定的位置
        val network = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True if either satellite or network positioning is enabled, so network-only devices
        // still pass.
        return gps || network
    }


}
