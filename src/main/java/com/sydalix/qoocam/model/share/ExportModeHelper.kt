/*
 * Builds the export patterns offered for a share target, each pairing a localized label with an
 * integer code. The platform name is compared against ShareItem.Text constants, and a fresh list
 * is built on every call, so callers may change it freely. The insertion order is the order
 * callers receive.
 */
package com.sydalix.qoocam.model.share

import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util

object ExportModeHelper {


    /**
     * Facebook yields four entries, YouTube and album five (adding half side-by-side), EGO and
     * cloud albums a single side-by-side entry, and any unmatched name falls back to parallel eyes
     * plus mono.
     */
    fun getExportPattern(platformName: String): java.util.ArrayList<ExportPattern> {

        val exportPatternList = ArrayList<ExportPattern>()
        if (platformName == ShareItem.Text.FACEBOOK) {
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.side_by_side), 1))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.top_and_bottom), 4))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.parallel_eyes), 3))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.mono), 0))
        }
        else if (platformName == ShareItem.Text.YOUTUBE || platformName == ShareItem.Text.ALBUM) {
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.side_by_side), 1))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.top_and_bottom), 4))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.half_side_by_side), 2))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.parallel_eyes), 3))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.mono), 0))
        }
        else if (platformName == ShareItem.Text.EGO || platformName == ShareItem.Text.CLOUD_ALBUMS) {
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.side_by_side), 1))
        }else{
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.parallel_eyes), 3))
            exportPatternList.add(ExportPattern(Util.getStringById(R.string.mono), 0))
        }
        return exportPatternList
    }






}
