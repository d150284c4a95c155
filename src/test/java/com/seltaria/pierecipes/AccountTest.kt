/*
 * Robolectric tests of the account flow across HomeActivity, AccountActivity and
 * SendRecipeActivity: checking the sign-in input, syncing favourites with Favorites/<uid> in the
 * database, signing out and sending a recipe. Each test starts HomeActivity through the AppTest
 * helpers, acts through the real views, then checks toasts, preferences and database values.
 */
package com.seltaria.pierecipes

import android.widget.EditText
import android.widget.ImageView
import app.recipes.AccountFragment
import app.recipes.SignInFragment
import com.dil.pierecipes.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    // One account a test: the app's database listeners of earlier tests live on in the process.
    private val email = "cook${++accounts}@example.com"

    companion object {
        /**
         * Counts instances across the whole process, so each test's email gets the next number.
         */
        private var accounts = 0
    }

    /**
     * Throws when no one is signed in, so call it only after a sign-in.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /**
     * Reads a value by adding a listener and letting Launch.idle run the pending work; the result
     * stays null if no value arrived by then, as with an empty path.
     */
    private fun db(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().reference.child(path).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { value = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        Launch.idle()
        return value
    }

    private fun signIn(activity: HomeActivity) {
        // Tab 4 is the profile tab, which shows SignInFragment while the user is signed out.
        selectTab(activity, 4)
        activity.findViewById<EditText>(R.id.signInEmail).setText(email)
        activity.findViewById<EditText>(R.id.signInPassword).setText("secret")
        click(activity.findViewById(R.id.signInButton))
    }

    @Test
    fun signInNeedsBothFieldsThenShowsTheAccountAndUploadsLocalFavourites() {
        val activity = home()
        click(row(activity, 1).findViewById(R.id.buttonFavor))
        selectTab(activity, 4)
        activity.findViewById<EditText>(R.id.signInEmail).setText(email)
        // With the password left empty, the button only shows a toast and signs no one in.
        click(activity.findViewById(R.id.signInButton))
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        signIn(activity)
        assertTrue(shown(activity) is AccountFragment)
        assertTrue(shows(activity, email))
        // Signing in copies the local favourite string to Favorites/<uid>.
        assertEquals("000051", db("Favorites/" + uid()))
    }

    @Test
    fun aRemoteListReplacesTheLocalOneAndAToggleIsWrittenBack() {
        // Signs in through the API only to learn the account's uid, then signs out so that the app
        // starts signed out.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret")
        val uid = uid()
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.child("Favorites/$uid").setValue("000012")
        prefs("myfavoritesnew").edit().putString("numbers", "000051").commit()
        val activity = home()
        signIn(activity)
        // On sign-in, the remote "000012" replaces the local "000051" rather than merging with it.
        assertEquals("000012", prefs("myfavoritesnew").getString("numbers", null))
        selectTab(activity, 0)
        val heart = row(activity, 1).findViewById<ImageView>(R.id.buttonFavor)
        // The row-1 heart is outlined because that replacement took its recipe out of the list.
        assertEquals(R.drawable.ic_heart_outline_black_24dp, shadowOf(heart.drawable).createdFromResId)
        click(heart)
        // The toggle appends the card's number after the remote one and writes the whole string
        // back.
        assertEquals("000012000051", db("Favorites/$uid"))
    }

    @Test
    fun afterSigningOutAToggleChangesOnlyTheLocalList() {
        val activity = home()
        signIn(activity)
        val uid = uid()
        selectTab(activity, 0)
        selectTab(activity, 4)
        click(activity.findViewById(R.id.accountButton))
        // Signs out in AccountActivity, which the profile tab's account button opens.
        click(next(activity).findViewById(R.id.signOutButton))
        returnTo(activity)
        selectTab(activity, 0)
        click(row(activity, 1).findViewById(R.id.buttonFavor))
        // While signed out, a toggle reaches only the preferences, and the remote path stays
        // empty.
        assertEquals("000051", prefs("myfavoritesnew").getString("numbers", null))
        assertNull(db("Favorites/$uid"))
    }

    @Test
    fun aSignedInUserSendsARecipeUnderTheirUid() {
        val activity = home()
        signIn(activity)
        click(activity.findViewById(R.id.sendRecipeButton))
        val send = next(activity)
        // An empty title is refused with a toast before anything is written.
        click(send.findViewById(R.id.sendButton))
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast())
        assertNull(db("recipes/" + uid()))
        send.findViewById<EditText>(R.id.sendTitle).setText("Plum tart")
        send.findViewById<EditText>(R.id.sendIngredients).setText("plums")
        send.findViewById<EditText>(R.id.sendSteps).setText("bake")
        click(send.findViewById(R.id.sendButton))
        assertEquals("Recipe sent", ShadowToast.getTextOfLatestToast())
        // push stores the recipe under one generated key, so the uid node holds a single child.
        val sent = (db("recipes/" + uid()) as Map<*, *>).values.single()
        assertEquals(mapOf("title" to "Plum tart", "ingredients" to "plums", "steps" to "bake"), sent)
    }

    @Test
    fun signingOutReturnsTheProfileTabToTheFormAndSendingThenNeedsSignIn() {
        val activity = home()
        signIn(activity)
        click(activity.findViewById(R.id.accountButton))
        val account = next(activity)
        assertTrue(shows(account, email))
        click(account.findViewById(R.id.signOutButton))
        assertTrue(account.isFinishing)
        returnTo(activity)
        // Coming back resumes AccountFragment, which finds no user and swaps in SignInFragment.
        assertTrue(shown(activity) is SignInFragment)
        activity.openSendRecipe()
        Launch.idle()
        assertTrue(shows(activity, "Sign in to add a recipe"))
        // While signed out, openSendRecipe shows the sign-in message and starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
