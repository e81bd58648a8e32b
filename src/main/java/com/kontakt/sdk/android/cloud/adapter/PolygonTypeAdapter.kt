/*
 * Converts Polygon to and from a JSON object with an id key holding a UUID and a polygon key
 * holding a list of PolygonPoint values. The UUID and list encodings are delegated to adapters
 * taken from gson, so their format follows whatever Gson is configured with. Keys may arrive in
 * any order, and unknown keys are ignored.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Polygon
import com.kontakt.sdk.android.common.model.PolygonPoint
import java.util.UUID

/**
 * A type adapter for [Polygon].
 */
class PolygonTypeAdapter(private val gson: Gson) :
    TypeAdapter<Polygon>() {
    /**
     * Fetched lazily from gson on first use, without locking.
     */
    private val uuid_adapter: TypeAdapter<UUID> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(UUID::class.java)
    }

    /**
     * Requested with a parameterized List<PolygonPoint> token so each element is serialized by the
     * PolygonPoint adapter; the cast restores the element type that getAdapter does not carry.
     */
    private val list_polygonpoint_adapter: TypeAdapter<List<PolygonPoint>> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(
            TypeToken.getParameterized(List::class.java, PolygonPoint::class.java)
        ) as TypeAdapter<List<PolygonPoint>>
    }


    override fun write(writer: JsonWriter, obj: Polygon?) {
        if (obj == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("id")
        uuid_adapter.write(writer, obj.id)
        writer.name("polygon")
        list_polygonpoint_adapter.write(writer, obj.polygon)
        writer.endObject()
    }

    override fun read(reader: JsonReader): Polygon? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var id: UUID? = null
        var polygon: List<PolygonPoint>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.peek() === JsonToken.NULL) {
                reader.nextNull()
                continue
            }

            val name = reader.nextName()

            when (name) {
                "id" ->
                    id = uuid_adapter.read(reader)
                "polygon" ->
                    polygon = list_polygonpoint_adapter.read(reader)
                else ->
                    reader.skipValue()
            }
        }

        reader.endObject()
        // Both fields are required: if id or polygon was absent or held null, the assertion throws
        // NullPointerException.
        return Polygon(id!!, polygon!!)
    }
}
