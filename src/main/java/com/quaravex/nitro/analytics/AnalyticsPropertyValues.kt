/*
 * Defines the fixed strings that the app's analytics calls use as event categories, page titles,
 * event actions and event values, plus a few labels for marketing flavor, channel and login
 * status. All of them are compile-time constants, so each use site receives the text itself, and
 * changing a string here changes what every caller sends. Several names share one text, such as
 * the three that read "Article Details" and the two that read "Cancelled". For those names the
 * text alone cannot show which constant a caller used. The groups are separated only by name
 * prefix, not by type, so the compiler accepts any of them wherever a String is expected.
 */
package com.quaravex.nitro.analytics

/**
 * Categories group related events. Most are in title case, but ANALYTICS_CATEGORY_CATEGORY is all
 * capitals, and the login category has the same text as ANALYTICS_EVENT_ACTION_LOGIN.
 */
const val ANALYTICS_CATEGORY_CATEGORY = "CATEGORY"
const val ANALYTICS_CATEGORY_RECOMMENDATIONS = "Recommendations"
const val ANALYTICS_CATEGORY_PURCHASE = "Purchase"
const val ANALYTICS_CATEGORY_APP_UPDATE = "App Update"
const val ANALYTICS_CATEGORY_APP_START = "App Start"
const val ANALYTICS_CATEGORY_HOME = "Home"
const val ANALYTICS_CATEGORY_SEARCH = "Search"
const val ANALYTICS_CATEGORY_LOGIN = "Login"
const val ANALYTICS_CATEGORY_ERROR = "Error"
const val ANALYTICS_CATEGORY_SERVICE = "Service"
const val ANALYTICS_CATEGORY_VOUCHER = "Voucher"
const val ANALYTICS_CATEGORY_POPUP = "Popup"
const val ANALYTICS_CATEGORY_PUSH_NOTIFICATION = "Push Notification"
const val ANALYTICS_CATEGORY_ARTICLE_DETAILS = "Article Details"

/**
 * Page titles name screens. ANALYTICS_PAGE_TITLE_SETTINGS has the same text as
 * ANALYTICS_EVENT_ACTION_SETTINGS. ANALYTIC_PAGE_TITLE_ARTICLE_DETAILS_SCREENSHOT uses the
 * ANALYTIC_ prefix, so a search for ANALYTICS_PAGE_TITLE does not find it.
 */
const val ANALYTICS_PAGE_TITLE_MUSIC_QUEUE = "Music Queue"
const val ANALYTICS_PAGE_TITLE_MY_LIBRARY = "My Library"
const val ANALYTICS_PAGE_TITLE_SETTINGS = "Settings"
const val ANALYTICS_PAGE_TITLE_LIST_ITEMS_NUMBER = "List Items Number"
const val ANALYTICS_PAGE_TITLE_ERROR_PAGE = "Error Page"
const val ANALYTICS_PAGE_TITLE_MENU_SCREEN_VISIT = "Menu Screen Visit"
const val ANALYTICS_PAGE_TITLE_SEARCH_RESULTS = "Search Results"
const val ANALYTICS_PAGE_TITLE_TUTORIAL = "Tutorial"
const val ANALYTICS_PAGE_TITLE_ARTICLE_DETAILS = "Article Details"
const val ANALYTIC_PAGE_TITLE_ARTICLE_DETAILS_SCREENSHOT = "Article Details Screenshot"
const val ANALYTICS_PAGE_TITLE_VIEW_PURCHASE_SUCCESS = "View Purchase Successful"
const val ANALYTICS_PAGE_TITLE_SUB_ACTIVATION = "Sub Activation Screen"
const val ANALYTICS_PAGE_TITLE_SUB_PROMO = "Sub Promo Screen"
const val ANALYTICS_PAGE_TITLE_POST_SUB_PURCHASE = "Post Sub Purchase Screen"

const val ANALYTICS_PAGE_TITLE_VOUCHER_REDEMPTION_SCREEN = "Voucher Redemption Screen"

const val ANALYTICS_PAGE_TITLE_SUB_UPGRADE = "Sub Upgrade Screen"
const val ANALYTICS_PAGE_TITLE_SUB_UPGRADE_CONFIRMATION = "Sub Upgrade Confirmation Screen"

