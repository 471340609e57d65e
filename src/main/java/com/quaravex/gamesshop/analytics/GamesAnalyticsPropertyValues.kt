/*
 * Holds the fixed analytics labels for game screens, grouped as categories, event actions and
 * event values. As compile-time constants, they are copied into every place that uses them, so
 * editing a value changes the label at all of those places. The text is also what appears in
 * reports.
 */
package com.quaravex.gamesshop.analytics

// Categories
const val ANALYTICS_CATEGORY_HOMEPAGE = "Homepage"
const val ANALYTICS_CATEGORY_GAME = "Game"
const val ANALYTICS_CATEGORY_CLOUD_GAME = "Cloud Game"
const val ANALYTICS_CATEGORY_MOBILE_GAME = "Mobile Game"
const val ANALYTICS_CATEGORY_HTML5_GAME = "HTML5 Game"

// Events
const val ANALYTICS_EVENT_ACTION_CLICK_PLAY_GAME = "Click Play Game"
const val ANALYTICS_EVENT_ACTION_CLICK_UPDATE_GAME = "Click Update Game"
const val ANALYTICS_EVENT_ACTION_CLICK_INSTALL_GAME = "Click Install Game"
const val ANALYTICS_EVENT_ACTION_CLICK_UNINSTALL_GAME = "Click Uninstall Game"
const val ANALYTICS_EVENT_ACTION_SHARE_GAME = "Click Share Game"
const val ANALYTICS_EVENT_ACTION_MORE_BUTTON_CLICKED = "More Button Clicked"
const val ANALYTICS_EVENT_ACTION_SUBMIT_RATING = "Click Submit Rating"
const val ANALYTICS_EVENT_ACTION_NEW_APP_INFO = "New App Info"
/**
 * These are event values that go with an action, not actions themselves. Browser and Custom Tab
 * name where a game was opened.
 */
const val ANALYTICS_EVENT_VALUE_BROWSER = "Browser"
const val ANALYTICS_EVENT_VALUE_CUSTOM_TAB = "Custom Tab"
const val ANALYTICS_EVENT_VALUE_PACKAGE_PARSING_FAILED = "Package Parsing Failed"

/**
 * The HTML5 play action has a matching failure action, which is paired with the value below when
 * the device cannot open the game.
 */
const val ANALYTICS_EVENT_ACTION_PLAY_HTML5_GAME = "Click Play HTML5 Game"
const val ANALYTICS_EVENT_ACTION_PLAY_HTML5_GAME_FAILED = "Play HTML5 Game Failed"
const val ANALYTICS_EVENT_VALUE_DEVICE_CANNOT_OPEN_HTML5_GAME = "Device can't to open HTML5 game"

/**
 * Failure and success labels for installing a game.
 */
const val ANALYTICS_EVENT_ACTION_INSTALL_GAME_FAILED = "Install Game Failed"

const val ANALYTICS_EVENT_ACTION_GAME_INSTALLATION_SUCCESS = "Game Installed Successfully"
