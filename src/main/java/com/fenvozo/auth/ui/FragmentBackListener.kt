/*
 * The back key of the auth UI's screen fragments: a fragment answers it in onBackPressed and hooks
 * it with stoveBackPressed when its view is made.
 */
package com.fenvozo.auth.ui

import androidx.activity.addCallback
import androidx.fragment.app.Fragment

interface FragmentBackListener {
    fun onBackPressed()
}

/** Sends the activity's back key to onBackPressed while this fragment's view lives. */
fun Fragment.stoveBackPressed(onBackPressed: () -> Unit) {
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { onBackPressed() }
}