const val ANALYTICS_PAGE_TITLE_SUB_CANCELLATION_CONFIRMATION = "Sub Cancellation Confirmation Screen"

const val ANALYTICS_PAGE_TITLE_SUB_PURCHASE_CONFIRMATION = "Sub Purchase Confirmation Screen"

/**
 * With subscription and without subscription form a pair of opposite states. Subscribed
 * successfully and subscription option are separate texts.
 */
const val ANALYTICS_PAGE_SUBSCRIBED_SUCCESSFULLY = "Subscribed Successfully"
const val ANALYTICS_PAGE_WITH_SUBSCRIPTION = "With Subscription"
const val ANALYTICS_PAGE_WITHOUT_SUBSCRIPTION = "Without Subscription"

const val ANALYTICS_PAGE_WITH_SUBSCRIPTION_OPTION = "Subscription Option"


/**
 * Event actions name what the user or the app did. The login pair marks the attempt and its
 * success, and the failure actions are defined further down.
 */
const val ANALYTICS_EVENT_ACTION_LOGIN = "Login"
const val ANALYTICS_EVENT_ACTION_LOGIN_SUCCEEDED = "Login Success"

const val ANALYTICS_EVENT_ACTION_REDEEM_VOUCHER_CLICKED = "Redeem Voucher Clicked"
const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_CLICKED = "Sub Upgrade Clicked"

const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_CONFIRMATION = "Sub Upgrade Confirmation"
const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_SUCCESS = "Sub Upgrade Success"
const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_FAILURE = "Sub Upgrade Failure"

const val ANALYTICS_EVENT_ACTION_SUB_PURCHASE_CLICKED = "Sub Purchase Clicked"
const val ANALYTICS_EVENT_ACTION_SUB_PURCHASE_CONFIRMATION = "Sub Purchase Confirmation"
const val ANALYTICS_EVENT_ACTION_VOUCHER_REDEEM_SUCCEEDED = "Voucher Redeem Success"
const val ANALYTICS_EVENT_ACTION_CONFIRM_PAYMENT_CLICKED = "Payment Confirmation Clicked"
const val ANALYTICS_EVENT_ACTION_CONFIRM_PAYMENT_CANCELED = "Payment Confirmation Canceled"

/**
 * Manual and automatic login failures have separate actions, so failed auto logins can be counted
 * apart from failed manual ones.
 */
const val ANALYTICS_EVENT_ACTION_LOGIN_FAILED = "Login Failed"
const val ANALYTICS_EVENT_ACTION_AUTO_LOGIN_FAILED = "Auto Login Failed"
const val ANALYTICS_EVENT_ACTION_LOGOUT = "Logout"
const val ANALYTICS_EVENT_ACTION_SETTINGS = "Settings"
const val ANALYTICS_EVENT_ACTION_CLICK_DATA_SHARING = "Click Data Sharing"
const val ANALYTICS_EVENT_ACTION_BACK_BUTTON_CLICKED = "Back Button Clicked"

/**
 * First launch and an ordinary app open are distinct actions, so a first launch can be counted
 * apart from later opens.
 */
const val ANALYTICS_EVENT_ACTION_FIRST_APP_START = "First App Launch"
const val ANALYTICS_EVENT_ACTION_APP_OPEN = "App Open"

const val ANALYTICS_EVENT_ACTION_NEW_APP_INFO = "New App Info"

/**
 * Format pattern with one string slot. For example,
 * String.format(ANALYTICS_EVENT_ACTION_CUSTOM_INSTALLER, "Android") gives "Android Installer", the
 * same text as the next constant. Used without formatting, it sends the literal "%s Installer".
 */
const val ANALYTICS_EVENT_ACTION_CUSTOM_INSTALLER = "%s Installer"
const val ANALYTICS_EVENT_ACTION_ANDROID_INSTALLER = "Android Installer"

const val ANALYTICS_EVENT_ACTION_APP_UPDATE_SUCCESS = "App Update Success"
const val ANALYTICS_EVENT_ACTION_APP_UPDATE_ERROR = "App Update Error"

