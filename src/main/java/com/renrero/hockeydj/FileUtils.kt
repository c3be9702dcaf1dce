package com.renrero.hockeydj

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /**
     * Copies the picked content into the app's own files folder, named as the picked file, and
     * returns the copy's path. That path holds the package name, which the delete prompts test for.
     */
    fun importFile(context: Context, uri: Uri?): String {
        var name = uri!!.lastPathSegment!!
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        val file = File(context.filesDir, name)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }
}
