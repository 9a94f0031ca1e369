package com.lorvoro.lib.library.stack

import com.bn.nook.model.product.ProductModel

/**
 * Tells which extra sort orders a stack offers: a periodical's issues sort by date, a stack that
 * holds several authors by author and series, a single series by its order. Stack types are those
 * of the library's queries: 2 a subscription's issues, 1 a series.
 */
class StackSortOptions {
  companion object {
    fun isPeriodicalStack(stack: ProductModel?): Boolean = stack?.stackType == 2

    fun isSingleSeriesStack(stack: ProductModel?): Boolean = stack?.stackType == 1

    /** True when the stack's items name more than one author; items without an author are skipped. */
    fun hasMultipleAuthors(stack: ProductModel?): Boolean {
      stack ?: return false
      val authors = HashSet<String>()
      for (i in 0 until stack.childCount) {
        stack.getChildProduct(i)?.author?.takeIf { it.isNotEmpty() }?.let { authors.add(it) }
        if (authors.size > 1) return true
      }
      return false
    }
  }
}
