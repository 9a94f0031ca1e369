/*
 * Turns a database row into an immutable entitlement record. Each constructor parameter is tied to
 * a column name by its Column annotation. The companion hands this class to DTO helpers, which
 * build a projection string and a parameter map once. That map is then reused each time a Cursor
 * row becomes an object.
 */
package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

/**
 * Every field is nullable, so an instance may hold null for any column, and callers must check
 * before use.
 */
data class EntitlementDTO(@DTO.Column("_id") val _id: Long?,
                          @DTO.Column("profileId")
                          val profileId: Long?,
                          @DTO.Column("ean")
                          val ean: String?,
                          @DTO.Column("product_type")
                          val productType: Int?,
                          @DTO.Column("last_accessed_date")
                          val lastAccessedDate: Long?,
                          @DTO.Column("sideload_path")
                          val sideloadPath: String?,
                          @DTO.Column("time_added")
                          val timeAdded: Long?,
                          @DTO.Column("isSideLoaded")
                          val isSideloaded: Boolean?,
                          @DTO.Column("pagenumber")
                          val pageNumber: Int?,
                          @DTO.Column("markasread")
                          val markAsRead: Boolean?,
                          @DTO.Column("offsetrmsdk")
                          val offsetRMSDK: String?) {
    companion object {
        /**
         * This is computed on first access and cached for the life of the process; the default
         * lazy mode synchronizes that first computation across threads.
         */
        val projection: String by lazy { DTO.generateProjection(EntitlementDTO::class) }
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(EntitlementDTO::class) }

        fun from(cursor: Cursor): EntitlementDTO {
            // The cast throws ClassCastException if the helper returns any other type.
            return DTO.from(EntitlementDTO::class, sParameters, cursor) as EntitlementDTO
        }
    }
}
