/*
 * Runs suspend work on the IO dispatcher and turns its outcome into Result values for screens to
 * observe. doWork and doGlobalWork post an optional Loading, then Success or Error, to the given
 * LiveData. launchGlobalWork posts only errors. safeExecute returns the Result instead of posting
 * it, and safe returns null on failure. Failures map in one order: an ApiException keeps its
 * message, an IOException becomes the no-connection text and any other Exception becomes a generic
 * text, each logged through Timber.
 */
package ru.dorsario.dorsario.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.data.base.ApiException
import ru.dorsario.dorsario.ui.common.livedata.postValue
import ru.dorsario.dorsario.ui.common.widgets.form.InputField
import timber.log.Timber

abstract class BaseViewModel(val resourceProvider: ResourceProvider) : ViewModel() {

  /**
   * Shared error stream, fed by traceError with the message of any Error result.
   */
  val error: LiveData<String> = MutableLiveData()

  fun <T : Any> doWork(
      liveData: LiveData<Result<T>>,
      updateLoading: Boolean = true,
      block: suspend () -> T
  ) {
    // viewModelScope cancels this work when the ViewModel is cleared, so a late result is then not
    // posted.
    viewModelScope.launch {
      if (updateLoading) {
        liveData.postValue(Result.Loading)
      }
      val result = try {
        // Catch order matters: ApiException and IOException must come before Exception, which
        // would otherwise take them all.
        Result.Success(withContext(Dispatchers.IO) { block() })
      } catch (e: ApiException) {
        Timber.e(e)
        Result.Error(checkNotNull(e.message))
      } catch (e: IOException) {
        Timber.e(e)
        Result.Error(resourceProvider.getString(R.string.error_no_internet_connection))
      } catch (e: Exception) {
        Timber.e(e)
        Result.Error(resourceProvider.getString(R.string.error_something_wrong))
      }
      liveData.postValue(result)
    }
  }

  fun <T : Any> doGlobalWork(
      liveData: LiveData<Result<T>>,
      updateLoading: Boolean = true,
      block: suspend () -> T
  ): Job {
    // GlobalScope keeps running after the ViewModel is cleared; the returned Job is the only
    // handle to cancel it.
    return GlobalScope.launch {
      if (updateLoading) {
        liveData.postValue(Result.Loading)
      }
      val result = try {
        Result.Success(withContext(Dispatchers.IO) { block() })
      } catch (e: ApiException) {
        Timber.e(e)
        Result.Error(checkNotNull(e.message))
      } catch (e: IOException) {
        Timber.e(e)
        Result.Error(resourceProvider.getString(R.string.error_no_internet_connection))
      } catch (e: Exception) {
        Timber.e(e)
        Result.Error(resourceProvider.getString(R.string.error_something_wrong))
      }
      liveData.postValue(result)
    }
  }

  fun <T> launchGlobalWork(
      liveData: LiveData<Result<T>>,
      block: suspend () -> Unit
  ): Unit {
    // Nothing is posted on success or before the work starts, only an Error on failure.
    GlobalScope.launch {
      try {
        withContext(Dispatchers.IO) { block() }
      } catch (e: ApiException) {
        Timber.e(e)
        liveData.postValue(Result.Error(checkNotNull(e.message)))
      } catch (e: IOException) {
        Timber.e(e)
        liveData.postValue(Result.Error(resourceProvider.getString(R.string.error_no_internet_connection)))
      } catch (e: Exception) {
        Timber.e(e)
        liveData.postValue(Result.Error(resourceProvider.getString(R.string.error_something_wrong)))
      }
    }
  }

  suspend inline fun <T : Any> safeExecute(crossinline block: suspend () -> T): Result<T> {
    return try {
      Result.Success(withContext(Dispatchers.IO) { block() })
    } catch (e: ApiException) {
      Timber.e(e)
      Result.Error(checkNotNull(e.message))
    } catch (e: IOException) {
      Timber.e(e)
      Result.Error(resourceProvider.getString(R.string.error_no_internet_connection))
    } catch (e: Exception) {
      Timber.e(e)
      Result.Error(resourceProvider.getString(R.string.error_something_wrong))
    }
  }

  /**
   * Runs block on the caller's dispatcher and turns any Exception into null, so a null returned by
   * block and a failure look alike.
   */
  suspend inline fun <T> safe(block: suspend () -> T): T? {
    return try {
      block()
    } catch (e: Exception) {
      Timber.e(e)
      null
    }
  }

  /**
   * Validates every field, so each posts its own error; a field with no holder counts as invalid.
   */
  fun validateAll(vararg fields: LiveData<out InputField<*>>): Boolean = fields.map {
    it.value?.validate()
    !(it.value?.hasError ?: true)
  }.all { it }

  /**
   * Returns the same Result so calls can be chained after posting.
   */
  fun <T> Result<T>.traceError(): Result<T> {
    if (this is Result.Error) {
      error.postValue(this.message)
    }
    return this
  }

  /**
   * Runs callback only for Success and returns this, so it chains with traceError in either order.
   */
  fun <T> Result<T>.doOnSuccess(callback: (T) -> Unit): Result<T> {
    if (this is Result.Success) {
      callback.invoke(this.data)
    }
    return this
  }
}
