/*
 * Pairs a fallbackSet string with a list of FallbackOptionsItem entries, and either may be null.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class FallBackOption(

        @field:SerializedName("fallbackSet") val fallbackSet: String?,

        @field:SerializedName("fallbackOptions") val fallbackOptions: List<FallbackOptionsItem>?

)
