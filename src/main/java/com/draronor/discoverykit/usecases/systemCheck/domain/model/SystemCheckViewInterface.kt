/*
 * Display side of a check: one callback per SystemCheckStatus value, plus a progress percentage.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

interface SystemCheckViewInterface {
    fun checkOk()
    fun checkError()
    fun checkUnknown()
    fun onProgress(percentage: Int)
}
