/*
 * Checks the first start and the consent step through the launcher. launchApp follows the consent
 * screen to the main screen, and the menu can send the user back to consent with a reset. IAB TCF
 * values stored in the default shared preferences decide what the consent helpers report and
 * whether the launcher moves on. The database is forgotten before each test so the bundled
 * templates are seeded fresh.
 */
package com.tortavio.formcreator

import android.preference.PreferenceManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tortavio.formcreator.background.gdpr.canShowAds
import com.tortavio.formcreator.background.gdpr.canShowPersonalizedAds
import com.tortavio.formcreator.background.gdpr.didUseFormAlready
import com.tortavio.formcreator.background.gdpr.isGDPR
import com.tortavio.formcreator.ui.ConsentActivity
import com.tortavio.formcreator.ui.main.MainActivity
import com.tortavio.formcreator.ui.main.TutorialDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The start: the launcher's consent step, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() = forgetDatabase()

    @Test
    fun launcherLeadsThroughConsentToTheMainScreenWithTheBundledTemplates() {
        // launchApp follows each started activity, so this is the last one, reached only if
        // consent let the launcher pass.
        val main = launchApp() as MainActivity
        waitFor("the bundled templates") { templateRows(main) == BUNDLED.size }
        val pager = main.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("Templates", "Forms", "PDF Files"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        assertNotNull(main.findViewById(R.id.viewFab))
        assertEquals(app.getString(R.string.app_name), main.supportActionBar!!.title)
        // The main screen's intent must carry the "npa" extra as false; with a default of true, a
        // missing extra fails the check.
        assertFalse(main.intent.getBooleanExtra("npa", true))
        // the tutorial offer shows on a first start and closes
        val tutorial = main.supportFragmentManager.findFragmentByTag(TutorialDialogFragment.FRAGMENT_TAG) as TutorialDialogFragment
        // The tutorial is closed through its cancel button; its removal from the fragment manager
        // shows the dialog is gone.
        tutorial.dialog!!.findViewById<TextView>(R.id.cancelButton).performClick()
        waitFor("the tutorial to close") { main.supportFragmentManager.findFragmentByTag(TutorialDialogFragment.FRAGMENT_TAG) == null }
    }

    @Test
    fun consentRunsAgainAfterItsReset() {
        val main = launchApp()
        shadowOf(main).clickMenuItem(R.id.action_gdpr_compliance)
        // The reset menu item starts ConsentActivity again with resetConsent set.
        val again = shadowOf(main).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, again.component!!.className)
        assertTrue(again.getBooleanExtra("resetConsent", false))
        val consent = launch(again)
        // The relaunched consent screen leaves its welcome text empty and moves straight on to the
        // main screen.
        assertEquals("", consent.findViewById<TextView>(R.id.welcomeText).text.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(consent).nextStartedActivity.component!!.className)
    }

    /** The IAB TCF values a consent SDK stores decide whether and which ads may show. */
    @Test
    fun storedConsentDecidesWhetherAndWhichAdsMayShow() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // Writes gdprApplies as 1, the purpose consents as given, and vendor consents in which the
        // first 754 positions are refused and the next one, at index 754, is googleVendor.
        fun store(purposes: String, googleVendor: Char) = preferences.edit().putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_VendorConsents", "0".repeat(754) + googleVendor).commit()
        // With nothing stored, GDPR doesn't apply and no form counts as used.
        assertFalse(isGDPR(app) || didUseFormAlready(app))
        store("1111111111", '1')
        assertTrue(isGDPR(app) && canShowAds(app) && canShowPersonalizedAds(app))
        // Refusing only the third purpose still allows ads, but not personalised ones.
        store("1101111111", '1')
        assertTrue(canShowAds(app) && !canShowPersonalizedAds(app))
        // A refused googleVendor position forbids ads even though every purpose is given.
        store("1111111111", '0')
        assertFalse(canShowAds(app))
        preferences.edit().putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA").commit()
        assertTrue(didUseFormAlready(app))

        // With ads refused and a TC string stored, the launcher starts no activity and shows the
        // consent message instead.
        val refused = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertNull(shadowOf(refused).nextStartedActivity)
        assertEquals(app.getString(R.string.consent_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
