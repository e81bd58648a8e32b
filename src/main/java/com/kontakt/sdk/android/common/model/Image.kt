/*
 * Holds one captured image: an optional capture time, optional Base64 payloads in PNG, raw and
 * calibration form, and the polygons recognised in the image. Equality and hashing use all five
 * fields, so two images match only when every payload and the whole box list match.
 */
package com.kontakt.sdk.android.common.model

import java.util.Date

class Image(
    val captureTime: Date?,
    val pngBase64: String?,
    val rawBase64: String?,
    val calibrationBase64: String?,
    val recognitionBoxes: List<Polygon>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Image) return false
        if (captureTime != other.captureTime) return false
        if (pngBase64 != other.pngBase64) return false
        if (rawBase64 != other.rawBase64) return false
        if (calibrationBase64 != other.calibrationBase64) return false
        if (recognitionBoxes != other.recognitionBoxes) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0 through Kotlin's Any?.hashCode(), so an image with no capture
        // time or payloads still hashes without throwing.
        var result = captureTime.hashCode()
        result = 31 * result + pngBase64.hashCode()
        result = 31 * result + rawBase64.hashCode()
        result = 31 * result + calibrationBase64.hashCode()
        result = 31 * result + recognitionBoxes.hashCode()
        return result
    }

    override fun toString(): String {
        return "Image(captureTime=$captureTime, pngBase64=$pngBase64, rawBase64=$rawBase64, calibrationBase64=$calibrationBase64, recognitionBoxes=$recognitionBoxes)"
    }


}
