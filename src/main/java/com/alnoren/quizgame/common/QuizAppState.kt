package com.alnoren.quizgame.common

/** The app state holder under the name the splash code uses. */
typealias QuizAppState = ActivityTracker
