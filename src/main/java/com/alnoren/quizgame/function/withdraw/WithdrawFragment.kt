/*
 * Drives a withdrawal screen that shows the user's coin balance and its cash value, a two-column
 * grid of withdraw options, and a choice between Alipay (payType 0) and WeChat (payType 1). A
 * submit click first calls checkWithdraw, and the check status is turned into a code that
 * handleErrorCode uses to show a limit dialog or to proceed to submitWithdraw. The submit result
 * then arrives through withdrawState, and a success or error dialog is shown, with a retry that
 * depends on the request type. Binding a pay account goes through userViewModel.login, and its
 * result arrives through loginState. The fields payType, currentWithdrawItem and withdrawItems are
 * shared by every observer and click handler, and the adapter holds the same list.
 */
package com.alnoren.quizgame.function.withdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.analytics.WalletReporter
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ErrorDialogMapper
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.RequestState.LoadingState
import com.alnoren.quizgame.common.RequestState.PersistentSuccess
import com.alnoren.quizgame.common.RequestState.RequestError
import com.alnoren.quizgame.databinding.FragmentWithdrawBinding
import com.alnoren.quizgame.dialog.BindAliPayDialog
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.dialog.WithdrawLimitDialog
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.config.ExchangeRateHolder
import com.xtwxgr.accomwifiwizard.R

class WithdrawFragment : BaseAppFragment() {

  companion object {
    /**
     * Lives in the companion, so it is shared by every instance rather than stored per fragment;
     * onViewCreated reads it once and clears it.
     */
    private var needsPhoneBind = false

    fun setNeedsPhoneBind(needsPhoneBind: Boolean) {
      Companion.needsPhoneBind = needsPhoneBind
    }
  }

  private lateinit var binding: FragmentWithdrawBinding

  private lateinit var withdrawItemAdapter: WithdrawItemAdapter

  /**
   * Index into withdrawItems of the option the user has selected; the items observer and
   * updatePayTypeViews can move it.
   */
  private var currentWithdrawItem = 0

  private val withdrawViewModel: WithdrawViewModel by lazy {
    AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
  }

  @get:JvmName("userViewModelLazy")
  private val userViewModel: UserViewModel by lazy {
    AppViewModelProvider.getProvider().get(UserViewModel::class.java)
  }

  /**
   * Decides what handleBack does: when true it navigates to the main destination, otherwise it
   * pops back.
   */
  private var isCleanCenterPage = false

  /**
   * Read once when the fragment is constructed; a later config change does not show or hide the
   * Alipay card.
   */
  private val aliPayEnabled = ActivityTracker.getConfig().isAliPayEnabled

  /**
   * Passed by reference to the adapter in onViewCreated, so the items observer fills this same
   * list in place instead of handing the adapter a new one.
   */
  private val withdrawItems = ArrayList<WithdrawItem>()

  /**
   * -1 means no pay account is chosen, and submitWithdraw then shows the bind dialog instead of
   * submitting.
   */
  private var payType = -1

