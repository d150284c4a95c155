/*
 * Writes a new recipe under recipes/<uid> through push, which gives each send its own child key,
 * so earlier sends stay in place. The sign-in check comes first, so a signed-out user sees
 * signInToAdd even when the title is empty. The title is stored trimmed; ingredients and steps are
 * stored as typed and may be empty.
 */
package com.seltaria.pierecipes

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dil.pierecipes.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Sends a recipe (title, ingredients, steps) to recipes/<uid>/<new key> in the database.
 */
class SendRecipeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_recipe)
        val title = findViewById<EditText>(R.id.sendTitle)
        val ingredients = findViewById<EditText>(R.id.sendIngredients)
        val steps = findViewById<EditText>(R.id.sendSteps)
        findViewById<Button>(R.id.sendButton).setOnClickListener {
            val user = FirebaseAuth.getInstance().currentUser
            if (user == null) {
                Toast.makeText(this, R.string.signInToAdd, Toast.LENGTH_SHORT).show()
            } else if (title.text.isBlank()) {
                Toast.makeText(this, R.string.enterRecipeTitle, Toast.LENGTH_SHORT).show()
            } else {
                val recipe = hashMapOf("title" to title.text.toString().trim(),
                    "ingredients" to ingredients.text.toString(), "steps" to steps.text.toString())
                // setValue starts the write, and the toast and finish follow at once without
                // waiting for its result.
                FirebaseDatabase.getInstance().reference.child("recipes").child(user.uid).push()
                    .setValue(recipe)
                Toast.makeText(this, R.string.recipeSent, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
