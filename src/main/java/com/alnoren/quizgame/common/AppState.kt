package com.alnoren.quizgame.common

/** The app state holder under the name the main page uses. */
typealias AppState = ActivityTracker
