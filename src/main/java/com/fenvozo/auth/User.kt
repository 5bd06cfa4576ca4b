/*
 * The signed-in user, as the token JSON holds it ({userId, memberNumber, verifiedIdentity,
 * nationality, deviceRegistrationPolicy, verifiedDevice, verifiedAge, providerUsers,
 * gameProfile?}), and the links of other providers to it. A link changes the session: the new
 * token JSON goes to accessTokenChangedListener, which the AccessToken sets.
 */
package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import org.json.JSONObject
import kotlin.jvm.internal.Ref

class User(jsonObject: JSONObject) {
    private val jsonObject = JSONObject(jsonObject.toString())

    val memberNumber: Long = jsonObject.optLong("memberNumber")

    val providerUsers: List<ProviderUser> = jsonObject.optJSONArray("providerUsers")?.let { array ->
        (0 until array.length()).mapNotNull { ProviderUser.from(array.optString(it)) }
    } ?: listOf()

    var gameProfile = GameProfile(jsonObject.optJSONObject("gameProfile") ?: JSONObject())

    var accessTokenChangedListener: ((JSONObject) -> Unit)? = null

    /** The type of the provider this session signed in with. */
    val loginProviderType: Int
        get() = providerUsers.firstOrNull { it.isLogin }?.type ?: 0

    val isGuest: Boolean
        get() = providerUsers.any { it.isMain && it.type == 0 }

    fun toJSONObject(): JSONObject = JSONObject(jsonObject.toString()).put("gameProfile", gameProfile.toJSONObject())

    /**
     * Links the provider's account: a guest becomes a member of it (registered first with the
     * platform's terms for register), a member gets it as another channel. The callback runs on
     * the thread of the last server reply.
     */
    fun link(activity: Activity, provider: Provider, callback: LinkCallback) {
        provider.login(activity, LinkResultHandler(provider, this, activity, callback))
    }

    /** The same with the terms the user agreed to; provider.map may hold birth, nation and email_verify_token. */
    fun link(activity: Activity, provider: Provider, termsOfServiceDataList: List<TermsOfServiceData>, callback: LinkCallback) {
        val registerValues = listOf("birth", "nation", "email_verify_token").map { key ->
            Ref.ObjectRef<String>().also { it.element = provider.map[key] ?: "" }
        }
        provider.map -= listOf("birth", "nation", "email_verify_token")
        provider.login(activity, LinkProviderLoginHandler(provider, this, activity, callback, termsOfServiceDataList,
            registerValues[0], registerValues[1], registerValues[2]))
    }

    /** POST {auth_sign_url}/sign/v1.0/game/link_member: the provider's member becomes this user's main account. */
    fun linkGameMember(context: Context, provider: Provider, map: Map<String, String>, callback: (Result) -> Unit) {
        val language = Localization.getLanguageString(context)
        MegaGateway.linkGameMember(context, Constants.get("auth_sign_url", "https://s-api.example"),
            Gateway.makeHeaders(context, Auth.accessToken?.token, language), makeLinkBody(provider, map), language,
            AccountLinkCallback(context, this, callback))
    }

    /** POST {auth_sign_url}/sign/v1.0/game/link_channel: the provider's account becomes another way to sign in. */
    fun linkGameChannel(context: Context, provider: Provider, map: Map<String, String>, callback: (Result) -> Unit) {
        val language = Localization.getLanguageString(context)
        MegaGateway.linkGameChannel(context, Constants.get("auth_sign_url", "https://s-api.example"),
            Gateway.makeHeaders(context, Auth.accessToken?.token, language), makeLinkBody(provider, map), language,
            LinkTokenHandler(context, this, LinkGameChannelCallback(callback)))
    }

    /** POST {auth_sign_url}/sign/v1.0/game/del_channel: the provider's channel is taken off this user. */
    fun unlinkGameChannel(context: Context, provider: Provider, callback: (Result) -> Unit) {
        val language = Localization.getLanguageString(context)
        MegaGateway.unlinkGameChannel(context, Constants.get("auth_sign_url", "https://s-api.example"),
            Gateway.makeHeaders(context, Auth.accessToken?.token, language), makeLinkBody(provider, mapOf()), language,
            UnlinkResultHandler(context, this) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    private fun makeLinkBody(provider: Provider, map: Map<String, String>): JSONObject {
        val body = JSONObject()
        map.forEach { (key, value) -> body.putIgnoreException(key, value) }
        body.putIgnoreException("account_type", provider.providerType)
        body.putIgnoreException("provider_cd", provider.providerCode)
        body.putIgnoreException("client_id", Constants.get("client_id", ""))
        body.putIgnoreException("service_id", Constants.get("service_id", ""))
        return body
    }

    /** The terms a member registers with, the required ones agreed. */
    fun getTermsOfServiceDataListForRegister(context: Context, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        TermsOfService.fetchForRegister(context, TermsAgreementHandler(callback))
    }
}
