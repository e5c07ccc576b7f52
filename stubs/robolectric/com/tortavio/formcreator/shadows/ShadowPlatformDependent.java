package com.tortavio.formcreator.shadows;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for RxJava 1's probe of the platform (rx.internal.util.PlatformDependent), compiled with
 * the tests only and registered in src/test/resources/robolectric.properties. The probe reads
 * android.os.Build through the system class loader; under Robolectric that is the un-instrumented
 * android-all, whose Build can't initialise, so every RxJava 1 scheduler (RxBinding's debounce)
 * would fail. Here it answers with the SDK level of the Robolectric platform, as Android would.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
