/*
 * Request for getUniversalBonus; it adds no fields and needs the access token.
 */
package com.alnoren.quizgame.net.bean

class UniversalBonusRequestBean : BaseRequestBean()
