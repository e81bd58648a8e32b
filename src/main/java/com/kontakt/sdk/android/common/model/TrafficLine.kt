/*
 * A line segment between two integer points that can be built from an eight-character hex string
 * or passed through a Parcel. writeToParcel writes the four coordinates as ints in x1, y1, x2, y2
 * order, and CREATOR reads them in that same order because the constructor arguments are
 * positional.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcel
import android.os.Parcelable

class TrafficLine(
    private val x1: Int,
    private val y1: Int,
    private val x2: Int,
    private val y2: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TrafficLine) return false
        if (x1 != other.x1) return false
        if (y1 != other.y1) return false
        if (x2 != other.x2) return false
        if (y2 != other.y2) return false

        return true
    }

    override fun hashCode(): Int {
        var result = x1
        result = 31 * result + y1
        result = 31 * result + x2
        result = 31 * result + y2
        return result
    }

    override fun toString(): String {
        return "TrafficLine(x1=$x1, y1=$y1, x2=$x2, y2=$y2)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(x1)
        out.writeInt(y1)
        out.writeInt(x2)
        out.writeInt(y2)
    }

    companion object {

        /**
         * Each two-character slice is read as one base-16 value from 0 to 255, so "0A14FF00" gives
         * x1=10, y1=20, x2=255, y2=0. Characters after the eighth are ignored. A shorter string
         * throws StringIndexOutOfBoundsException, and a pair that is not hex throws
         * NumberFormatException.
         */
        @JvmStatic
        fun fromHexString(hex: String): TrafficLine {
            val x1: Int = hex.substring(0, 2).toInt(16)
            val y1: Int = hex.substring(2, 4).toInt(16)
            val x2: Int = hex.substring(4, 6).toInt(16)
            val y2: Int = hex.substring(6, 8).toInt(16)

            return TrafficLine(x1, y1, x2, y2)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TrafficLine> = object : Parcelable.Creator<TrafficLine> {
            override fun createFromParcel(`in`: Parcel): TrafficLine {
                return TrafficLine(
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt())
            }

            override fun newArray(size: Int): Array<TrafficLine?> {
                return arrayOfNulls(size)
            }
        }
    }

}
