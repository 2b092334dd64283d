/*
 * Resolves the sign result dialog's views once when bound: the content text, the coin text and an
 * ad container. The close and confirm views stay private and are reached only through the click
 * listeners set when actions is assigned a NewUserSignResultDialog.ResultDialogActions.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.function.newuser.sign.NewUserSignResultDialog

/**
 * Binding of new_user_sign_result_dialog; setting actions wires the close and confirm clicks.
 */
class NewUserSignResultDialogBinding private constructor(root: View) : ViewDataBinding(root) {

    val textViewRedPkgDlgContent: TextView = root.findViewById(R.id.text_view_red_pkg_dlg_content)
    val tvRedPkgDlgMyCoin: TextView = root.findViewById(R.id.tv_red_pkg_dlg_my_coin)
    val frameLayoutRedPkgDlgAd: NativeAdContainer = root.findViewById(R.id.frame_layout_red_pkg_dlg_ad)
    private val ivClose: View = root.findViewById(R.id.iv_red_pkg_dlg_close)
    private val tvConfirm: View = root.findViewById(R.id.tv_red_pkg_dlg_confirm)

    /**
     * Each assignment replaces both listeners; a null value leaves them in place but calling
     * nothing.
     */
    var actions: NewUserSignResultDialog.ResultDialogActions? = null
        set(value) {
            field = value
            ivClose.setOnClickListener { value?.onCloseClick() }
            tvConfirm.setOnClickListener { value?.onConfirmClick() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View): NewUserSignResultDialogBinding = NewUserSignResultDialogBinding(view)
    }
}
