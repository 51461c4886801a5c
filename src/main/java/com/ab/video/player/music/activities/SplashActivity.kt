/*
 * Entry screen that goes straight to MainActivity.
 */
package com.ab.video.player.music.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }
}
