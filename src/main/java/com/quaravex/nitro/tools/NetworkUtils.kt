/*
 * Reports the device's country code and current connection details. Country lookup tries the SIM,
 * then either a CDMA home-operator lookup or the network country, then the locale, then a string
 * resource. The first two-letter value found is returned upper-cased. Network type maps the active
 * network's subtype to a generation label, and the Wi-Fi check scans every network.
 */
package com.quaravex.nitro.tools

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R

import java.util.Locale

object NetworkUtils {

    @SuppressLint("PrivateApi")
    private fun getCDMACountryIso(): String? {
        try {
            // Reflection is used because SystemProperties is not in the public SDK; the Class is
            // passed as receiver, which a static call ignores.
            val c = Class.forName("android.os.SystemProperties")
            val systemPropertyGet = c.getMethod("get", String::class.java)
            val homeOperator = systemPropertyGet.invoke(c, "ro.cdma.home.operator.numeric") as String
            // The first three digits of the numeric home operator are the mobile country code; for
            // example "310004" gives 310, which maps to "US".
            val mcc = Integer.parseInt(homeOperator.substring(0, 3))
            val CDMANetworksMap = getCDMANetworksMap()

            // An unlisted code yields null; a short or non-numeric property or a failed reflection
            // call throws, is logged below and also yields null.
            return CDMANetworksMap[mcc]
        } catch (ignored: Exception) {
            LoggerManager.warn(ignored, "Error occurred when trying to obtain country code for CDMA device")
        }

        return null
    }

    private fun getCDMANetworksMap(): HashMap<Int, String> {
        return object : HashMap<Int, String>() {
            init {
                put(330, "PR")
                put(310, "US")
                put(311, "US")
                put(312, "US")
                put(316, "US")
                put(283, "AM")
                put(460, "CN")
                put(455, "MO")
                put(414, "MM")
                put(619, "SL")
                put(450, "KR")
                put(634, "SD")
                put(434, "UZ")
                put(232, "AT")
                put(204, "NL")
                put(262, "DE")
                put(247, "LV")
                put(255, "UA")
            }
        }
    }

    /**
     * Get device country code, if possible
     *
     * @param context
     * @return country code represented by string, the default country code otherwise
     */
    @JvmStatic
    fun getDeviceCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode : String? = tm.simCountryIso

        // Each stage accepts only a non-null, exactly two-character value, so an empty or
        // malformed code moves on to the next source.
        if (countryCode != null && countryCode.length == 2) return countryCode.uppercase(Locale.getDefault())

        // On CDMA phones networkCountryIso is never consulted; the home-operator lookup takes its
        // place.
        countryCode = if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            getCDMACountryIso()
        } else {
            tm.networkCountryIso
        }

        if (countryCode != null && countryCode.length == 2) return countryCode.uppercase(Locale.getDefault())

        // The locale's country is empty when the locale has no region, which falls through to the
        // string resource.
        countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            //noinspection deprecation
            context.resources.configuration.locale.country
        }

        if (countryCode != null && countryCode.length == 2) return countryCode.uppercase(Locale.getDefault())

        return NitroApplication.getInstance().getString(R.string.defaultCountryCode)
    }


    @JvmStatic
    fun getMobileNetworkType(): String {
        val currentNetwork = getNetworkInfo()
        // With no active network the subtype is null, which matches no branch and returns "Unknown
        // network type".
        return when (currentNetwork?.subtype) {
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                "3G"
            }
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN,
            19 /* LTE carrier aggregation, hidden in the SDK */ -> {
                "4G"
            }
            TelephonyManager.NETWORK_TYPE_NR -> {
                "5G"
            }
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> {
                "2G"
            }
            else -> {
                "Unknown network type"
            }
        }

    }

    @JvmStatic
    fun getNetworkInfo(): NetworkInfo? {
        // Relies on Utils for the application context, so callers pass no context.
        val connectivityManager = Utils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    @JvmStatic
    fun isOnWifiNetwork(): Boolean {
        val cm = Utils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isWifi = false
        // Every network is queried even after a match; the result is true if any is a connected
        // Wi-Fi network, and false if none are.
        for (network in cm.allNetworks) {
            val networkInfo = cm.getNetworkInfo(network)
            isWifi = isWifi or isWifiConnected(networkInfo)
        }
        return isWifi
    }

    private fun isWifiConnected(info: NetworkInfo?): Boolean =
            info != null && info.type == ConnectivityManager.TYPE_WIFI && info.isConnected
}
