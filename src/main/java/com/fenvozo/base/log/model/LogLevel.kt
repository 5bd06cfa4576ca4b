package com.fenvozo.base.log.model

/**
 * TEST marks traces meant for the SDK's own diagnosis.
 */
enum class LogLevel {
    ERROR,
    INFO,
    TEST
}
