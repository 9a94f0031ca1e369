/*
 * Declares what a library list adapter exposes to its owner: setters for filters, layout,
 * pagination, header, footer, loading and selection state, and getters for column, data, header
 * and footer counts. LibraryAdapterManager hands each LibraryProductAdapter it builds to its
 * callbacks as this type.
 */
package app.library

import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.lorvoro.lib.library.LibraryViewType
import com.lorvoro.productview.ProductView2

interface LibraryAdapter {
	fun setFilters(filter: Set<String?>?)
	fun setAdapter(newAdapter: LibraryAdapter?)
	val viewType: Int
	fun setState(newState: Int)
	fun setProductLayout(productMix: ProductView2.ProductMix?, layoutType: Int, size: ProductView2.SizeMode?, customSize: Int, customMargin: Int)
	/**
	 * All pagination settings arrive in one call, so an implementation gets the item count,
	 * columns and single-item size together with the on/off switch.
	 */
	fun setPagination(enablePagination: Boolean, pageItemCount: Int, columnCount: Int, singleItemHeight: Int, singleItemWidth: Int)

	fun getColumnCount(): Int
	fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?)

	fun getDataItemCount(): Int
	fun setFooter(enable: Boolean, footerTitle: String?, listener: View.OnClickListener?)
	fun setViewType(viewType: LibraryViewType?)
	fun setTitlesVisible(enable: Boolean)
	fun setLayoutRes(@LayoutRes res: Int)
	fun setFooterVisible(enable: Boolean)
	fun setEntitlementRequired(needEntitlement: Boolean)
	fun setHeaderView(view: View?)
	fun setLoading(enable: Boolean)
	fun setHeader(enable: Boolean, headerTitle: String?)
	fun setFastScrollEnabled(enable: Boolean)
	fun setHeaderLayout(@LayoutRes layout: Int)
	fun setSwitchHeaderEnabled(enabled: Boolean)
	fun setSelectionState(selectionState: LiveData<Boolean>?)
	fun getHeaderCount(): Int
	fun getFooterCount(): Int
}
