/*
 * Maps database cursor rows onto Kotlin classes by reflection, with the Column annotation on
 * properties naming the columns. generateProjection gives the column list to query, and
 * generateParameters indexes the primary constructor's parameters by name once. from then turns
 * the cursor's current row into an instance by calling that constructor with the converted values.
 */
package com.peldavex.entity

import android.database.Cursor
import android.util.Log
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.starProjectedType

object DTO {
    private const val TAG = "DTO"

    /**
     * Builds one T from the cursor's current row by matching each Column property to a same-named
     * primary-constructor parameter. Columns missing from the cursor are left to the constructor's
     * defaults, or passed as null to a parameter without one; properties with no such parameter
     * are skipped.
     */
    fun <T : Any> from(clazz: KClass<T>, parameters: Map<String, KParameter>, cursor: Cursor): T? {
        val args = mutableMapOf<KParameter, Any?>()

        for (member in clazz.members) {
            val column = member.findAnnotation<Column>() ?: continue
            val index = cursor.getColumnIndex(column.name)
            // A Column property with no matching constructor parameter is skipped, even when the
            // cursor has that column.
            val parameter = parameters[member.name] ?: continue
            if (index < 0 && parameter.isOptional) continue

            if (index < 0 || cursor.isNull(index))
                args[parameter] = null
            else {
                // Types are matched by classifier, so a nullable String? property is read the same
                // way as String.
                val value: Any? = when (member.returnType.classifier) {
                    String::class.starProjectedType.classifier -> cursor.getString(index)
                    Int::class.starProjectedType.classifier -> cursor.getInt(index)
                    Long::class.starProjectedType.classifier -> cursor.getLong(index)
                    Float::class.starProjectedType.classifier -> cursor.getFloat(index)
                    // Stored integers above zero read as true: 1 gives true, while 0 and -1 give
                    // false.
                    Boolean::class.starProjectedType.classifier -> cursor.getInt(index) > 0

                    ByteArray::class.starProjectedType.classifier -> cursor.getBlob(index)
                    else -> {
                        Log.d(
                            TAG,
                            "from(): clazz=$clazz, parameter=$parameter, returnType=${member.returnType}"
                        )
                        // Any other property type, such as Double, is logged and rejected, which
                        // aborts the whole row.
                        throw IllegalArgumentException()
                    }
                }
                args[parameter] = value
            }
        }

        // Returns null when the class has no primary constructor.
        return clazz.primaryConstructor?.callBy(args)
    }

    fun generateParameters(clazz: KClass<*>): Map<String, KParameter> {
        val parameters = mutableMapOf<String, KParameter>()

        for (parameter in clazz.primaryConstructor?.parameters ?: emptyList())
            parameter.name?.run {
                parameters[this] = parameter
            }

        return parameters
    }

    fun generateProjection(clazz: KClass<*>): String {
        val projection = StringBuilder()

        for (member in clazz.members) {
            val column = member.findAnnotation<Column>() ?: continue
            // Names are joined with commas and no spaces: properties with columns _id and title
            // give "_id,title".
            if (projection.isNotEmpty()) projection.append(',')
            projection.append(column.name)
        }

        return projection.toString()
    }

    /**
     * Runtime retention on the property is what lets findAnnotation see it in from and
     * generateProjection.
     */
    @Target(AnnotationTarget.PROPERTY)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Column(val name: String)
}
