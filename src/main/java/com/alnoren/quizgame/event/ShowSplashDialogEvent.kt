package com.alnoren.quizgame.event

/** Posted when the splash ad for a return to the app is ready; MainActivity shows it. */
class ShowSplashDialogEvent
