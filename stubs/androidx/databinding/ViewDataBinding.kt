// Stand-in for androidx.databinding.ViewDataBinding (androidx.databinding:databinding-runtime is not
// served): the base of the hand-written binding classes, holding the root view and the lifecycle owner.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {

    var lifecycleOwner: LifecycleOwner? = null
}
