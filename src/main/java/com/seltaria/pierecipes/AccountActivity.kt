/*
 * Shows the current user's email, or a blank line if no one is signed in, and signs out when the
 * button is pressed. Finishing returns to HomeActivity, where AccountFragment.onResume finds no
 * user and shows SignInFragment.
 */
package com.seltaria.pierecipes

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dil.pierecipes.R
import com.google.firebase.auth.FirebaseAuth

/**
 * The signed-in account's email and a sign-out button that closes the screen.
 */
class AccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val auth = FirebaseAuth.getInstance()
        findViewById<TextView>(R.id.accountEmail).text = auth.currentUser?.email ?: ""
        findViewById<Button>(R.id.signOutButton).setOnClickListener {
            // signOut runs before finish, so the user is already null by the time the profile tab
            // resumes.
            auth.signOut()
            finish()
        }
    }
}
