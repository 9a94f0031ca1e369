package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

data class EntitlementDTO(val _id: Long?,
                          val profileId: Long?,
                          val ean: String?,
                          val productType: Int?,
                          val lastAccessedDate: Long?,
                          val sideloadPath: String?,
                          val timeAdded: Long?,
                          val isSideloaded: Boolean?,
                          val pageNumber: Int?,
                          val markAsRead: Boolean?,
                          val offsetRMSDK: String?) {
    companion object {
        val projection: String by lazy { DTO.generateProjection(EntitlementDTO::class) }
        /**
         * Built once on first use and shared by every from() call, so the reflection lookup isn't
         * repeated per row.
         */
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(EntitlementDTO::class) }

        /**
         * The unchecked cast throws ClassCastException if DTO.from returns anything other than an
         * EntitlementDTO.
         */
        fun from(cursor: Cursor): EntitlementDTO {
            return DTO.from(EntitlementDTO::class, sParameters, cursor) as EntitlementDTO
        }
    }
}
