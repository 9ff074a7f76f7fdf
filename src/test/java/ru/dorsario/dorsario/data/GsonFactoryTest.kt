package ru.dorsario.dorsario.data

import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dorsario.dorsario.DEFAULT_DATE_FORMAT
import ru.dorsario.dorsario.data.api.GsonFactory

class GsonFactoryTest {

    private val gson = GsonFactory.create()

    @Test
    fun longFieldsAlsoTakeADateString() {
        // Both date layouts give the same millis, for primitive and boxed Long alike.
        val millis = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault()).parse("2020-03-01 10:30")!!.time
        assertEquals(
            listOf(millis, millis),
            listOf(
                gson.fromJson("\"2020-03-01 10:30\"", Long::class.javaPrimitiveType!!),
                gson.fromJson("\"01.03.2020 10:30\"", Long::class.javaObjectType)
            )
        )
    }

    @Test
    fun nullableFieldsAreReadAsLenientlyAsPlainOnes() {
        assertEquals(true, gson.fromJson("1", Boolean::class.javaObjectType))
        // 1 reads as true, and 1.5 as the Int 1, with the fraction dropped.
        assertEquals(1, gson.fromJson("1.5", Int::class.javaObjectType))
    }
}
