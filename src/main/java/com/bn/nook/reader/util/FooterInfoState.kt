/*
 * Keeps one integer in a process-wide field and mirrors it to the int key footer_info_state in the
 * private preferences file footer_info. readState and loadState return the field, which is 0 until
 * loadCurrentState copies the stored value in or a value is set. setAndSaveState writes the field
 * and then the file. The static entry points delegate to a single accessor instance.
 */
package com.bn.nook.reader.util

import android.content.Context
import android.content.SharedPreferences
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log

object FooterInfoState {
    /**
     * Changes only through setState, so it is 0 after process start until loaded or set.
     */
    private var sState = 0
    val accessor=FooterInfoStateAccessor()

    class FooterInfoStateAccessor {

        val state: Int
            get() = readState()

        fun readState(): Int {
            return FooterInfoState.getState()
        }

        fun loadCurrentState() {
            val sharedPreferences = NookApplication.getContext().getSharedPreferences("footer_info", Context.MODE_PRIVATE)
            setState(sharedPreferences.getInt("footer_info_state", 0))
            Log.d("FooterInfoStateUtil", "loadCurrentState sFooterInfoState = " + readState())
        }

        fun saveCurrentState() {
            val edit: SharedPreferences.Editor = NookApplication.getContext().getSharedPreferences("footer_info", Context.MODE_PRIVATE).edit()
            edit.putInt("footer_info_state", readState())
            edit.apply()
            Log.d("FooterInfoStateUtil", "saveCurrentState sFooterInfoState = " + readState())
        }

        // The field is set first because saveCurrentState reads the field, so the new value is the
        // one written.
        fun setAndSaveState(state: Int) {
            setState(state)
            saveCurrentState()
        }

        private fun setState(state: Int) {
            FooterInfoState.setState(state)
        }
    }

    private fun getState(): Int {
        return sState
    }

    private fun setState(state: Int) {
        sState = state
    }

    @JvmStatic
    fun loadState(): Int {
        return accessor.state
    }

    @JvmStatic
    fun saveState() {
        accessor.saveCurrentState()
    }

    @JvmStatic
    fun setAndSaveState(state: Int) {
        accessor.setAndSaveState(state)
    }
}