const val ANALYTICS_EVENT_ACTION_ADD_TO_PLAY_LIST = "Add To PlayList"
const val ANALYTICS_EVENT_ACTION_ADD_TO_FAVORITES = "Click To Favorites"

const val ANALYTICS_EVENT_ACTION_SEND_TECHNICAL_PROBLEMS = "Sent Technical Problems"

const val ANALYTICS_EVENT_CLICK_TO_SUBSCRIPTION_OPTION = "Subscription Option Clicked"

const val ANALYTICS_EVENT_ACTION_IN_APP_PURCHASE_SUCCESS = "InApp Purchase Success"

const val ANALYTICS_EVENT_ACTION_JOIN_MY_MUZE = "Join My Muze Clicked"

const val ANALYTICS_EVENT_ACTION_VOUCHER_REDEEM_FAILED = "Voucher Redeem Failed"
const val ANALYTICS_EVENT_ACTION_SET_LANGUAGE = "Set Language"

const val ANALYTICS_EVENT_ACTION_SUB_PROMO_RESPONSE = "Sub Promo Response"
const val ANALYTICS_EVENT_ACTION_SUB_CANCELLATION_CLICKED = "Sub Cancellation Clicked"
const val ANALYTICS_EVENT_ACTION_SUB_CANCELLATION_CONFIRMATION = "Sub Cancellation Confirmation"
const val ANALYTICS_EVENT_ACTION_SUBSCRIBE = "Subscribe Button Clicked"

const val ANALYTICS_EVENT_ACTION_PUSH_NOTIFICATION_TAPPED = "Push Notification Tapped"

const val ANALYTICS_EVENT_ACTION_GAME_PURCHASE_CANCELLED = "Purchase Game Failed"

const val ANALYTICS_EVENT_ARTICLE_DETAILS = "Article Details"

const val ANALYTICS_EVENT_PURCHASE_OK = "Purchase Ok"

/**
 * Marketing flavor takes one of two values, on portal or off portal, written in capitals without a
 * space.
 */
const val ANALYTICS_MARKETING_FLAVOR_ON_PORTAL = "ONPORTAL"
const val ANALYTICS_MARKETING_FLAVOR_OFF_PORTAL = "OFFPORTAL"

const val ANALYTICS_CHANNEL_APP_ANDROID = "APP Android"

const val ANALYTICS_VALUE_EVENT_CANCELLED = "Cancelled"

/**
 * Login status takes one of these two values.
 */
const val ANALYTICS_AUTHORIZATION_STATUS_LOGGED_IN = "Logged In"
const val ANALYTICS_AUTHORIZATION_STATUS_NOT_LOGGED_IN = "Not Logged In"

/**
 * Subscription cancellation also has click and confirmation actions. The cancelled, success and
 * failure texts here are each distinct from those.
 */
const val ANALYTICS_EVENT_ACTION_SUB_CANCELLED = "Subscription Cancelled"
const val ANALYTICS_EVENT_ACTION_SUB_CANCELLATION_SUCCESS = "Sub Cancellation Success"
const val ANALYTICS_EVENT_ACTION_SUB_CANCELLATION_FAILURE = "Sub Cancellation Failure"

const val ANALYTICS_EVENT_ACTION_SUB_PURCHASE_FAILED = "Purchase Subscription Failed"
const val ANALYTICS_EVENT_ACTION_SUB_PURCHASE_SUCCEEDED = "Purchase Subscription Success"

/**
 * On and off, like opt-in and opt-out below, are paired values for a two-state setting.
 */
const val ANALYTICS_EVENT_VALUE_ON = "On"
const val ANALYTICS_EVENT_VALUE_OFF = "Off"

const val ANALYTICS_EVENT_VALUE_LCM_REFRESH_TOKEN = "LCM Refresh Token"
const val ANALYTICS_VALUE_EVENT_OE_REFRESH_TOKEN = "OE Refresh Token"

const val ANALYTICS_EVENT_VALUE_LINK_SUCCEEDED = "Link Success"
const val ANALYTICS_EVENT_VALUE_LINK_FAILED = "Link Failed"

/**
 * The manual and auto login values mirror the two login failure actions, one value for each way a
 * login can start.
 */
