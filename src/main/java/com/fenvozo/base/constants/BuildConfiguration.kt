package com.fenvozo.base.constants

/**
 * Selects the platform server that Constants.init asks. url is the server's base URL, which the
 * app's meta-data com.fenvozo.base.platform_url overrides.
 */
enum class BuildConfiguration(val url: String) {
    Live("https://platform.example"),
    Sandbox("https://sandbox-platform.example"),
    Dev("https://dev-platform.example");

    companion object {
        /**
         * Matches the name without regard to case; an unknown name gives null.
         */
        fun from(name: String): BuildConfiguration? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
