/*
 * Shows the signed-in user's email on the profile tab and sends its two buttons to HomeActivity.
 * Both listeners cast activity to HomeActivity, so HomeActivity must host this fragment. When the
 * screen resumes with no user, as after signing out in AccountActivity, the fragment replaces
 * itself in R.id.container with SignInFragment.
 */
package app.recipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dil.pierecipes.R
import com.google.firebase.auth.FirebaseAuth
import com.seltaria.pierecipes.HomeActivity

/**
 * The signed-in account on the profile tab, with the account and send-a-recipe buttons.
 */
class AccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account, container, false)
        // With no signed-in user the email line is set to an empty string rather than null.
        view.findViewById<TextView>(R.id.accountEmail).text =
            FirebaseAuth.getInstance().currentUser?.email ?: ""
        view.findViewById<Button>(R.id.accountButton).setOnClickListener {
            (activity as HomeActivity).openAccount()
        }
        view.findViewById<Button>(R.id.sendRecipeButton).setOnClickListener {
            (activity as HomeActivity).openSendRecipe()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Signed out in AccountActivity: the profile tab goes back to the sign-in form.
        if (FirebaseAuth.getInstance().currentUser == null) {
            parentFragmentManager.beginTransaction().replace(R.id.container, SignInFragment()).commit()
        }
    }
}
