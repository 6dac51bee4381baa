/*
 * Deletes the wrapped zip file when the object is called as a no-argument function.
 */
package me.valnolin.tv

import java.io.File

class DeleteZipFile(private val zipFile: File) : () -> Unit {
    override fun invoke() {
            zipFile.delete()
    }
}
