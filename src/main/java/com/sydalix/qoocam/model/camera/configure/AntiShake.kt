/*
 * Selectable option record: shown text, selection flag and setting value.
 */
package com.sydalix.qoocam.model.camera.configure

data class AntiShake(var content: String,var isSelect: Boolean, var settingValue: String)
