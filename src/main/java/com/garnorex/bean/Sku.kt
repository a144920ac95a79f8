/*
 * Plain data holder for one SKU record, with generated equality over all ten fields.
 */
package com.garnorex.bean

data class Sku(
        val image: String,
        val name: String,
        val originalPrice: String,
        val price: String,
        val rating: String,
        val save: String,
        val showPrice: Int,
        val sku: String,
        val skuIndex: Int,
        val url: String
)
