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
            .registerTypeAdapter(Boolean::class.javaObjectType, booleanJsonDeserializer)
            .registerTypeAdapter(Date::class.java, dateJsonDeserializer)
            .registerTypeAdapter(LocalDateTime::class.java, localDateTimeJsonDeserializer)
            .registerTypeAdapter(Int::class.javaObjectType, integerJsonDeserializer)
            .registerTypeAdapter(Int::class.javaPrimitiveType, integerJsonDeserializer)
            .registerTypeAdapter(Long::class.javaObjectType, longJsonDeserializer)
            .registerTypeAdapter(Long::class.javaPrimitiveType, longJsonDeserializer)
            .registerTypeAdapter(Double::class.javaObjectType, doubleJsonDeserializer)
            .registerTypeAdapter(Double::class.javaPrimitiveType, doubleJsonDeserializer)
            .registerTypeAdapter(Array<String>::class.java, stringArrayJsonDeserializer)
            .registerTypeAdapter(object : TypeToken<List<String>>() {}.type, stringListJsonDeserializer)
            .create()
    }
}
