package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.util.RxPermissions

/**
 * The call-show screens' names for util's permission request and its result.
 */
typealias PermissionRequester = RxPermissions
typealias Permission = com.jj.camera.mihac.util.Permission
