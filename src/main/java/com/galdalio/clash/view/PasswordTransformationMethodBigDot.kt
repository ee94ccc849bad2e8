/*
 * Replaces the platform's password mask with a view over the typed text that keeps its length but
 * reports every character as a big dot.
 */
package com.galdalio.clash.view

import android.text.method.PasswordTransformationMethod
import android.view.View

/** Hides a password with big dots instead of the platform's small ones. */
class PasswordTransformationMethodBigDot : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence = BigDots(source)

    private class BigDots(private val source: CharSequence) : CharSequence {
        override val length get() = source.length
        override fun get(index: Int) = '●'
        // A slice of the text stays masked as well.
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            BigDots(source.subSequence(startIndex, endIndex))
        override fun toString() = "●".repeat(length)
    }
}
