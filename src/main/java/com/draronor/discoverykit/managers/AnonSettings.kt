package com.draronor.discoverykit.managers

import com.draronor.discoverykit.model.IrisUser

class AnonSettings {
    companion object {
        /**
         * A null user, or any sales area other than dlh, yields true.
         */
        fun anonEnabled(user: IrisUser? = null) : Boolean {
            //always set to false for DLH
            return (user?.salesArea != "dlh") //anon info: true
        }
    }
}
