package com.syvator.localfile

// The result of a LocalFile operation: the value it gave, or the error it caught.
sealed class FileResult<out T> {
    data class Success<out T>(val value: T) : FileResult<T>()
    data class Failure(val error: Throwable) : FileResult<Nothing>()

    // The value of a Success; a Failure throws its error.
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw error
    }
}
