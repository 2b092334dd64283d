package com.alnoren.quizgame.utils

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.xtwxgr.accomwifiwizard.R

/**
 * Opens the user agreement and the privacy policy, pages on the app's server, in the browser.
 */
class PolicyNavigator {

    fun openUserAgreement(fragment: Fragment) {
        open(fragment, "/policy/user_agreement.html")
    }

    fun openPrivacyPolicy(fragment: Fragment) {
        open(fragment, "/policy/privacy_policy.html")
    }

    private fun open(fragment: Fragment, path: String) {
        val url = fragment.getString(R.string.server_host) + path
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
