package u3140u313du313eu313eu313fu313eu3140.u313du313fu313du3140u313fu313fu3140u313du3140u313d.u3140u313eu313eu313fu313du313eu3140u313eu313f

import com.jj.camera.mihac.util.Permission
import com.jj.camera.mihac.util.RxPermissions

/** The permission request and its result: the same as util's RxPermissions and Permission. */
typealias u313du313eu3140u313eu313fu313f = RxPermissions
typealias u3140u313eu313eu313fu313du313eu3140u313eu313f = Permission
