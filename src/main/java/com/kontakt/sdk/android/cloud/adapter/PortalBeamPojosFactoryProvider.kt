/*
 * Plugs the three Portal Beam adapters into Gson. When Gson asks for an adapter for a type, create
 * picks one by raw class and returns null for anything else, which makes Gson fall back to its
 * other factories.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse
import com.kontakt.sdk.android.common.model.Polygon

/**
 * A factory of adapter for Portal Beam model classes:
 * - [com.kontakt.sdk.android.common.model.Polygon]
 * - [com.kontakt.sdk.android.common.model.ImageResponse]
 * - [com.kontakt.sdk.android.common.model.Image]
 */

class PortalBeamPojosFactoryProvider : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // isAssignableFrom also matches subclasses, and the first matching branch wins.
        val adapter: TypeAdapter<*>? = when {
            Polygon::class.java.isAssignableFrom(type.rawType) -> PolygonTypeAdapter(gson)
            ImageResponse::class.java.isAssignableFrom(type.rawType) ->
                ImageResponseTypeAdapter(gson)
            Image::class.java.isAssignableFrom(type.rawType) -> ImageTypeAdapter(gson)
            else -> null
        }
        // The cast is unchecked; each branch returns only the adapter for the class it tested.
        return adapter as TypeAdapter<T>?
    }
}
