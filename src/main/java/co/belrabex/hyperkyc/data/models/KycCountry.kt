package co.belrabex.hyperkyc.data.models

import java.io.Serializable

/** A country the country picker offers; [selected] marks the one picked in the list. */
data class KycCountry(
    val id: String = "",
    val name: String = "",
    val selected: Boolean = false
) : Serializable
