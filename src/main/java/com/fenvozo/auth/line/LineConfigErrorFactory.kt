/*
 * Builds the Line configuration error result, suggesting that the channel id meta-data key be set
 * in AndroidManifest.xml.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal object LineConfigErrorFactory : () -> Result {
    override fun invoke(): Result {
        return Result(LineProvider.Domain, LineProvider.LineConfigError, "LineConfigError", mapOf("suggestion" to "set '${LineProvider.ChannelIdKey}'' to meta-data in AndroidManifest.xml"))
    }
}
