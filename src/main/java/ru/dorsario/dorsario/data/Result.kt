package ru.dorsario.dorsario.data

/**
 * A generic class that holds a value with its loading status.
 */
sealed class Result<out T > {
    /**
     * Success requires non-null data, Error carries only message text, and Loading is one shared
     * instance.
     */
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val message: String) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$message]"
            Loading -> "Loading"
        }
    }
}
