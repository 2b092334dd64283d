package com.alnoren.quizgame.common

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

open class BaseFragment : Fragment() {

    /**
     * Holds a fragment weakly, so click handlers bound to views do not keep it alive.
     */
    open class FragmentReference<T : BaseFragment>(fragment: T) : WeakReference<T>(fragment) {
        fun getFragment(): T? = get()
    }
}
