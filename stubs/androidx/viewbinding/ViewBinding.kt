// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding is not served): the type that
// PermissionX's generated dialog bindings implement, and the child lookup that they call.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

interface ViewBinding {
    val root: View
}

object ViewBindings {

    /** The first view with [id] under one of [rootView]'s children, or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        val group = rootView as? ViewGroup ?: return null
        return (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findViewById<T>(id) }
    }
}
