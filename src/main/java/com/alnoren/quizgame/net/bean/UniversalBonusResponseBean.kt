/*
 * Answer of getUniversalBonus: one object with a config per bonus feature, and any of those
 * configs may be null. The nested classes carry only numbers and lists.
 */
package com.alnoren.quizgame.net.bean

class UniversalBonusResponseBean : BaseResponseBean() {
    var data: BonusDTO? = null

    class BonusDTO {
        var floatRedPackageConfig: FloatRedPackageConfig? = null
        var coinAccumulateConfig: CoinAccumulateConfig? = null
        var newUserExclusiveConfig: NewUserExclusiveConfig? = null
        var dailyRedPackageConfig: DailyRedPackageConfig? = null
        /**
         * MealsTaskManager.refresh treats a null threeMealsConfig in its bonus config as the
         * current slot already claimed, so show opens no dialog.
         */
        var threeMealsConfig: ThreeMealsConfig? = null
    }

    class FloatRedPackageConfig {
        var maxPackageCount: Int = 0
        var maxCoinPerPackage: Int = 0
        var acquireCount: Int = 0
        var userGetTimes: Int = 0
    }

    /** Seconds per coin step. */
    class CoinAccumulateConfig {
        /**
         * These two rates are stored side by side; WifiUtil's isWifi and isMobile tell which
         * connection the device has.
         */
        var mobileDataVelocity: Double = 0.0
        var wifiVelocity: Double = 0.0
    }

    /** againBonusCoin: what the claim-again dialog offers after the new-user envelope. */
    class NewUserExclusiveConfig {
        var realBonusCoin: Int = 0
        var againBonusCoin: Int = 0
        var userGetTimes: Int = 0
    }

    /** userGetTimes: today's claims. */
    class DailyRedPackageConfig {
        var coin: Int = 0
        var maxTimes: Int = 0
        var userGetTimes: Int = 0
    }

    /** claimedMeals: today's claimed slots, 0 breakfast, 1 lunch, 2 dinner. */
    class ThreeMealsConfig {
        var coin: Int = 0
        /**
         * Tested with contains(slot): at 12 h the slot is 1, so [0] leaves lunch unclaimed and
         * MealsTaskManager.show opens the dialog.
         */
        var claimedMeals: List<Int> = emptyList()
    }
}
