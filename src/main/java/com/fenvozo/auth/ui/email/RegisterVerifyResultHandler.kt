/*
 * Handles a code for the entered email: 1 pops the register screen and sends EmailUI.doLoginResult
 * with that email, and any other value calls resetEditText.
 */
package com.fenvozo.auth.ui.email

class RegisterVerifyResultHandler(
    private val registerFragment: RegisterFragment,
    private val email: String
) : Function1<Int, Unit> {
    override fun invoke(errorCode: Int) {
        if (errorCode == 1) {
            registerFragment.popBackStack()
            registerFragment.listener?.invoke(
                EmailUI.doLoginResult,
                mapOf("email" to email)
            )
        } else {
            registerFragment.resetEditText()
        }
    }
}
