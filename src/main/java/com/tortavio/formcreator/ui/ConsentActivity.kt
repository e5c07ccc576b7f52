/*
 * Runs consent before the main screen: every incoming intent requests consent info, optionally
 * after clearing stored consent. Depending on status and form availability, it shows the consent
 * form, repeating while the status stays REQUIRED, or calls initAdsAndAnalytics directly. That
 * step sets Crashlytics and Analytics collection from isGDPR, blocks with a dialog when ads cannot
 * be shown, and otherwise starts MainActivity with an npa flag. Failures show a non-cancelable
 * dialog whose OK resets consent and restarts.
 */
package com.tortavio.formcreator.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.tortavio.formcreator.R
import com.tortavio.formcreator.background.gdpr.canShowAds
import com.tortavio.formcreator.background.gdpr.canShowPersonalizedAds
import com.tortavio.formcreator.background.gdpr.didUseFormAlready
import com.tortavio.formcreator.background.gdpr.isGDPR
import com.tortavio.formcreator.ui.main.MainActivity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ConsentActivity : ComponentActivity() {
    private lateinit var consentInformation: ConsentInformation
    private lateinit var progressBar: ProgressBar
    /**
     * Kept after a successful load; the show call reads it back with !! because it was just
     * assigned.
     */
    private var consentForm: ConsentForm? = null
    /**
     * Non-personalized flag, computed in initAdsAndAnalytics and sent to MainActivity as the npa
     * extra.
     */
    private var npa = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consent)
        progressBar = findViewById(R.id.progressBar)
        progressBar.indeterminateDrawable.setColorFilter(getColor(R.color.welcome_screen))
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent restarts the whole flow, so a resetConsent extra also works on an already
        // running instance.
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        val resetConsent = intent.getBooleanExtra("resetConsent", false)
        startConsent(resetConsent)
    }

    private fun startConsent(reset: Boolean = false) {
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Reset clears the welcome text and the stored consent before the new request is made.
        if (reset) {
            findViewById<TextView>(R.id.welcomeText).text = ""
            consentInformation.reset()
        }

        consentInformation.requestConsentInfoUpdate(
            this, params,
            {
                // Without a form to show, the consent stored so far decides in initAdsAndAnalytics.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    initAdsAndAnalytics()
                } else if (consentInformation.isConsentFormAvailable) {
                    loadForm()
                } else {
                    initAdsAndAnalytics()
                }
            }) { error ->
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    initAdsAndAnalytics()
                } else if (didUseFormAlready(applicationContext)) {
                    initAdsAndAnalytics()
                } else { // dialog with blocking OK button that offers to try again
                    showErrorDialog(R.string.offline_dialog_message)
                }
            }
    }

    private fun loadForm() {
        UserMessagingPlatform.loadConsentForm(this, { form ->
            consentForm = form
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                // Closing the form reloads it, so the form is shown again for as long as the
                // status stays REQUIRED; any other status after loading leads to
                // initAdsAndAnalytics.
                consentForm!!.show(this@ConsentActivity) {
                        loadForm()
                    }
            } else {
                initAdsAndAnalytics()
            }
        }) { showErrorDialog(R.string.offline_dialog_message) }
    }

    private fun initAdsAndAnalytics() {
        val isGDPR = isGDPR(applicationContext)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!isGDPR)
        FirebaseAnalytics.getInstance(applicationContext).setAnalyticsCollectionEnabled(!isGDPR)
        // When isGDPR is true but canShowAds is false, the dialog replaces navigation and
        // MainActivity is not started.
        if (isGDPR && !canShowAds(applicationContext)) {
            showErrorDialog(R.string.consent_dialog_message)
            return
        }
        // Example: status NOT_REQUIRED gives false whatever canShowPersonalizedAds says; status
        // OBTAINED with canShowPersonalizedAds false gives true.
        npa =
            consentInformation.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED && !canShowPersonalizedAds(applicationContext)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("npa", npa)
        startActivity(intent)
    }

    private fun showErrorDialog(messageStringId: Int) {
        if (!isFinishing) {
            try {
                // A dialog is built only from STARTED on; in earlier states, or if building
                // throws, the message is silently skipped.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || lifecycle.currentState.isAtLeast(
                        Lifecycle.State.RESUMED
                    )
                ) {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.consent_dialog_title))
                        .setMessage(messageStringId)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok)) { dialog, which ->
                            consentInformation.reset()
                            // Consent was just reset here, so the retry starts with the default
                            // reset of false.
                            startConsent()
                        }
                        .show()
                }
            } catch (ignored: Exception) {
            }
        }
    }


    private fun logConsentStatus(status: Int, from: String) {
        // Maps the status constant to its name, with Something else for unknown values, and logs
        // it under the consent tag.
        val consentString = when (status) {
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            else -> "Something else"
        }
        Log.e("consent", "consent ($from) status $consentString")
    }
}
