package com.alnoren.quizgame.function.quiz

import androidx.lifecycle.ViewModel

/**
 * App-scoped holder of quiz properties; the start-up code only creates it.
 */
class QuizPropertyViewModel : ViewModel()
