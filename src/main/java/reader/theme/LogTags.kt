/*
 * Exposes one shared log tag, the simple name of SystemUiController.
 */
package reader.theme

abstract class LogTags {
    companion object {
        @JvmStatic
        val tag = SystemUiController::class.java.simpleName
    }
}
