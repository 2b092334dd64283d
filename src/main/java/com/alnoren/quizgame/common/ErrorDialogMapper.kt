package com.alnoren.quizgame.common

import com.alnoren.quizgame.R

/** What an error dialog shows. A fresh instance per call, so callers may change the message. */
class ErrorInfo(val imageRes: Int, val titleRes: Int, var messageRes: Int, val buttonRes: Int)

/**
 * Maps server error codes to the texts of the error dialogs. Business refusals get "go it";
 * everything else (network, unknown codes) gets "retry", which the callers read as a retry.
 */
object ErrorDialogMapper {

    fun getErrorInfo(code: Int?): ErrorInfo {
        val icon = R.drawable.dialog_icon_error
        return when (code) {
            1 -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_init, R.string.retry)
            3002 -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_account_bound, R.string.go_it)
            4007 -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_times_used, R.string.go_it)
            4008 -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_once_only, R.string.go_it)
            4010 -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_pay_account, R.string.go_it)
            else -> ErrorInfo(icon, R.string.withdraw_error_title, R.string.withdraw_error_network, R.string.retry)
        }
    }
}
