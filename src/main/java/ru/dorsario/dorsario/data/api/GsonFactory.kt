/*
 * Builds a lenient Gson whose deserializers accept loosely typed server JSON: booleans given as 1
 * or "true", integers and doubles that become 0 when the cast fails, dates in several text
 * patterns or as epoch seconds, and string lists. The deserializers are shared top-level values.
 * The Long deserializer falls back on the Date one, and the string-array deserializer delegates to
 * the list one.
 */
package ru.dorsario.dorsario.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import ru.dorsario.dorsario.DEFAULT_DATE_FORMAT
import ru.dorsario.dorsario.DEFAULT_DATE_FORMAT_2
import ru.dorsario.dorsario.DEFAULT_DATE_FORMAT_3
import ru.dorsario.dorsario.data.utils.longToDateTime
import ru.dorsario.dorsario.data.utils.safeParse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GsonFactory {
    fun create(): Gson {
        // Boolean, Int, Long and Double are each registered under both primitive and boxed class
        // because Gson picks adapters by exact type, so Int and Int? fields would otherwise be
        // handled differently.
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

/**
 * Only string primitives are parsed: "yyyy-MM-dd HH:mm" is tried first, and a null from that
 * safeParse moves on to "dd.MM.yyyy HH:mm"; numbers give null.
 */
internal val dateJsonDeserializer = JsonDeserializer { json, _ , _ ->
    if ((json as JsonPrimitive).isString) {
        SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault()).safeParse(json.asString)
            ?: SimpleDateFormat(DEFAULT_DATE_FORMAT_2, Locale.getDefault()).safeParse(json.asString)
    } else null
}
/**
 * Numbers, and strings made only of digits, are epoch seconds: 60 becomes 60 × SECOND = 60000 ms
 * for longToDateTime. Other strings go through the three patterns lazily, so a value with seconds
 * fails the first two strict formatters and matches the third; if none match, the result is null.
 */
internal val localDateTimeJsonDeserializer = JsonDeserializer{ json, _, _ ->
    val primitive = json as? JsonPrimitive ?: return@JsonDeserializer null
    return@JsonDeserializer when {
        primitive.isNumber -> longToDateTime(primitive.asLong * SECOND)
        primitive.isString -> {
            primitive.asString?.toLongOrNull()
                ?.let { longToDateTime(it * SECOND) }
                ?: arrayOf(
                        DEFAULT_DATE_FORMAT,
                        DEFAULT_DATE_FORMAT_2,
                        DEFAULT_DATE_FORMAT_3
                    )
                    .asSequence()
                    .map { DateTimeFormatter.ofPattern(it) }
                    .mapNotNull { formatter -> try { LocalDateTime.parse(primitive.asString, formatter) } catch (ex: Exception) { null} }
                    .firstOrNull()
        }
        else -> null
    }
}
/**
 * Only a ClassCastException becomes 0; a non-numeric string makes asInt throw
 * NumberFormatException, which escapes, while a numeric string such as "42" parses to 42.
 */
internal val integerJsonDeserializer = JsonDeserializer { json, _ , _ ->
    try {
        json.asInt
    } catch (e: ClassCastException) {
        0
    }
}
internal val doubleJsonDeserializer = JsonDeserializer { json, _ , _ ->
    try {
        json.asDouble
    } catch (e: ClassCastException) {
        0.0
    }
}
/**
 * Numbers and numeric strings pass straight through. A date string throws NumberFormatException
 * and is reparsed as a Date, returning epoch milliseconds, unlike the seconds used for
 * LocalDateTime; an unmatched string gives null.
 */
internal val longJsonDeserializer = JsonDeserializer { json, typeOfT , context ->
    try {
        json.asLong
    } catch (e: ClassCastException) {
        dateJsonDeserializer.deserialize(json, typeOfT, context)?.time
    } catch (e: NumberFormatException) {
        dateJsonDeserializer.deserialize(json, typeOfT, context)?.time
    }
}

/**
 * Milliseconds per second, used to turn epoch seconds into milliseconds.
 */
const val SECOND = 1000L

internal val booleanJsonDeserializer = JsonDeserializer { json, typeOfT , _ ->
    if (!json.isJsonNull) {
        when {
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            // asInt truncates, so 1.5 counts as 1 and gives true; every other number gives false.
            json.asJsonPrimitive.isNumber -> json.asInt == 1
            json.asJsonPrimitive.isString -> {
                // The comparison is case-sensitive, so "True" or "yes" give false.
                json.asString == "1" || "true" == json.asString
            }
            else -> throw IllegalArgumentException("can not convert $json $typeOfT to boolean")
        }
    } else false
}

internal val stringArrayJsonDeserializer = JsonDeserializer { json, typeOfT, context ->
    stringListJsonDeserializer.deserialize(json, typeOfT, context)?.toTypedArray()
}
/**
 * Input that is not an array yields an empty list rather than null, and each element is read with
 * asString, so the number 5 becomes "5".
 */
internal val stringListJsonDeserializer = JsonDeserializer { json, _, _ ->
    val result = mutableListOf<String>()
    if (json.isJsonArray) {
        val array = json.asJsonArray
        for (i in 0 until array.size()) {
            result.add(array[i].asString)
        }
    }
    result
}
