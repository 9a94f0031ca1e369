/*
 * Decodes Annotation item bytes as an AnnotationV1 protobuf message.
 */
package app.cloudlog

import com.bn.gpb.sync.SyncGPB

internal object AnnotationParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.AnnotationV1.parseFrom(byteArray)
}
