/*
 * Signs in with email and password through FirebaseAuth. On success it replaces itself in
 * R.id.container with AccountFragment; on failure it shows a toast. Empty input is caught before
 * any sign-in call is made. The completion callback can run after the fragment has left the
 * screen, so it returns early when the fragment is not added, because requireContext and
 * parentFragmentManager need an attached fragment.
 */
package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.google.firebase.auth.FirebaseAuth

/**
 * Email and password sign-in; once signed in, the profile tab shows AccountFragment.
 */
class SignInFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sign_in, container, false)
        val email = view.findViewById<EditText>(R.id.signInEmail)
        val password = view.findViewById<EditText>(R.id.signInPassword)
        view.findViewById<Button>(R.id.signInButton).setOnClickListener {
            // The email must hold a non-space character, but the password only needs to be
            // non-empty; the email is sent trimmed and the password exactly as typed.
            if (email.text.isBlank() || password.text.isEmpty()) {
                Toast.makeText(requireContext(), R.string.enterEmailPassword, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.text.toString().trim(), password.text.toString())
                .addOnCompleteListener { task ->
                    if (!isAdded) return@addOnCompleteListener
                    if (task.isSuccessful) {
                        parentFragmentManager.beginTransaction()
                            .replace(R.id.container, AccountFragment()).commit()
                    } else {
                        Toast.makeText(requireContext(), R.string.signInFailed, Toast.LENGTH_SHORT).show()
                    }
                }
        }
        return view
    }
}
