/*
 * Checkable option record pairing shown text with a command string.
 */
package com.sydalix.qoocam.model.camera.configure

data class Temperature(var content: String, var command: String, var isCheck: Boolean)
