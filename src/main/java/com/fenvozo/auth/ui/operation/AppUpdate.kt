package com.fenvozo.auth.ui.operation

/** What the app-update dialog shows; a required update has no cancel button. */
class AppUpdate(val appName: String, val currentVersion: String, val latestVersion: String, val isRequired: Boolean)
