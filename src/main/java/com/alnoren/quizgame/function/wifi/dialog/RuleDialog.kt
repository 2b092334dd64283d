/*
 * Shows the coin rules in a dialog without a title, whose only button closes it. The entrance
 * given at construction goes both to the base dialog and to the click report, and each call to
 * show also reports a display.
 */
package com.alnoren.quizgame.function.wifi.dialog

import android.app.Activity
import android.view.View
import android.view.Window
import com.alnoren.quizgame.analytics.RuleReporter
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.xtwxgr.accomwifiwizard.R

/**
 * The rules of the coins.
 */
class RuleDialog(activity: Activity, private val entrance: String) : BaseDialog<RuleDialog>(activity, entrance) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.wifi_rule_dialog)
        findViewById<View>(R.id.wifi_btn_rule_ok).setOnClickListener {
            RuleReporter.reportRuleClick(entrance)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        RuleReporter.reportRuleShow()
    }
}
