/*
 * Reads go straight to the SharedPreferences file, which is fetched through ActivityTracker's
 * context on each access. Writes gather in one shared Editor that put() opens on first use and
 * save() commits and drops. Values from put() are not seen by get() until save() runs.
 */
package com.alnoren.quizgame.common.pref

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.alnoren.quizgame.common.ActivityTracker

/**
 * The app's key-value store: put() collects changes, save() writes them.
 */
object PrefsHolder {

    val instance: PrefsHolder get() = this

    private const val NAME = "quiz_prefs"

    private val prefs: SharedPreferences
        get() = ActivityTracker.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = null

    /**
     * The type of default picks the getter: get(key, 0) reads an Int and get(key, 0L) a Long. A
     * value stored under another type makes SharedPreferences throw ClassCastException. A null or
     * unsupported default throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            is String -> prefs.getString(key, default)
            else -> throw IllegalArgumentException("unsupported type for $key")
        } as T
    }

    @SuppressLint("CommitPrefEdits")
    fun put(key: String, value: Any): PrefsHolder {
        // The first put() after a save() opens the editor, and later puts add to that same editor.
        val e = editor ?: prefs.edit().also { editor = it }
        when (value) {
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Boolean -> e.putBoolean(key, value)
            is Float -> e.putFloat(key, value)
            is String -> e.putString(key, value)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
        return this
    }

    /**
     * commit() writes synchronously on the calling thread. Dropping the editor makes the next
     * put() start fresh. Calling save() with nothing pending does nothing.
     */
    fun save() {
        editor?.commit()
        editor = null
    }
}
