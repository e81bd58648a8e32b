/*
 * An integer x, y point, compared by value and written to a Parcel as two ints, x first.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcel
import android.os.Parcelable

class PolygonPoint(
    val x: Int,
    val y: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PolygonPoint) return false
        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    override fun hashCode(): Int {
        // Equal points give equal hashes. For example, (1,2) gives 33, as does (0,33), and large
        // values wrap around in Int arithmetic.
        return 31 * x + y
    }

    override fun toString(): String {
        return "PolygonPoint(x=$x, y=$y)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(x)
        out.writeInt(y)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PolygonPoint> = object : Parcelable.Creator<PolygonPoint> {
            override fun createFromParcel(`in`: Parcel): PolygonPoint {
                // Arguments are evaluated left to right, so the first int read becomes x, matching
                // the order in writeToParcel.
                return PolygonPoint(`in`.readInt(), `in`.readInt())
            }

            override fun newArray(size: Int): Array<PolygonPoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
