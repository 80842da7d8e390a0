package com.jj.camera.mihac.ui.callshow

/**
 * An EventBus message between the screens.
 */
class MessageWrap private constructor(val message: String) {
    companion object {
        fun getInstance(message: String): MessageWrap = MessageWrap(message)
    }
}
