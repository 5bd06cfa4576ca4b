package com.fenvozo.base.log.model

/**
 * A trace tag: one of the predefined LogTags or free text.
 */
sealed class LogTagValue {
    data class Predefined(val tag: LogTag) : LogTagValue()
    data class Custom(val tag: String) : LogTagValue()
}

/**
 * A LogTag becomes Predefined; anything else becomes Custom with its text.
 */
fun logTagList(vararg tags: Any): List<LogTagValue> {
    return tags.map {
        if (it is LogTag) LogTagValue.Predefined(it) else LogTagValue.Custom(it.toString())
    }
}

fun String.logTagList(): List<LogTagValue> = logTagList(this)
