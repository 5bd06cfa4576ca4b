/*
 * Turns a log tag value into its string: a predefined tag gives the value of its tag, and a custom
 * tag gives its stored string.
 */
package com.fenvozo.base

import com.fenvozo.base.log.model.LogTagValue

internal object LogTagResolver : (LogTagValue) -> String {
    override fun invoke(logTagValue: LogTagValue): String =
        when (logTagValue) {
            is LogTagValue.Predefined -> logTagValue.tag.value
            is LogTagValue.Custom -> logTagValue.tag
        }
}
