package com.lorvoro.productview

import java.io.File

internal class LoadCoverCoroutine(
    private val task: ProductCardBinder.CancellableTask,
    private val views: ProductCardBinder.ProductViews,
    private val style: StackCoverGenerator.CoverStyle,
    private val file: File,
    private val covers: List<String>
) {

    suspend operator fun invoke() {
        // Hands generateStackCover the file's absolute path, not the File itself.
        ProductCardBinder.generateStackCover(task, views, style, file.absolutePath, covers)
    }
}
