/*
 * Converts ImageResponse to and from a JSON object with the keys uniqueId and image, handing each
 * value to the adapter Gson supplies for its type. Writing always emits both keys in a fixed
 * order. Reading accepts the keys in any order, skips unknown keys, and needs both to be present.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse

/**
 * A type adapter for [ImageResponse].
 */
class ImageResponseTypeAdapter(private val gson: Gson) :
    TypeAdapter<ImageResponse>() {
    /**
     * Both nested adapters are looked up from gson on first use rather than in the constructor,
     * and without locking.
     */
    private val string_adapter: TypeAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(String::class.java)
    }

    private val image_adapter: TypeAdapter<Image> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(Image::class.java)
    }

    override fun write(writer: JsonWriter, obj: ImageResponse?) {
        if (obj == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()

        writer.name("uniqueId")
        string_adapter.write(writer, obj.uniqueId)
        writer.name("image")
        image_adapter.write(writer, obj.image)

        writer.endObject()
    }

    /**
     * A top-level JSON null yields null. Otherwise the object is scanned field by field into local
     * variables, and the result is built only after endObject.
     */
    override fun read(reader: JsonReader): ImageResponse? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var uniqueId: String? = null
        var image: Image? = null

        reader.beginObject()

        while (reader.hasNext()) {
            if (reader.peek() === JsonToken.NULL) {
                reader.nextNull()
                continue
            }

            val name = reader.nextName()

            when (name) {
                "uniqueId" ->
                    uniqueId = string_adapter.read(reader)
                "image" ->
                    image = image_adapter.read(reader)
                else ->
                    reader.skipValue()
            }
        }

        reader.endObject()
        // If either key was missing or held null, the non-null assertion throws
        // NullPointerException; for example, {"uniqueId":"a"} alone fails here because image is
        // still null.
        return ImageResponse(uniqueId!!, image!!)
    }
}
