/*
 * Holds shared state for a multi-view screen: a current page that starts at 1, a refresh signal,
 * and a device and item list that callers set directly. refresh and updatePage emit from
 * viewModelScope, so pending emits are cancelled when the ViewModel is cleared.
 */
package com.garnorex.newui.multiview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnorex.bean.IpcDeviceBean
import com.garnorex.bean.IpcDeviceComparableBean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MultiViewViewModel : ViewModel() {

    var device: IpcDeviceBean? = null

    private val mutablePage = MutableStateFlow(1)
    val pageState: StateFlow<Int> = mutablePage.asStateFlow()
    /**
     * With no replay, a refresh emitted while nothing collects is dropped, and later collectors
     * never see it.
     */
    private val mutableEvents = MutableSharedFlow<Boolean>()
    val events: SharedFlow<Boolean> = mutableEvents.asSharedFlow()

    fun refresh() {
        viewModelScope.launch {
            mutableEvents.emit(true)
        }
    }

    fun updatePage(page: Int) {
        viewModelScope.launch {
            // StateFlow skips values equal to the current one, so calling updatePage(1) on a fresh
            // instance notifies no collector.
            mutablePage.emit(page)
        }
    }

    var items: List<IpcDeviceComparableBean> = arrayListOf()
}
