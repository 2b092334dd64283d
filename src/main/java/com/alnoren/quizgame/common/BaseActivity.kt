package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.BaseAppFragment
import com.xtwxgr.accomwifiwizard.R

/**
 * Activity with a presenter; its content is the nav host test_nav_host_fragment.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var presenter: BasePresenter

    abstract fun createPresenter(): BasePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        setContentView(R.layout.activity_main)
    }

    override fun onBackPressed() {
        // The nav host's current page gets the back press first.
        val page = supportFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.primaryNavigationFragment
        if (page is BaseAppFragment && page.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
