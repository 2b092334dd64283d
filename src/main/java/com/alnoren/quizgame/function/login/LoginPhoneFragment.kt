/*
 * Runs one of three account actions chosen by the key_captcha_type argument, with a missing
 * argument treated as bind. onViewCreated sets the title and shows the phone and code inputs only
 * for binding, and the confirm button dispatches on the same type. Every request goes through
 * send, which shows the loading view, ignores answers that arrive after the view is gone and runs
 * the success step only on errorCode 0. A successful unbind chains into logout, which sends a
 * second request before the page is left.
 */
package com.alnoren.quizgame.function.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.function.withdraw.WithdrawFragment
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.net.bean.BaseCaptchaRequestBean
import com.alnoren.quizgame.net.bean.BaseResponseBean
import com.alnoren.quizgame.net.bean.BindAccountRequestBean
import com.alnoren.quizgame.net.bean.LoginPhoneCaptchaResponseBean
import com.alnoren.quizgame.net.bean.LogoutAccountRequestBean
import com.alnoren.quizgame.net.bean.UnbindAccountRequestBean
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.view.LoadingView
import com.android.volley.VolleyError

/**
 * The phone page. key_captcha_type "bind": a captcha for the phone, then the phone is bound and
 * the withdraw page resumes its submission. "un_bind": the phone is unbound and the user logged
 * out; "logout": the user is logged out.
 */
class LoginPhoneFragment : BaseAppFragment() {

    /**
     * This is read anew on each access; with no arguments or no key it is "bind".
     */
    private val captchaType: String
        get() = arguments?.getString("key_captcha_type") ?: "bind"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.withdraw_login_phone_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = captchaType == "bind"
        view.findViewById<TextView>(R.id.withdraw_phone_title).setText(when (captchaType) {
            "bind" -> R.string.withdraw_phone_bind_title
            "un_bind" -> R.string.withdraw_phone_unbind_title
            else -> R.string.withdraw_phone_logout_title
        })
        view.findViewById<View>(R.id.withdraw_phone_inputs).visibility = if (binding) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.withdraw_phone_back).setOnClickListener { navigateBack() }
        view.findViewById<View>(R.id.withdraw_phone_get_code).setOnClickListener { requestCaptcha() }
        view.findViewById<View>(R.id.withdraw_phone_confirm).setOnClickListener {
            when (captchaType) {
                "bind" -> bindPhone()
                "un_bind" -> unbindPhone()
                else -> logout()
            }
        }
    }

    /**
     * Returns the trimmed text of an input. Because it uses requireView, it may only be called
     * while the view exists.
     */
    private fun text(id: Int) = requireView().findViewById<EditText>(id).text.toString().trim()

    private fun setLoading(loading: Boolean) {
        // Uses view?. so that a request finishing after the view is destroyed does nothing here.
        view?.findViewById<LoadingView>(R.id.withdraw_phone_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun requestCaptcha() {
        val phone = text(R.id.withdraw_phone_number)
        // The get-code button is wired for every type, so without a typed phone it only shows this
        // toast.
        if (phone.isEmpty()) {
            ToastUtils.show(R.string.withdraw_phone_enter_phone)
            return
        }
        send<LoginPhoneCaptchaResponseBean>({
            NetRequestManager.instance.requestCaptcha(BaseCaptchaRequestBean().apply { this.phone = phone }, it)
        }) {
            ToastUtils.show(R.string.withdraw_phone_code_sent)
        }
    }

    private fun bindPhone() {
        val phone = text(R.id.withdraw_phone_number)
        val code = text(R.id.withdraw_phone_code)
        // Both phone and code are required, and either one missing shows the same enter-phone
        // toast.
        if (phone.isEmpty() || code.isEmpty()) {
            ToastUtils.show(R.string.withdraw_phone_enter_phone)
            return
        }
        val bean = BindAccountRequestBean().apply {
            // Type 1 is the same value that unbindPhone sends.
            type = 1
            account = phone
            captcha = code
        }
        send({ NetRequestManager.instance.bindAccount(bean, it) }) {
            // The flag is set only after the server has accepted the bind, and before the page is
            // left.
            WithdrawFragment.setNeedsPhoneBind(true)
            navigateBack()
        }
    }

    private fun unbindPhone() {
        send({ NetRequestManager.instance.unbindAccount(UnbindAccountRequestBean().apply { type = 1 }, it) }) {
            // On success, logout sends its own request, and that request's success step leaves the
            // page.
            logout()
        }
    }

    private fun logout() {
        send({ NetRequestManager.instance.logoutAccount(LogoutAccountRequestBean(), it) }) {
            // The session ends here: a new one starts for the next request.
            TokenRefreshManager.clear()
            // This runs after the token is cleared, so the user reload is not made with the old
            // session.
            getUserViewModel().refresh(true, null)
            navigateBack()
        }
    }

    /** Sends one request with the loading view up; [onOk] runs when the server says 0. */
    private fun <B : BaseResponseBean> send(request: (ResponseCallback<B>) -> Unit, onOk: (B) -> Unit) {
        setLoading(true)
        request(object : ResponseCallback<B> {
            override fun onSuccess(response: B) {
                // Answers that arrive after the view is destroyed are ignored, because onOk steps
                // and getString need a live fragment.
                if (view == null) return
                if (response.errorCode == 0) {
                    onOk(response)
                } else {
                    // The server's message is preferred; a null message falls back to the generic
                    // failure text.
                    ToastUtils.show(response.message ?: getString(R.string.withdraw_phone_failed))
                }
            }

            override fun onError(error: VolleyError) {
                if (view != null) ToastUtils.show(R.string.withdraw_phone_failed)
            }

            override fun onFinish() {
                // The loading view is hidden here and in onCancel, not in onSuccess or onError.
                setLoading(false)
            }

            override fun onCancel() {
                setLoading(false)
            }
        })
    }
}
