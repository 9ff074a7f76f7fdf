package ru.dorsario.dorsario.ui.web

/**
 * Base site address per country, picked by the user's country choice.
 */
const val URL_RUS = "https://freight-ru.example/"
const val URL_BEL = "https://freight-by.example/"
const val URL_KAZ = "https://freight-kz.example/"
const val URL_UKR = "https://freight-intl.example/Ukraina/"
const val URL_UZB = "https://freight-uz.example/"
