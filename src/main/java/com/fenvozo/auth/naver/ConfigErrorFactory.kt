/*
 * Builds the Result for missing client settings, with a suggestion naming the three manifest
 * meta-data keys; it serves as the initializer of NaverProvider's lazy config error.
 */
package com.fenvozo.auth.naver

import com.fenvozo.base.result.Result

class ConfigErrorFactory : () -> Result {

    override fun invoke(): Result {
        return Result(
            NaverProvider.Domain, NaverProvider.NaverConfigError,
            "NaverConfigError",
            mapOf<String, String>("suggestion" to "set 'com.fenvozo.auth.naver.client_id', 'com.fenvozo.auth.naver.client_secret', 'com.fenvozo.auth.naver.client_name' to meta-data in AndroidManifest.xml")
        )
    }
}
