/*
 * Registers a broadcast receiver on a context and passes an export flag only on platform versions
 * that accept one.
 */
package com.kontakt.sdk.android.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

abstract class BroadcastReceiverUtils {

    companion object {

        @JvmStatic
        fun registerReceiver(context: Context?, receiver: BroadcastReceiver?, intentFilter: IntentFilter) {
            // A null context or receiver throws IllegalStateException here, before any
            // registration happens.
            checkNotNull(context)
            checkNotNull(receiver)

            // Android 13+ requires an explicit export flag for runtime-registered receivers
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
            } else {
                // Older versions take only the receiver and the filter, with no flag.
                context.registerReceiver(receiver, intentFilter)
            }
        }
    }

}
