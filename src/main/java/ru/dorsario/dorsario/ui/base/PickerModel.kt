/*
 * Marker type for picker items that only requires them to be Parcelable.
 */
package ru.dorsario.dorsario.ui.base

import android.os.Parcelable

interface PickerModel : Parcelable
