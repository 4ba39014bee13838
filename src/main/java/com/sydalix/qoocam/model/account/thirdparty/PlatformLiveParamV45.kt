/*
 * Builds preset LiveParamV45 values for live streaming. There is one factory for each pairing of a
 * destination tag ("other", "douyin", "kwai", "facebook", "youtube") with one of the seven capture
 * modes named by the constants below. Every factory takes the same path: it loads three
 * string-array resources through Util.getStringArray (resolutions, bit rates, codecs) and wraps
 * each as a list. It may narrow a list to a one-element slice, then passes the lists positionally
 * to the LiveParamV45 constructor with an integer after each one. The companion holds no mutable
 * state, so factories can be called in any order. The only things that vary between presets are
 * the choice of resource, the slice and the integers, so reordering or shortening a resource array
 * changes what the presets offer.
 */
package com.sydalix.qoocam.model.account.thirdparty

import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util

/**
 * The private constructor means no instance is ever made; the class only carries the companion's
 * constants and factories.
 */
class PlatformLiveParamV45 private constructor() {

    companion object {
        /**
         * Each MODE_ value equals the suffix of one factory family, e.g. "cam_360_8k" matches
         * newDouyinLiveParamV45_cam_360_8k. Nothing in this class maps a mode to a factory, so
         * whoever picks a factory by mode must keep that pairing in step when a mode is added or
         * renamed.
         */
        const val MODE_CAM_360_8K = "cam_360_8k"
        const val MODE_CAM_360_4K = "cam_360_4k"
        const val MODE_CAM_360_8K_10BIT = "cam_360_8k_10bit"
        const val MODE_CAM_360_4K_10BIT = "cam_360_4k_10bit"
        const val MODE_CAM_180 = "cam_180"
        const val MODE_APP_360 = "app_360"
        const val MODE_APP_VLOG = "app_vlog"


        /**
         * Offers only the second phone resolution (index 1) and the first codec, but the whole
         * phone bit-rate list, with 1 after it. Every platform's app_vlog factory passes these
         * same arguments; only the tag differs.
         */
        @JvmStatic
        fun newCompatLiveParamV45_app_vlog(): LiveParamV45 {
            // The subList(1, 2) slice needs this array to hold at least two entries; with fewer,
            // IndexOutOfBoundsException is thrown when the preset is built.
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            // For both phone modes the codec list is cut to its first entry, so the caller sees a
            // one-element list rather than the full resource.
            val codecList = Util.getStringArray(R.array.live_encode_list)

            // The arguments are positional: tag, resolution list, int, bit-rate list, int, codec
            // list, int. The last int is 0 in every factory in this class.
            return LiveParamV45(
                "other",
                resList.asList().subList(1, 2),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Differs from app_vlog only in slicing index 0 of the phone resolution list instead of
         * index 1. Every platform's app_360 factory repeats this apart from the tag.
         */
        @JvmStatic
        fun newCompatLiveParamV45_app_360(): LiveParamV45 {

            // subList(0, 1) needs only a non-empty array; an empty resource array makes the slice
            // throw.
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)

            return LiveParamV45(
                "other",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Passes all three lists whole, with 0 after the resolutions and 9 after the 4k bit rates.
         * newDouyinLiveParamV45_cam_180 uses the same arguments under its own tag.
         */
        @JvmStatic
        fun newCompatLiveParamV45_cam_180(): LiveParamV45 {
            // The 180 mode has its own resolution resource. The 360 modes read
            // live_resolution_list or live_10bit_resolution_list instead.
            val resList = Util.getStringArray(R.array.live_180_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)

            return LiveParamV45(
                "other",
                resList.asList(),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Has the same shape as cam_180 but reads live_resolution_list. Both share the 4k bit-rate
         * list and the whole codec list.
         */
        @JvmStatic
        fun newCompatLiveParamV45_cam_360_4k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)

            return LiveParamV45(
                "other",
                resList.asList(),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Swaps only the resolution resource for the 10-bit one; the bit-rate and codec arguments
         * match cam_360_4k.
         */
        @JvmStatic
        fun newCompatLiveParamV45_cam_360_4k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)

            return LiveParamV45(
                "other",
                resList.asList(),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Moves to the 8k bit-rate list, and the integer after it drops from 9 to 1. The codec
         * list is narrowed to its second entry (index 1), whereas the compat 4k presets pass every
         * codec.
         */
        @JvmStatic
        fun newCompatLiveParamV45_cam_360_8k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_8k_bit_rate_list)
            // The codec slice below needs at least two entries in live_encode_list, or the call
            // throws IndexOutOfBoundsException.
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "other",
                resList.asList(),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(1, 2),
                0
            )
        }

        /**
         * Same as cam_360_8k except for the 10-bit resolution resource; the bit-rate list, both
         * integers and the one-codec slice are unchanged.
         */
        @JvmStatic
        fun newCompatLiveParamV45_cam_360_8k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_8k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "other",
                resList.asList(),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(1, 2),
                0
            )
        }

        /**
         * The Douyin phone-mode, cam_180 and 4k presets pass the same arguments as the compat
         * ones; only the tag is "douyin". They differ from compat only in the two 8k factories
         * further down.
         */
        @JvmStatic
        fun newDouyinLiveParamV45_app_vlog(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "douyin",
                resList.asList().subList(1, 2),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        @JvmStatic
        fun newDouyinLiveParamV45_app_360(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "douyin",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        @JvmStatic
        fun newDouyinLiveParamV45_cam_180(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_180_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            // This single-line call uses the same argument order as the multi-line calls: full 180
            // resolutions, 0, full 4k bit rates, 9, full codecs, 0.
            return LiveParamV45("douyin", resList.asList(), 0, bitRateList.asList(), 9, codecList.asList(), 0)
        }

        @JvmStatic
        fun newDouyinLiveParamV45_cam_360_4k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)

            return LiveParamV45(
                "douyin",
                resList.asList(),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        @JvmStatic
        fun newDouyinLiveParamV45_cam_360_4k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "douyin",
                resList.asList(),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Uses the same lists and slices as the compat 8k preset. The integers differ: 5 after the
         * resolution list and 3 after the bit-rate list, against compat's 0 and 1.
         */
        @JvmStatic
        fun newDouyinLiveParamV45_cam_360_8k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_8k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "douyin",
                resList.asList(),
                5,
                bitRateList.asList(),
                3,
                codecList.asList().subList(1, 2),
                0
            )
        }

        /**
         * Passes 3 after the resolution list, where the non-10-bit Douyin 8k passes 5. The two
         * Douyin 8k presets therefore differ in that integer as well as in the resolution
         * resource.
         */
        @JvmStatic
        fun newDouyinLiveParamV45_cam_360_8k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_8k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "douyin",
                resList.asList(),
                3,
                bitRateList.asList(),
                3,
                codecList.asList().subList(1, 2),
                0
            )
        }

        /**
         * The Kwai, Facebook and Youtube families pass identical arguments mode by mode, apart
         * from the tag. Their phone modes also match compat. Their camera modes narrow the lists
         * more than the compat and Douyin presets do.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_app_vlog(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(1, 2),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        @JvmStatic
        fun newKwaiLiveParamV45_app_360(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Keeps the full 180 resolution list but passes 2 after it, and offers only the first
         * codec, unlike compat's whole codec list.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_cam_180(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_180_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList(),
                2,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Offers only the third entry (index 2) of live_resolution_list, so that resource needs at
         * least three entries for this call to succeed.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_cam_360_4k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Takes only the first entry of the 10-bit resolution list, paired with the first codec.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_cam_360_4k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Reads the 4k bit-rate list and the same index-2 resolution slice as the 4k preset. Its
         * arguments equal those of newKwaiLiveParamV45_cam_360_4k, so a change meant for only one
         * of the two presets must be made in that factory alone.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_cam_360_8k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Reads live_resolution_list rather than the 10-bit list and keeps only its first entry.
         * It passes the whole codec list, which no other Kwai camera preset does.
         */
        @JvmStatic
        fun newKwaiLiveParamV45_cam_360_8k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "kwai",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Same arguments as the other platforms' app_vlog presets under the "facebook" tag: phone
         * resolution index 1, full phone bit rates with 1, first codec only.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_app_vlog(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(1, 2),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Phone resolution index 0 with the full phone bit-rate list and the first codec, as in
         * every app_360 preset.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_app_360(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Matches newKwaiLiveParamV45_cam_180: full 180 resolutions with 2, full 4k bit rates with
         * 9, first codec only.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_cam_180(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_180_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList(),
                2,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Keeps the index-2 entry of live_resolution_list, so it needs that array to have at least
         * three entries.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_cam_360_4k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Uses the first 10-bit resolution with the first codec, matching the Kwai 4k_10bit
         * preset.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_cam_360_4k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Arguments are identical to newFacebookLiveParamV45_cam_360_4k: the 4k bit-rate list and
         * the index-2 resolution slice.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_cam_360_8k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Reads live_resolution_list rather than the 10-bit list, keeps index 0, and passes every
         * codec; this mirrors the Kwai 8k_10bit preset.
         */
        @JvmStatic
        fun newFacebookLiveParamV45_cam_360_8k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "facebook",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                9,
                codecList.asList(),
                0
            )
        }

        /**
         * Same app_vlog arguments as the other families, under the "youtube" tag.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_app_vlog(): LiveParamV45 {

            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList().subList(1, 2),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Same app_360 arguments as the other families: first phone resolution, whole phone
         * bit-rate list with 1, first codec.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_app_360(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_phone_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_phone_2k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                1,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Full 180 resolution list with 2 after it and only the first codec, as in the Kwai and
         * Facebook cam_180 presets.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_cam_180(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_180_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList(),
                2,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Offers only the index-2 entry of live_resolution_list together with the first codec.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_cam_360_4k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Offers only the first entry of the 10-bit resolution list and the first codec.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_cam_360_4k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_10bit_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList().subList(0, 1),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Arguments equal those of newYoutubeLiveParamV45_cam_360_4k, including the 4k bit-rate
         * list, so the two presets hold the same content apart from how they are reached.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_cam_360_8k(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            return LiveParamV45(
                "youtube",
                resList.asList().subList(2, 3),
                0,
                bitRateList.asList(),
                9,
                codecList.asList().subList(0, 1),
                0
            )
        }

        /**
         * Takes index 0 of live_resolution_list rather than the 10-bit list, and passes the whole
         * codec list with 9 after the 4k bit rates.
         */
        @JvmStatic
        fun newYoutubeLiveParamV45_cam_360_8k_10bit(): LiveParamV45 {
            val resList = Util.getStringArray(R.array.live_resolution_list)
            val bitRateList = Util.getStringArray(R.array.live_4k_bit_rate_list)
            val codecList = Util.getStringArray(R.array.live_encode_list)
            // This single-line call follows the same positional order as the others; only the
            // resolution list is sliced here.
            return LiveParamV45("youtube", resList.asList().subList(0, 1), 0, bitRateList.asList(), 9, codecList.asList(), 0)
        }
    }

}
