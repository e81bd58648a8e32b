/*
 * Holds one set of soap dispenser readings and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the nested Creator rebuilds
 * an instance by reading them back in exactly that order. Any field added, removed or reordered
 * must therefore change in both methods together, or every later value is read into the wrong
 * field.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcel
import android.os.Parcelable
import java.util.EnumSet

data class SoapDispenserTelemetry(
    val serialNumber: Int,
    val charge: Int,
    val activationsInThousands: Int,
    val activationsExact: Int,
    val refillsInThirties: Int,
    val status: EnumSet<*>,
    val config: DispenserConfiguration,
    val dispenseBreakDurationS: Int,
    val distributorCode: Int
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(serialNumber)
            writeInt(charge)
            writeInt(activationsInThousands)
            writeInt(activationsExact)
            writeInt(refillsInThirties)
            // The EnumSet goes through Java serialization and is cast back to an untyped
            // EnumSet<*> in createFromParcel.
            writeSerializable(status)
            // Only the enum constant's name is stored; valueOf on read throws if the string is not
            // the name of a DispenserConfiguration constant.
            writeString(config.name)
            writeInt(dispenseBreakDurationS)
            writeInt(distributorCode)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SoapDispenserTelemetry> = Creator()
    }

    class Creator : Parcelable.Creator<SoapDispenserTelemetry> {
        override fun createFromParcel(parcel: Parcel): SoapDispenserTelemetry {
            return parcel.run {
                SoapDispenserTelemetry(
                    readInt(), readInt(), readInt(), readInt(), readInt(),
                    readSerializable() as EnumSet<*>, DispenserConfiguration.valueOf(readString()!!),
                    readInt(), readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<SoapDispenserTelemetry?> {
            return arrayOfNulls(size)
        }
    }
}
