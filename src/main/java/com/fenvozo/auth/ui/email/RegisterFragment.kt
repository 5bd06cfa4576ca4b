/*
 * The e-mail registration screen as far as its handlers (RegisterErrorHandler,
 * RegisterVerifyResultHandler) use it: its listener, closing it, and emptying the address for
 * another try. Nothing in the SDK opens it yet.
 */
package com.fenvozo.auth.ui.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenvozo.auth.ui.databinding.StoveAuthUiEmailVerifyBinding
import com.fenvozo.base.result.Result

class RegisterFragment : Fragment() {
    var listener: ((Result, Map<String, String>) -> Unit)? = null
    private var binding: StoveAuthUiEmailVerifyBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StoveAuthUiEmailVerifyBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    fun resetEditText() {
        binding?.emailEditText?.setText("")
    }
}
