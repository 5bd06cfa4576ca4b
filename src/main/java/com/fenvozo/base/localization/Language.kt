package com.fenvozo.base.localization

/**
 * Unity sees the ordinal, so entries are only ever added at the end. System follows the device;
 * tag is the BCP 47 language tag of the others.
 */
enum class Language(val tag: String) {
    System(""),
    Korean("ko"),
    English("en"),
    Japanese("ja"),
    ChineseSimplified("zh-CN"),
    ChineseTraditional("zh-TW");

    companion object {
        fun from(ordinal: Int): Language? = entries.getOrNull(ordinal)
    }
}
