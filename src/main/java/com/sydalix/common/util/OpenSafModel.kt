/*
 * Selects between picking single files and picking a whole file tree.
 */
package com.sydalix.common.util

enum class OpenSafModel {

    /**
     * 单文件
     */
    FILE,

    /**
     * 文件树
     */
    FILE_TREE,
}
