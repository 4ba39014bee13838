/*
 * Runs the extractor's converter setup, which the stitch path needs before handleStitch acts.
 */
package com.sydalix.qoocam.model.thumbnail;

class ThumbnailInitTask implements Runnable {

    final ThumbnailExtractor extractor;

    ThumbnailInitTask(final ThumbnailExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public void run() {
        extractor.initPictureConverterFactory();
    }

}
