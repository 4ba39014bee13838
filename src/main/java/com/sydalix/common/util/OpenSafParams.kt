/*
 * Holds the options for opening files: a selection model, an optional MIME type, a
 * multiple-selection flag and a persistable-permission flag. A Builder collects them through
 * chained calls. build then copies the Builder's current values into a new instance, which module
 * code reads through internal getters.
 */
package com.sydalix.common.util

class OpenSafParams private constructor(builder: Builder) {

    /**
     * These defaults match the Builder's, but init always overwrites them from the builder.
     */
    private var model: OpenSafModel = OpenSafModel.FILE
    private var mimeType: String? = null
    private var isMultiple = false
    private var requestPersistablePermission = false

    /**
     * Values are copied at build time, so changing the Builder afterwards does not alter params
     * that were already built.
     */
    init {
        this.model = builder.model
        this.mimeType = builder.mimeType
        this.isMultiple = builder.isMultiple
        this.requestPersistablePermission = builder.requestPersistablePermission
    }

    internal fun getModel(): OpenSafModel {
        return model
    }

    internal fun getMimeType(): String? {
        return mimeType
    }

    internal fun isMultiple(): Boolean {
        return isMultiple
    }

    internal fun getRequestPersistablePermission(): Boolean {
        return requestPersistablePermission
    }

    class Builder {

        /**
         * private set means only the chained methods below can change these, while the internal
         * getter lets the constructor read them.
         */
        internal var model: OpenSafModel = OpenSafModel.FILE
            private set
        internal var mimeType: String? = null
            private set
        internal var isMultiple: Boolean = false
            private set
        internal var requestPersistablePermission: Boolean = false
            private set

        fun model(model: OpenSafModel) = apply { this.model = model }
        /**
         * mimeType stays null unless this is called, and there is no call that resets it to null.
         */
        fun mimeType(mimeType: String) = apply { this.mimeType = mimeType }
        fun multiple(isMultiple: Boolean) = apply { this.isMultiple = isMultiple }
        fun requestPersistablePermission(isRequest: Boolean) =
            apply { this.requestPersistablePermission = isRequest }

        fun build(): OpenSafParams {
            return OpenSafParams(this)
        }
    }
}
