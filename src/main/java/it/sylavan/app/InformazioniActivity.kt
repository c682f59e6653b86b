/*
 * Shows the app name and its installed version on the about screen, with a back button that closes
 * it and starts with the focus.
 */
package it.sylavan.app

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** About: the app's name and version. */
class InformazioniActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_informazioni)
        // If the package lookup throws or there is no version name, the version becomes "", so the
        // formatted line still shows, just without a number.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        } catch (e: Exception) {
            ""
        }
        findViewById<TextView>(R.id.titolo).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.versione).text = getString(R.string.informazioni_versione, version)
        val back = findViewById<Button>(R.id.indietro)
        back.setOnClickListener { finish() }
        back.requestFocus()
    }
}
