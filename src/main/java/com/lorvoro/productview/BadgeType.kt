/*
 * Picks which badge drawable, if any, a product shows. fromBadgeInfo runs a fixed series of early
 * exits and then turns the status tag from BadgeInfo into one of the six kinds through a lookup
 * table.
 */
package com.lorvoro.productview

import android.content.Context
import androidx.annotation.DrawableRes
import app.resources4.DrawableRes2

enum class BadgeType(@DrawableRes val drawableId: Int) {
    DOWNLOAD(DrawableRes2.bn_badge_download),
    RECOMMENDED(DrawableRes2.bn_badge_resize_ic_recommend),
    SDCARD(DrawableRes2.ic_sdcard),
    STACK_COUNT(DrawableRes2.bn_badge_circle),
    ARCHIVED(DrawableRes2.ic_archived),
    CLEAR_DOWNLOAD(DrawableRes2.ic_clear_download);

    companion object {
        private val sTypeLookup = mapOf(
            BadgeInfo.BadgeTag.RECOMMENDED to RECOMMENDED,
            BadgeInfo.BadgeTag.DOWNLOAD to DOWNLOAD,
            BadgeInfo.BadgeTag.SDCARD to SDCARD,
            BadgeInfo.BadgeTag.STACK_COUNT to STACK_COUNT,
            BadgeInfo.BadgeTag.ARCHIVED to ARCHIVED,
            BadgeInfo.BadgeTag.CLEAR_DOWNLOAD to CLEAR_DOWNLOAD
        )

        @JvmStatic
        fun fromBadgeInfo(context: Context?, badgeInfo: BadgeInfo?): BadgeType? {
            // Order matters. A missing product, a product that is not rentable, or a compact badge
            // returns null before the series check runs. A rentable series always gets STACK_COUNT
            // without computing a status. A status tag absent from sTypeLookup also yields null.
            val product = badgeInfo?.product ?: return null
            if (!product.isRentable) return null
            if (badgeInfo.isCompact) return null
            if (product.isSeries) return STACK_COUNT
            val status = badgeInfo.computeStatusButtonTag(context)
            return sTypeLookup[status]
        }
    }
}