const val ANALYTICS_EVENT_VALUE_MANUAL_LOGIN = "Manual Login"
const val ANALYTICS_EVENT_VALUE_AUTO_LOGIN = "Auto Login"
const val ANALYTICS_EVENT_VALUE_BY_USER = "By User"

const val ANALYTICS_EVENT_VALUE_CANNOT_REFRESH_TOKEN = "Cannot Refresh Token"

const val ANALYTICS_EVENT_VALUE_SESSION_EXPIRED = "Session Expired"
const val ANALYTICS_EVENT_VALUE_PIN_VERIFICATION_FAILED = "Pin Verification Failed"



/**
 * Voucher redemption outcomes: invalid campaign, ended campaign, code already used, and errors
 * during or after a redeem.
 */
const val ANALYTICS_EVENT_VALUE_ERROR_AFTER_REDEEM = "Error After Redeem"
const val ANALYTICS_EVENT_VALUE_INVALID_CAMPAIGN = "Invalid Campaign"
const val ANALYTICS_EVENT_VALUE_CAMPAIGN_ENDED = "Campaign Ended"
const val ANALYTICS_EVENT_VALUE_ALREADY_USED = "Already Used"
const val ANALYTICS_EVENT_VALUE_REDEEM_ERROR = "Redeem Error"

/**
 * These two upgrade actions use the longer Click Subscription wording, not the Sub Upgrade wording
 * of the upgrade actions above.
 */
const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_CANCELLED = "Click Subscription Upgrade Cancelled"
const val ANALYTICS_EVENT_ACTION_SUB_UPGRADE_CONFIRMED = "Click Subscription Upgrade Confirm"

const val ANALYTICS_EVENT_VALUE_OPT_IN = "Opt-in"
const val ANALYTICS_EVENT_VALUE_OPT_OUT = "Opt-out"

const val ANALYTICS_EVENT_VALUE_SUBS_ALREADY_OWNED = "Subs Already Owned"

/**
 * Generic outcome values that are not tied to one category. Cancel, Cancelled and Cancelled By
 * User are three different texts.
 */
const val ANALYTICS_EVENT_VALUE_SUCCEEDED = "Succeeded"
const val ANALYTICS_EVENT_VALUE_FAILED = "Failed"
const val ANALYTICS_EVENT_VALUE_CANCEL = "Cancel"
const val ANALYTICS_EVENT_VALUE_CONFIRM = "Confirm"
const val ANALYTICS_EVENT_VALUE_CONFIRMED = "Confirmed"
const val ANALYTICS_EVENT_VALUE_GET_URL = "Get Url"
const val ANALYTICS_EVENT_VALUE_NOT_FOUND = "Not Found"
const val ANALYTICS_EVENT_VALUE_UNSUPPORTED_URL = "URL Type Not Supported"
const val ANALYTICS_EVENT_VALUE_UNKNOWN = "Unknown"
const val ANALYTICS_EVENT_VALUE_NO_SPACE = "No Space Left"
const val ANALYTICS_EVENT_VALUE_NOT_SUPPORTED = "Is Not Supported"
const val ANALYTICS_EVENT_VALUE_CANCELLED = "Cancelled"
const val ANALYTICS_EVENT_VALUE_CANCELLED_BY_USER = "Cancelled By User"

const val ANALYTICS_EVENT_VALUE_EXPIRED = "Expired"

/**
 * App store outcomes are kept separate from the download outcomes below, each as a success and a
 * failure value.
 */
const val ANALYTICS_EVENT_VALUE_APP_STORE_SUCCEEDED = "App Store Succeeded"
const val ANALYTICS_EVENT_VALUE_APP_STORE_FAILED = "App Store Failed"

/**
 * Download outcomes cover success, error and cancellation by the user. Storage not writable is a
 * separate reason.
 */
const val ANALYTICS_EVENT_VALUE_DOWNLOAD_SUCCEEDED = "App Downloaded Successfully"
const val ANALYTICS_EVENT_VALUE_DOWNLOAD_ERROR = "Download Error"
const val ANALYTICS_EVENT_VALUE_DOWNLOAD_CANCELED = "Download Canceled by User"

const val ANALYTICS_EVENT_VALUE_STORAGE_NOT_WRITABLE = "Storage Not Writable"
