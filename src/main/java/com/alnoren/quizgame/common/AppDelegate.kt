package com.alnoren.quizgame.common

/**
 * Per-process part of the application.
 */
interface AppDelegate {
    fun onCreate()

    fun isQuizApp(): Boolean = false
}
