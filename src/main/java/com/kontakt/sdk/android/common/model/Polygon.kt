/*
 * A Parcelable polygon made of a UUID and an ordered list of PolygonPoint vertices. writeToParcel
 * writes the id, then the vertex count, then each point, and CREATOR reads them back in exactly
 * that order, so the two methods must change together.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.UUID

class Polygon(
    val id: UUID,
    val polygon: List<PolygonPoint>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Polygon) return false
        if (id != other.id) return false
        if (polygon != other.polygon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + polygon.hashCode()
        return result
    }

    override fun toString(): String {
        return "Polygon(id=$id, polygon=$polygon)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The UUID travels as a Serializable, so the reader has to cast readSerializable back to
        // UUID.
        out.writeSerializable(id)

        // The count comes first so the reader knows how many points follow; an empty list writes 0
        // and reads back as an empty list.
        out.writeInt(polygon.size)
        for (point in polygon) {
            point.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Polygon> = object : Parcelable.Creator<Polygon> {
            override fun createFromParcel(`in`: Parcel): Polygon {
                val id = `in`.readSerializable() as UUID
                val size = `in`.readInt()
                val polygon: MutableList<PolygonPoint> = ArrayList(size)
                for (i in 0 until size) {
                    // Each point is read by PolygonPoint's own creator, which mirrors
                    // point.writeToParcel above.
                    polygon.add(PolygonPoint.CREATOR.createFromParcel(`in`))
                }

                return Polygon(
                    id,
                    polygon)
            }

            override fun newArray(size: Int): Array<Polygon?> {
                return arrayOfNulls(size)
            }
        }
    }

}
