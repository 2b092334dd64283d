package com.alnoren.quizgame.event

/** Posted after the start-up permission request; the main page re-reads its permission state. */
class PermissionRefreshEvent
