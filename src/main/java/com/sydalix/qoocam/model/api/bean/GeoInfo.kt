/*
 * Data holder carrying one ISO code string under iso_code.
 */
package com.sydalix.qoocam.model.api.bean

data class GeoInfo(val iso_code: String)
