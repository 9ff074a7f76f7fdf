package ru.dorsario.dorsario.ui.common.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

/**
 * Observers of the result are notified only when a new value differs from the previous one by
 * equals.
 */
fun <T> LiveData<T>.distinctUntilChanged(): LiveData<T> = Transformations.distinctUntilChanged(this)

/**
 * Posts the value through MutableLiveData.postValue,
 * fails if this LiveData is not a MutableLiveData.
 */
fun <T> LiveData<T>.postValue(value: T?) {
    // Inside the branch the smart cast makes postValue resolve to the MutableLiveData member, not
    // to this extension, so there is no recursion.
    if (this is MutableLiveData<T>) postValue(value)
    else throw IllegalStateException("$this is not MutableLiveData")
}

/**
 * Posts the value through MutableLiveData.postValue,
 * fails if this LiveData is not a MutableLiveData.
 */
fun <T> LiveData<T>.postNullableValue(value: T) {
    if (this is MutableLiveData<T>) postValue(value)
    else throw IllegalStateException("$this is not MutableLiveData")
}

/**
 * Sets the value through MutableLiveData.setValue,
 * fails if this LiveData is not a MutableLiveData.
 */
fun <T> LiveData<T>.setValue(value: T?) {
    // Must run on the main thread, as MutableLiveData.setValue requires; use postValue from
    // background threads.
    if (this is MutableLiveData<T>) setValue(value)
    else throw IllegalStateException("$this is not MutableLiveData")
}
