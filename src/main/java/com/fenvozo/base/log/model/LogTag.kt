package com.fenvozo.base.log.model

/**
 * value is the text a trace carries for the tag.
 */
enum class LogTag(val value: String) {
    CALL("call"),
    CALLBACK("callback"),
    CLICK("click"),
    VIEW("view"),
    WEBVIEW("webview")
}