  /**
   * Remembers which login (6 or 13) was last started by bindAliPay or bindWechat, so
   * handleRequestError can switch the message for code 3002 to the WeChat text.
   */
  private var loginType = -1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Both values are reset before loadUserInfo so the observers start from null instead of an
    // earlier value.
    withdrawViewModel.withdrawItemsLiveData.value = null
    withdrawViewModel.userInfoLiveData.value = null
    withdrawViewModel.loadUserInfo()
    // Falls back to 0 when any link in the user info chain is null.
    val coinInfo = userViewModel.userInfo.value?.coinInfoData?.value?.existingCoin ?: 0
    WalletReporter.reportWalletShow(coinInfo)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_withdraw, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = FragmentWithdrawBinding.bind(view)
    binding.clickHandler = WithdrawClickHandler(this)
    binding.lifecycleOwner = viewLifecycleOwner
    // Hiding the Alipay card leaves WeChat as the only pay type the user can pick.
    binding.cvAliPayType.visibility = if (aliPayEnabled) View.VISIBLE else View.GONE
    // The argument defaults to false when it is missing or when there are no arguments.
    isCleanCenterPage = arguments?.getBoolean("key_is_clean_center_page") ?: false
    // Shows "0" and a zero cash value until user info arrives; binding must already be assigned
    // here.
    updateGold(0)
    withdrawItemAdapter = WithdrawItemAdapter()
    binding.recyclerView.layoutManager = GridLayoutManager(context, 2)
    binding.recyclerView.adapter = withdrawItemAdapter
    // The list is still empty at this point and is filled later by the withdrawItemsLiveData
    // observer.
    withdrawItemAdapter.setItems(withdrawItems)
    withdrawItemAdapter.setOnItemSelectedListener(object :
      WithdrawItemAdapter.OnWithdrawItemSelectedListener {
      override fun onItemSelected(items: List<WithdrawItem>, position: Int) {
        // Re-runs updateGold because the cash value uses the selected item's coins-to-amount
        // ratio.
        currentWithdrawItem = position
        val existingGold = getUserViewModel().userInfo.value?.coinInfoData?.value?.existingCoin
        updateGold(existingGold)
      }
    })
    observeViewModels()
    // When the flag is set, the user info phone is given a non-null value so that submitWithdraw
    // skips the phone-binding navigation, and the withdrawal is submitted right away. The flag is
    // cleared first so it fires only once.
    if (needsPhoneBind) {
      val userInfo = withdrawViewModel.userInfoLiveData.value
      userInfo?.phone = ""
      needsPhoneBind = false
      submitWithdraw()
    }
  }

  override fun onStart() {
    super.onStart()
    SplashDialog.setShowSplash(false)
  }

  private fun observeViewModels() {
    // Each change to the user's info refreshes the balance and its cash value.
    getUserViewModel().userInfo.observe(viewLifecycleOwner, Observer {
      val userCoinInfo = it.coinInfoData.value
      updateGold(userCoinInfo?.existingCoin)
    })
    withdrawViewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer {
      if (it != null) {
        // The pay type is derived from the accounts only the first time; after that a user choice
        // or a bind result keeps it. An Alipay account wins over WeChat unless Alipay is disabled,
        // and in that case payType stays -1 even if a WeChat id exists.
        if (payType == -1) {
          payType = if (it.aliAccount != null) {
            if (aliPayEnabled) {
              0
            } else {
              -1
            }
          } else if (it.wxOpenId != null) {
            1
          } else {
            -1
          }
        }
        updatePayTypeViews()
      }
    })
    withdrawViewModel.withdrawItemsLiveData.observe(viewLifecycleOwner, Observer {
      // A null list empties the grid; anything else replaces the contents in place.
      withdrawItems.clear()
      if (it == null) {
        withdrawItemAdapter.notifyDataSetChanged()
        return@Observer
      }
      withdrawItems.addAll(it)
      // Keeps the selection in range when the new list is shorter, clamping it to the last index.
      if (currentWithdrawItem >= withdrawItems.size) {
        currentWithdrawItem = withdrawItems.size - 1
      }
      // For WeChat the first option is skipped when its amount is below 0.3, so the selection
      // moves to index 1; updatePayTypeViews applies the same rule.
      if (payType == 1) {
        if (currentWithdrawItem == 0 && withdrawItems[0].amount < 0.3) {
          currentWithdrawItem = 1
        }
      }
      withdrawItemAdapter.setCurrentItem(currentWithdrawItem)
    })
    withdrawViewModel.checkWithdrawLiveData.observe(viewLifecycleOwner, Observer {
      val status = it.data ?: return@Observer
      // Maps the check status to the error code handled below
      val code = when (status.status) {
        1 -> 4008
        2 -> 4007
        3 -> 4009
        4 -> 4013
        5 -> 4014
        else -> 0
      }
      // Status 3 becomes 4009 and shows the coins-not-enough dialog; any status outside 1 to 5
      // becomes 0, which goes on to submitWithdraw.
      handleErrorCode(code, status.needSignDays, status.needBreakDays)
    })
    withdrawViewModel.withdrawState.observe(viewLifecycleOwner, Observer {
      when (val data = it.data ?: return@Observer) {
        is LoadingState -> {
          binding.loadingViewRoot.loadingView.visibility = View.VISIBLE
        }
        is PersistentSuccess -> {
          binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
          // Only a success of type 4, the submit request, shows the success dialog; other
          // successes only hide the loader.
          if (data.type == 4) {
            showWithdrawSuccessDialog()
          }
        }
        is RequestError -> {
          binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
          val type = data.type
          // Type 2 is the check request, so its failure is reported with feedback type "3" and the
          // selected item's amount.
          if (type == 2) {
            val item = withdrawItems[currentWithdrawItem]
            val payTypeCode = if (payType == 0) "1" else "2"
            WalletReporter.reportWithdrawFeedbackShow(
              "3",
              item.amount.toString(),
              ExchangeRateHolder.rate.toString(),
              payTypeCode
            )
          }
          // A code of 0 goes straight to the generic dialog rather than into handleErrorCode,
          // where 0 would submit. A null code becomes -1, which handleErrorCode does not handle,
          // so it returns false and the generic dialog is shown as well.
          if (data.code == 0 || !handleErrorCode(data.code ?: -1, 0, 0)) {
            showErrorDialog(data)
          }
        }
      }
    })
    userViewModel.loginState.observe(viewLifecycleOwner, Observer {
      val result = it.data ?: return@Observer
      when (result) {
        is LoadingState -> {
          binding.loadingViewRoot.loadingView.visibility = View.VISIBLE
        }
        is PersistentSuccess -> {
          // Login types 6 and 13 are the Alipay and WeChat binds started by bindAliPay and
          // bindWechat; a success sets the pay type and reloads the items. The loader is left
          // visible here and is hidden by the later item or state updates.
          when (result.type) {
            6, 13 -> {
              payType = if (result.type == 6) {
                0
              } else {
                1
              }
              updatePayTypeViews()
              withdrawViewModel.loadWithdrawItems()
            }
            else -> {
              binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
            }
          }
        }
        is RequestError -> {
          binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
          handleRequestError(result)
        }
      }
    })
  }

  /**
   * Syncs the two card selections and the adapter with payType; for -1 neither card's selection is
   * changed and the adapter still gets -1.
   */
  private fun updatePayTypeViews() {
    if (payType == 0) {
      binding.cvAliPayType.isSelected = true
      binding.cvWechatType.isSelected = false
    } else if (payType == 1) {
      binding.cvAliPayType.isSelected = false
      binding.cvWechatType.isSelected = true
      // Applies the WeChat rule from the items observer: an option below 0.3 at index 0 is skipped
      // by moving to index 1, but only when the list is not empty.
      if (currentWithdrawItem == 0 && withdrawItems.isNotEmpty() && withdrawItems[0].amount < 0.3) {
        currentWithdrawItem = 1
        withdrawItemAdapter.setCurrentItem(currentWithdrawItem)
      }
    }
    withdrawItemAdapter.setPayType(payType)
  }

  private fun showWithdrawSuccessDialog() {
    val item = withdrawViewModel.selectedItem
    // An item of type 0 gets the quick-success text, in its WeChat variant when payType is 1; any
    // other item, or no item, gets the general success text.
    val descRes = if (item != null && item.type == 0) {
      if (payType == 1) {
        R.string.withdraw_quick_success_desc_wx
      } else {
        R.string.withdraw_quick_success_desc
      }
    } else {
      R.string.withdraw_success_desc
    }
    WithdrawLimitDialog(requireActivity(), false, getEntrance())
      .withIcon(R.mipmap.icon_withdraw_success)
      .withTitle(getString(R.string.withdraw_request_success))
      .withMessage(getString(descRes))
      .withOnCancel { _, _ -> handleBack() }
      .show()
    item?.let {
      WalletReporter.reportWithdrawFeedbackShow(
        "1",
        it.amount.toString(),
        ExchangeRateHolder.rate.toString(),
        if (payType == 0) "1" else "2"
      )
    }
  }

  /**
   * Returns true when the code was handled here and false for any other code, and the caller then
   * shows the generic error dialog. Code 0 means the check passed and submits the withdrawal. The
   * limit codes show their own dialogs for the selected item, using the sign-in or stage day
   * counts passed in; the check observer supplies those counts, and the withdrawState observer
   * passes 0 for both.
   */
  private fun handleErrorCode(code: Int, signInDays: Int, stageDays: Int): Boolean {
    when (code) {
      0 -> {
        submitWithdraw()
      }
      4009 -> {
        showCoinsNotEnoughDialog(withdrawItems[currentWithdrawItem])
      }
      4013 -> {
        showSignInLimitDialog(withdrawItems[currentWithdrawItem], signInDays)
      }
      4014 -> {
        showStageLimitDialog(withdrawItems[currentWithdrawItem], stageDays)
      }
      4007, 4008,
      4010 -> {
        val errorInfo = ErrorDialogMapper.getErrorInfo(code)
        // The dialog needs the server user id, so user info must already be loaded before any of
        // these codes arrive.
        QuizSimpleDialog(requireActivity(), serverUserId = getUserViewModel().userInfo.value!!.serverUserId, openFrom = getEntrance())
          .setImage(errorInfo.imageRes)
          .setTitle(errorInfo.titleRes)
          .withOnClose {
            it.dismiss()
          }
          .setMessage(errorInfo.messageRes)
          .setPositiveButton(R.string.go_it) {
            it.dismiss()
          }
          .withOnCancel { _, _ ->
            handleBack()
          }
          .show()

        val item = withdrawItems[currentWithdrawItem]
        val amount = item.amount.toString()
        val rate = ExchangeRateHolder.rate.toString()
        val payTypeCode = if (payType == 0) "1" else "2"

        // 4008 reports "4" and 4007 reports "5". 4010 reports "6" for Alipay or "9" for WeChat.
        // Nothing is reported while no pay type is set.
        val type = when (code) {
          4008 -> "4"
          4007 -> "5"
          else -> when (payType) {
            0 -> "6"
            1 -> "9"
            else -> "-1"
          }
        }
        if (type != "-1") {
          WalletReporter.reportWithdrawFeedbackShow(type, amount, rate, payTypeCode)
        }
      }
      else -> {
        return false
      }
    }
    return true
  }

  private fun showErrorDialog(result: RequestState) {
    // The title, message, image and button text all come from the mapper for this result's code.
    val errorInfo = ErrorDialogMapper.getErrorInfo(result.code)
    QuizSimpleDialog(requireActivity(), serverUserId = getUserViewModel().userInfo.value!!.serverUserId, openFrom = getEntrance())
      .setImage(errorInfo.imageRes)
      .setTitle(errorInfo.titleRes)
      .setMessage(errorInfo.messageRes)
      .setPositiveButton(errorInfo.buttonRes) {
        it.dismiss()
        // The retry only runs when the mapped button is not the plain acknowledge button. The
        // request type picks what is retried: 1 reloads user info, 2 re-checks the selected item,
        // 3 reloads the items and 4 resubmits it.
        if (getString(errorInfo.buttonRes) != getString(R.string.go_it)) {
          // Retries the request that failed
          when (result.type) {
            2 -> {
              val item = withdrawItems[currentWithdrawItem]
              withdrawViewModel.checkWithdraw(item.id)
            }
            1 -> {
              withdrawViewModel.loadUserInfo()
            }
            3 -> {
              withdrawViewModel.loadWithdrawItems()
            }
            4 -> {
              val item = withdrawItems[currentWithdrawItem]
              // Resubmits directly with the current selection and pay type, skipping the pay-type
              // and phone checks that submitWithdraw makes.
              withdrawViewModel.submit(
                item.id, item.coins, "", "", item.type, item,
                item.amount, payType
              )
            }
          }
        }
      }
      .setNegativeButton(R.string.cancel) {
        it.dismiss()
        handleBack()
      }
      .show()
  }

  /**
   * Handles a failed bind login: code 2 only shows a toast with the server message, and any other
   * code shows a dialog whose retry button starts the same bind again.
   */
  private fun handleRequestError(result: RequestState) {
    when (result.code) {
      2 -> {
        ToastUtils.show(result.message ?: "")
      }
      else -> {
        val errorInfo = ErrorDialogMapper.getErrorInfo(result.code)
        // Code 3002 keeps the mapper's message unless the last bind was WeChat, in which case the
        // WeChat-specific text replaces it.
        if (result.code == 3002 &&
          loginType == 13
        ) {
          errorInfo.messageRes = R.string.account_already_bind_desc_wx
        }
        QuizSimpleDialog(requireActivity(), serverUserId = getUserViewModel().userInfo.value!!.serverUserId, openFrom = getEntrance())
          .setImage(errorInfo.imageRes)
          .setTitle(errorInfo.titleRes)
          .setMessage(errorInfo.messageRes)
          .setPositiveButton(errorInfo.buttonRes) {
            it.dismiss()
            if (getString(errorInfo.buttonRes) != getString(R.string.go_it)) {
              if (result.type == 6) {
                bindAliPay()
              } else if (result.type == 13) {
                bindWechat()
              }
            }
          }
          .setNegativeButton(R.string.cancel) {
            it.dismiss()
            handleBack()
          }
          .show()
      }
    }
  }

  /**
   * loginType is set before the login starts so a failure can later be matched to this bind.
   */
  private fun bindAliPay() {
    loginType = 6
    userViewModel.login(requireActivity(), 6)
  }

  private fun bindWechat() {
    loginType = 13
    userViewModel.login(requireContext(), 13)
  }

  /**
   * The checks run in order: user info must be loaded, then a pay type must be chosen, then a
   * phone must be bound unless the skip_phone resource is true, and only then is the selected item
   * submitted. Returning from the first check shows nothing at all.
   */
  private fun submitWithdraw() {
    val userInfo = withdrawViewModel.userInfoLiveData.value ?: return
    if (payType == -1) {
      showBindAliPayDialog()
      return
    }
    // A null phone sends the user to phone binding in "bind" mode; onViewCreated later sets
    // needsPhoneBind and gives phone a value so the submit goes ahead.
    if (!resources.getBoolean(R.bool.skip_phone) && userInfo.phone == null) {
      navigate(
        R.id.action_to_login_phone,
        Bundle().apply {
          putString("key_captcha_type", "bind")
        }
      )
      return
    }
    if (withdrawItems.isEmpty()) return
    val item = withdrawItems[currentWithdrawItem]
    withdrawViewModel.submit(
      item.id, item.coins, "", "", item.type, item,
      item.amount, payType
    )
  }

  /**
   * Null, zero or negative coins all show "0" with a zero cash value.
   */
  private fun updateGold(coins: Int?) {
    if (coins == null || coins <= 0) {
      binding.tvGold.text = "0"
      binding.tvGoldConvert.text = getString(R.string.gold_convert_money_symbol, "0")
      return
    }
    binding.tvGold.text = coins.toString()
    val item = withdrawItems.getOrNull(currentWithdrawItem)
    val formatMoney =
      if (item != null) {
        // Uses the selected item's own coins-per-money ratio: an item worth 3000 coins for 0.3
        // gives 10000, so a balance of 5000 coins is formatted from that ratio.
        withdrawViewModel.formatCash(coins, item.coins / item.amount)
      } else {
        // When there is no item at the current index, for example before the items load,
        // the exchange rate is used instead of an item rate.
        withdrawViewModel.formatCash(coins)
      }
    binding.tvGoldConvert.text = getString(R.string.gold_convert_money_symbol, formatMoney)
  }

  /**
   * Shown by submitWithdraw when no pay type is chosen; both the close and OK buttons only dismiss
   * it.
   */
  private fun showBindAliPayDialog() {
    BindAliPayDialog(requireActivity(), getEntrance())
      .withOnClose {
        it.dismiss()
      }
      .withButton(getString(R.string.ok)) {
        it.dismiss()
      }
      .show()
    WalletReporter.reportAccountChooseGuide()
  }

  /**
   * The dialog's button leaves the screen so the user can go sign in; feedback type "7" is
   * reported for the item.
   */
  private fun showSignInLimitDialog(item: WithdrawItem, signInDays: Int) {
    WithdrawLimitDialog(requireActivity(), true, getEntrance())
      .withIcon(R.mipmap.icon_withdraw_sign_in_limit)
      .withOnClose {
        it.dismiss()
      }
      .withMessage(getString(R.string.withdraw_sign_in_limit_symbol, signInDays))
      .withButton(getString(R.string.to_sign_in)) {
        handleBack()
        it.dismiss()
      }
      .show()
    val rate = ExchangeRateHolder.rate.toString()
    val payTypeCode = if (payType == 0) "1" else "2"
    WalletReporter.reportWithdrawFeedbackShow("7", item.amount.toString(), rate, payTypeCode)
  }

  /**
   * Same flow as the sign-in limit, with the stage day count and feedback type "8".
   */
  private fun showStageLimitDialog(item: WithdrawItem, stageDays: Int) {
    WithdrawLimitDialog(requireActivity(), true, getEntrance())
      .withIcon(R.mipmap.icon_withdraw_stage_limit)
      .withOnClose {
        it.dismiss()
      }
      .withMessage(getString(R.string.withdraw_stage_limit_symbol, stageDays))
      .withButton(getString(R.string.goto_get_through)) {
        handleBack()
        it.dismiss()
      }
      .show()
    val rate = ExchangeRateHolder.rate.toString()
    val payTypeCode = if (payType == 0) "1" else "2"
    WalletReporter.reportWithdrawFeedbackShow("8", item.amount.toString(), rate, payTypeCode)
  }

  /**
   * Reports feedback type "2" after showing the dialog; its button leaves the screen.
   */
  private fun showCoinsNotEnoughDialog(item: WithdrawItem) {
    WithdrawLimitDialog(requireActivity(), true, getEntrance())
      .withOnClose {
        it.dismiss()
      }
      .withIcon(R.mipmap.icon_withdraw_coins_not_enough)
      .withMessage(getString(R.string.gold_inadequate_tips))
      .withButton(getString(R.string.to_make_coin)) {
        it.dismiss()
        handleBack()
      }
      .show()
    val rate = ExchangeRateHolder.rate.toString()
    val payTypeCode = if (payType == 0) "1" else "2"
    WalletReporter.reportWithdrawFeedbackShow("2", item.amount.toString(), rate, payTypeCode)
  }

  /**
   * Returning true marks back as handled, so handleBack decides where the user goes.
   */
  override fun onBackPressed(): Boolean {
    handleBack()
    return true
  }

  private fun handleBack() {
    if (isCleanCenterPage) {
      navigateTo(R.id.main, false)
    } else {
      navigateBack()
    }
  }

  /**
   * Holds the fragment through FragmentReference; each handler does nothing when get() returns
   * null.
   */
  class WithdrawClickHandler(fragment: WithdrawFragment) :
    BaseFragment.FragmentReference<WithdrawFragment>(fragment) {
    fun onBackClick() {
      get()?.run {
        handleBack()
      }
    }

    fun onCloseClick() {
      get()?.run {
        handleBack()
      }
    }

    fun onAliPaySelected() {
      get()?.run {
        // Tapping the card that is already selected does nothing. Without a bound Alipay account a
        // bind login starts, and loginState applies the result.
        if (binding.cvAliPayType.isSelected) {
          return
        }
        val userInfo = withdrawViewModel.userInfoLiveData.value
        if (userInfo?.aliAccount != null) {
          payType = 0
          updatePayTypeViews()
        } else {
          bindAliPay()
          WalletReporter.reportAccountClick("1")
        }
      }
    }

    fun onWechatSelected() {
      get()?.run {
        if (binding.cvWechatType.isSelected) {
          return
        }
        val userInfo = withdrawViewModel.userInfoLiveData.value
        if (userInfo?.wxOpenId != null) {
          payType = 1
          updatePayTypeViews()
        } else {
          bindWechat()
          WalletReporter.reportAccountClick("2")
        }
      }
    }

    fun onWithdrawRecordClick() {
      get()?.run {
        navigate(R.id.action_to_withdraw_record)
      }
      // Runs outside the run block, so the click is reported even when the fragment reference is
      // gone.
      WalletReporter.reportHistoryEntranceClick()
    }

    /**
     * Starts the flow with a server-side check, not a direct submit; the check observer decides
     * what comes next. An empty list returns before anything is reported.
     */
    fun onSubmitClick() {
      get()?.run {
        if (withdrawItems.isEmpty()) return
        val item = withdrawItems[currentWithdrawItem]
        withdrawViewModel.checkWithdraw(item.id)
        WalletReporter.reportWithdrawClick(
          item.amount.toString(),
          if (payType == 0) "1" else "2"
        )
      }
    }
  }
}
