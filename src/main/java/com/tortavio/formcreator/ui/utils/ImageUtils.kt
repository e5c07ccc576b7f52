/*
 * Opens an image Uri in an external viewer through an ACTION_VIEW intent, and shows a long toast
 * instead when starting the viewer throws.
 */
package com.tortavio.formcreator.ui.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.widget.Toast

class ImageUtils {

    fun openImage(imageUri: Uri?, activity: Activity) {
        try {
            val builder = StrictMode.VmPolicy.Builder()
            // A VmPolicy built with no detections replaces any earlier policy, so no VM-level
            // StrictMode check is active while the intent carries the Uri.
            StrictMode.setVmPolicy(builder.build())
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(imageUri, "image/*")
            // Only the viewer that takes the intent may read the image, and only while it runs.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION

            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "No picture viewing app found on the device.\nPlease install one in order to view the pictures.", Toast.LENGTH_LONG).show()
        }
    }

}
