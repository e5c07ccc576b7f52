package com.tortavio.formcreator.background.gdpr

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/*
 * Reads the IAB TCF v2 values that a consent SDK stores in the default shared preferences. Purposes
 * and vendors are strings of '0' and '1', the first character standing for purpose or vendor 1.
 */

private const val GOOGLE_VENDOR_ID = 755

@Suppress("DEPRECATION")
private fun preferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

private fun SharedPreferences.flags(key: String) = getString(key, "") ?: ""

private fun String.isSet(position: Int) = length >= position && this[position - 1] == '1'

/** True when the user is in a region where the GDPR applies, as the consent SDK found. */
fun isGDPR(context: Context): Boolean = preferences(context).getInt("IABTCF_gdprApplies", 0) == 1

/** True once a consent form was completed: its TC string is stored. */
fun didUseFormAlready(context: Context): Boolean = preferences(context).flags("IABTCF_TCString").isNotEmpty()

/** Non-personalised ads: storage (purpose 1) by consent, purposes 2, 7, 9, 10 by consent or legitimate interest. */
fun canShowAds(context: Context): Boolean = allowed(preferences(context), consent = listOf(1))

/** Personalised ads also need consent to purposes 3 and 4 (profile and its use). */
fun canShowPersonalizedAds(context: Context): Boolean = allowed(preferences(context), consent = listOf(1, 3, 4))

private fun allowed(preferences: SharedPreferences, consent: List<Int>): Boolean {
    val purposeConsents = preferences.flags("IABTCF_PurposeConsents")
    val purposeInterests = preferences.flags("IABTCF_PurposeLegitimateInterests")
    val vendorConsent = preferences.flags("IABTCF_VendorConsents").isSet(GOOGLE_VENDOR_ID)
    val vendorInterest = preferences.flags("IABTCF_VendorLegitimateInterests").isSet(GOOGLE_VENDOR_ID)
    return consent.all { purposeConsents.isSet(it) && vendorConsent } &&
        listOf(2, 7, 9, 10).all {
            (purposeConsents.isSet(it) && vendorConsent) || (purposeInterests.isSet(it) && vendorInterest)
        }
}
