/*
 * Sends the typed feedback, with whatever contact was entered, through sendFeedback. It returns to
 * the previous page once the server accepts it.
 */
package com.alnoren.quizgame.function.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.FeedbackRequestBean
import com.alnoren.quizgame.utils.ToastUtils
import com.android.volley.VolleyError

/** The feedback page: sends what the user typed (and a contact) through sendFeedback. */
class FeedbackFragment : BaseAppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.withdraw_feedback_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.feedback_back).setOnClickListener { navigateBack() }
        view.findViewById<View>(R.id.feedback_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        // The text is trimmed, so input of only spaces counts as empty and sends nothing.
        val content = requireView().findViewById<EditText>(R.id.feedback_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.show(R.string.feedback_empty)
            return
        }
        val bean = FeedbackRequestBean().apply {
            this.content = content
            // The contact is trimmed but not checked, so an empty contact is sent as it is.
            contact = requireView().findViewById<EditText>(R.id.feedback_contact).text.toString().trim()
        }
        // The button is disabled for the length of the request so repeated taps cannot send the
        // same feedback twice.
        requireView().findViewById<View>(R.id.feedback_submit).isEnabled = false
        NetRequestManager.instance.sendFeedback(bean, object : ResponseCallback<String> {
            override fun onSuccess(response: String) {
                ToastUtils.show(R.string.feedback_sent)
                // The answer can arrive after the user has left the page, so navigating back
                // happens only while the view still exists.
                if (view != null) navigateBack()
            }

            override fun onError(error: VolleyError) {
                ToastUtils.show(R.string.feedback_failed)
                // The button is re-enabled only on error so the user can retry; on success the
                // page is left instead.
                view?.findViewById<View>(R.id.feedback_submit)?.isEnabled = true
            }
        })
    }
}
