/*
 * Pairs an Image with a uniqueId string; two responses are equal only when the ids match and the
 * images match, which compares every Image field.
 */
package com.kontakt.sdk.android.common.model

class ImageResponse(
    val uniqueId: String,
    val image: Image
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ImageResponse) return false
        if (uniqueId != other.uniqueId) return false
        if (image != other.image) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uniqueId.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageResponse(uniqueId=$uniqueId, image=$image)"
    }

}
