/*
 * Pairs a feeling label with its count and a progress value.
 */
package com.aries.focuslist.viewmodel

data class FeelingStat(
    val label: String,
    val count: Int,
    val progress: Float
)
