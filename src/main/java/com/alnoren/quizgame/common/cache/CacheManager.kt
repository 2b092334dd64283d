package com.alnoren.quizgame.common.cache

import com.alnoren.quizgame.common.ActivityTracker
import java.io.File

/**
 * The app's disk cache folder.
 */
object CacheManager {

    val instance: CacheManager get() = this

    private val folder by lazy { Cache(File(ActivityTracker.getContext().cacheDir, "quiz")) }

    fun getCache(): Cache = folder

    class Cache(private val dir: File) {
        /** Makes sure the folder exists. */
        fun load() {
            dir.mkdirs()
        }
    }
}
