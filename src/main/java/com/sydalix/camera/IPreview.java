package com.sydalix.camera;

import com.sydalix.media.AbsBaseDecoder;

/**
 * 预览接口
 */
public interface IPreview {

    /**
     * 获取解码器
     */
    AbsBaseDecoder getDecoder();
}
