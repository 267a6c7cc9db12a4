/*
 * Sends app usage events to Crashlytics Answers: each companion function builds a CustomEvent,
 * attaches zero or more string attributes and logs it through the Answers singleton. No state is
 * kept between calls, so the functions can be called in any order. Attribute keys come from shared
 * private constants, so every event about a package carries the same PackageName key. The nested
 * enum supplies the origin value for wallpaper shares.
 */
package com.velrivo.labs.util

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

class FabricUtil {

    /**
     * Where a wallpaper share started; reportWallpaperShare sends the constant's name, FROM_NAV or
     * FROM_SCREEN, as the from attribute.
     */
    enum class WallpaperShareLoc {
        FROM_NAV, FROM_SCREEN
    }

    companion object {

        /**
         * Attribute keys shared by the report functions; KEY_IS_OPEN labels every boolean flag,
         * including whether an alarm is set.
         */
        private const val KEY_CONTENT = "content"
        private const val KEY_TITLE = "title"
        private const val KEY_FROM = "from"
        private const val KEY_PACKAGE_NAME = "PackageName"
        private const val KEY_IS_OPEN = "Open"

        /**
         * Public event names, unlike the private keys, so code outside this class can pass them to
         * reportGenericEvent or logSimple.
         */
        const val EVENT_NAME_RATE = "RATE"
        const val EVENT_NAME_ABOUT = "ABOUT"
        const val EVENT_NAME_SHARE_LABS = "SHARE_LABS"

        /**
         * Logs an event that carries only its name, with no attributes.
         */
        fun reportGenericEvent(eventName: String) {
            val customEvent = CustomEvent(eventName)
            Answers.getInstance().logCustom(customEvent)
        }

        /**
         * from defaults to Apps when the caller omits it, so every uninstall event carries a from
         * attribute.
         */
        fun reportAppUninstall(packageName: String, from: String = "Apps") {
            val customEvent = CustomEvent("APP UNINSTALL")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)
            customEvent.putCustomAttribute(KEY_FROM, from)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportWallpaperShare(wallpaperShareLoc: WallpaperShareLoc) {
            val customEvent = CustomEvent("WALLPAPER SHARE")
            customEvent.putCustomAttribute(KEY_FROM, wallpaperShareLoc.name)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportAppShare(packageName: String) {
            val customEvent = CustomEvent("APP SHARE")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportAppStop(packageName: String) {
            val customEvent = CustomEvent("APP STOP")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportAppNavigation(packageName: String) {
            val customEvent = CustomEvent("OPEN APP")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportDetailsNavigation(packageName: String) {
            val customEvent = CustomEvent("APP DETAILS")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)

            Answers.getInstance().logCustom(customEvent)
        }

        /**
         * Attributes are sent as strings here, so the flag goes out as the text true or false; the
         * two alarm functions below follow the same pattern.
         */
        fun reportStorageAlarm(isSet: Boolean) {
            val customEvent = CustomEvent("STORAGE ALARM")
            customEvent.putCustomAttribute(KEY_IS_OPEN, isSet.toString())

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportBatteryAlarm(isSet: Boolean) {
            val customEvent = CustomEvent("BATTERY ALARM")
            customEvent.putCustomAttribute(KEY_IS_OPEN, isSet.toString())

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportFullyChargedAlarm(isSet: Boolean) {
            val customEvent = CustomEvent("FULLY CHARGED ALARM")
            customEvent.putCustomAttribute(KEY_IS_OPEN, isSet.toString())

            Answers.getInstance().logCustom(customEvent)
        }

        /**
         * Name and Size are sent as given; count is converted to text, so the attribute holds
         * digits such as 12 rather than a number.
         */
        fun reportDeleteFiles(name: String, size: String, count: Int) {
            val customEvent = CustomEvent("DELETE FILES")
            customEvent.putCustomAttribute("Name", name)
            customEvent.putCustomAttribute("Size", size)
            customEvent.putCustomAttribute("Count", count.toString())

            Answers.getInstance().logCustom(customEvent)
        }

        /**
         * Logs both the info title and the copied content as attributes.
         */
        fun reportDeviceInfoCopy(title: String, content: String) {
            val customEvent = CustomEvent("COPY DEVICE INFO")
            customEvent.putCustomAttribute(KEY_TITLE, title)
            customEvent.putCustomAttribute(KEY_CONTENT, content)

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportChangeWallpaper() {
            val customEvent = CustomEvent("CHANGE WALLPAPER")
            Answers.getInstance().logCustom(customEvent)
        }

        fun reportRealTimeAnalyze(isOpen: Boolean) {
            val customEvent = CustomEvent("REAL TIME ANALYZE")
            customEvent.putCustomAttribute(KEY_IS_OPEN, isOpen.toString())

            Answers.getInstance().logCustom(customEvent)
        }

        fun reportNavigateToPlayStore(packageName: String) {
            val customEvent = CustomEvent("NAVIGATE TO STORE")
            customEvent.putCustomAttribute(KEY_PACKAGE_NAME, packageName)

            Answers.getInstance().logCustom(customEvent)
        }

        /**
         * Does the same as reportGenericEvent: logs an event with the given name and no
         * attributes.
         */
        fun logSimple(name: String) {
            Answers.getInstance().logCustom(CustomEvent(name))
        }
    }
}
