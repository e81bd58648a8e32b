/*
 * Two dose modes; dispenser telemetry takes both a set of them and a single one.
 */
package com.kontakt.sdk.android.ble.spec

/**
 * How much soap a dispenser gives on one activation.
 */
enum class DispenserConfiguration {
    SINGLE_DOSE,
    DOUBLE_DOSE
}
