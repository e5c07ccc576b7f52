package com.tortavio.formcreator

import android.app.Application

/**
 * The application class named in the manifest; FormViewModel reaches the app context through it.
 */
class FormCreatorApplication : Application()
