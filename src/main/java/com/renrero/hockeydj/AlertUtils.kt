package com.renrero.hockeydj

import android.content.Context
import androidx.appcompat.app.AlertDialog

object AlertUtils {

    /**
     * Shows an alert with an OK button and returns it, so a caller can act when it is dismissed.
     */
    fun showAlert(context: Context, title: String, message: String): AlertDialog {
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
