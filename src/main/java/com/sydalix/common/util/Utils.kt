/*
 * Builds Storage Access Framework intents and takes persistable access to the URIs they return.
 * openSafActivity picks the file picker or the folder-tree picker from the params, newFileTOSAF
 * builds a create-document request, and requestUriPermission is meant to run on a URI that comes
 * back from such a request. The object keeps no state, so calls can happen in any order.
 */
package com.sydalix.common.util

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity

object Utils : SAFSampleInterface {
    override fun openSafActivity(params: OpenSafParams): Intent {
        // The FILE model opens single documents; any other model opens the folder-tree picker,
        // which gets no type or multiple-selection extra.
        val action = if (params.getModel() == OpenSafModel.FILE) {
            Intent.ACTION_OPEN_DOCUMENT
        } else {
            Intent.ACTION_OPEN_DOCUMENT_TREE
        }
        val intent = Intent(action)
        if (params.getModel() == OpenSafModel.FILE) {
            intent.type =
                if (TextUtils.isEmpty(params.getMimeType())) "*/*" else params.getMimeType()
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.isMultiple())
        }
        // These grant flags are added to the request, and a URI returned with a persistable grant
        // is what requestUriPermission needs.
        if (params.getRequestPersistablePermission()) {
            intent.flags = intent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        }
        return intent
    }

    override fun newFileTOSAF(name: String, mimeType: String): Intent {
        val intent =
            Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.type = mimeType
        intent.putExtra(Intent.EXTRA_TITLE, name)
        return intent
    }

    /**
     * Returns false on any exception, such as the SecurityException the resolver throws when no
     * persistable grant exists for the URI.
     */
    override fun requestUriPermission(activity: AppCompatActivity, uri: Uri): Boolean {
        try {
            activity.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
