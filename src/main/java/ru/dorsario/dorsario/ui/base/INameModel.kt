/*
 * Picker items that also expose a display name, so they remain Parcelable.
 */
package ru.dorsario.dorsario.ui.base

interface INameModel : PickerModel {
  val name: String
}
