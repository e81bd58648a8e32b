/*
 * Converts Image to and from JSON, mapping captureTime to captured, pngBase64 to content,
 * rawBase64 to raw, calibrationBase64 to calibration, and recognitionBoxes to a key of the same
 * name. Each value is handled by the adapter gson supplies for its type. Date format and polygon
 * encoding therefore come from the surrounding Gson setup, including PolygonTypeAdapter when
 * PortalBeamPojosFactoryProvider is registered. Reading accepts the keys in any order and skips
 * unknown ones.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.Polygon
import java.util.Date

/**
 * A type adapter for [Image].
 */
class ImageTypeAdapter(private val gson: Gson) : TypeAdapter<Image>() {
    /**
     * Each nested adapter is resolved from gson on first use, without locking, so building this
     * adapter does not itself trigger lookups.
     */
    private val date_adapter: TypeAdapter<Date> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(Date::class.java)
    }
    private val string_adapter: TypeAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(String::class.java)
    }
    /**
     * The list adapter is requested with a parameterized List<Polygon> token so each element goes
     * through the Polygon adapter; getAdapter returns an untyped adapter for such a token, hence
     * the unchecked cast.
     */
    private val list_polygon_adapter: TypeAdapter<List<Polygon>> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(TypeToken.getParameterized(List::class.java, Polygon::class.java)) as TypeAdapter<List<Polygon>>
    }

    override fun write(writer: JsonWriter, obj: Image?) {
        if (obj == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()

        // All five keys are always written, even when a value is null; whether nulls reach the
        // output depends on the writer's serializeNulls setting.
        writer.name("captured")
        date_adapter.write(writer, obj.captureTime)
        writer.name("content")
        string_adapter.write(writer, obj.pngBase64)
        writer.name("raw")
        string_adapter.write(writer, obj.rawBase64)
        writer.name("calibration")
        string_adapter.write(writer, obj.calibrationBase64)
        writer.name("recognitionBoxes")
        list_polygon_adapter.write(writer, obj.recognitionBoxes)

        writer.endObject()
    }

    override fun read(reader: JsonReader): Image? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var captureTime: Date? = null
        var pngBase64: String? = null
        var rawBase64: String? = null
        var calibrationBase64: String? = null
        var recognitionBoxes: List<Polygon>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.peek() === JsonToken.NULL) {
                reader.nextNull()
                continue
            }

            val name = reader.nextName()

            when (name) {
                "captured" ->
                    captureTime = date_adapter.read(reader)
                "content" ->
                    pngBase64 = string_adapter.read(reader)
                "raw" ->
                    rawBase64 = string_adapter.read(reader)
                "calibration" ->
                    calibrationBase64 = string_adapter.read(reader)
                "recognitionBoxes" ->
                    recognitionBoxes = list_polygon_adapter.read(reader)
                else ->
                    reader.skipValue()
            }
        }

        reader.endObject()
        // Only recognitionBoxes is mandatory: the other four fields stay null when absent, but a
        // missing or null recognitionBoxes throws NullPointerException.
        return Image(
            captureTime,
            pngBase64,
            rawBase64,
            calibrationBase64,
            recognitionBoxes!!
        )
    }
}
