package ru.dorsario.dorsario.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.threeten.bp.LocalDateTime
import java.util.Date

object GsonFactory {
    fun create(): Gson {
        // Lenient mode lets Gson accept loosely formed JSON instead of failing the whole response.
        return GsonBuilder()
            .setLenient()
            .registerTypeAdapter(Boolean::class.java, booleanJsonDeserializer)
            .registerTypeAdapter(Date::class.java, dateJsonDeserializer)
            .registerTypeAdapter(LocalDateTime::class.java, localDateTimeJsonDeserializer)
            .registerTypeAdapter(Int::class.java, integerJsonDeserializer)
            .registerTypeAdapter(Int::class.javaPrimitiveType, integerJsonDeserializer)
            .registerTypeAdapter(Long::class.java, longJsonDeserializer)
            .registerTypeAdapter(Long::class.javaPrimitiveType, longJsonDeserializer)
            .registerTypeAdapter(Double::class.java, doubleJsonDeserializer)
            .registerTypeAdapter(Double::class.javaPrimitiveType, doubleJsonDeserializer)
            .registerTypeAdapter(Array<String>::class.java, stringArrayJsonDeserializer)
            .registerTypeAdapter(object : TypeToken<List<String>>() {}.type, stringListJsonDeserializer)
            .create()
    }
}
