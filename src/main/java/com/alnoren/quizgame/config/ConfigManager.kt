/*
 * Fetches JSON configs by numeric id with a GET to the server host and parses the data object into
 * a bean class chosen by id. A success replaces the in-memory fetched bean, stores the raw data
 * text and the fetch time in the config_beans prefs, and posts ConfigSuccess. Every failure posts
 * ConfigCached with the best bean still at hand. Reads prefer the fetched bean, then a stored bean
 * parsed once, then fresh defaults. The maps are unsynchronized, so calls belong on the main
 * thread, where the request callbacks run.
 */
package com.alnoren.quizgame.config

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.common.http.StringRequest
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.config.bean.AdCampaignConfigBean
import com.alnoren.quizgame.config.bean.AdConfigBean
import com.alnoren.quizgame.config.bean.ChannelConfigBean
import com.alnoren.quizgame.config.bean.ConfigBean
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.android.volley.Request
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

/**
 * The server configs by id. A fetched config is kept in memory and stored in prefs; the stored
 * copy serves later starts until the next fetch.
 */
object ConfigManager {

    private const val TAG = "ConfigManager"

    val instance: ConfigManager get() = this

    /**
     * Beans fetched in this process. They outrank stored beans and are never cleared.
     */
    private val fetched = HashMap<Int, AdConfigBean>()
    /**
     * Beans parsed from prefs, so each id's stored text is parsed at most once when it is valid. A
     * fetch does not update this map, but the fetched bean wins anyway.
     */
    private val stored = HashMap<Int, AdConfigBean>()
    /**
     * One LiveData per id, created on first request by a caller or by a post. Observers that
     * subscribe before the first fetch therefore still get its result.
     */
    private val liveData = HashMap<Int, MutableLiveData<ConfigResult>>()

    /**
     * The config [id]: fetched in this process, else (with [useStored]) the stored copy, else the
     * defaults, whose needsUpdate() is true.
     */
    fun getConfigBean(id: Int, useStored: Boolean = true): AdConfigBean =
        fetched[id] ?: (if (useStored) storedBean(id) else null) ?: newBean(id)

    /** Posts ConfigSuccess(bean) after each fetch, ConfigCached(errorCode, bean) after a failure. */
    fun getConfigLiveData(id: Int): LiveData<ConfigResult> = liveDataOf(id)

    /**
     * Each call sends a new request. For repeated calls on one id, each answer posts, and the last
     * to arrive sets the fetched bean.
     */
    fun loadConfig(context: Context, id: Int) {
        // The application context lets the callback avoid holding the caller's activity.
        val appContext = context.applicationContext
        StringRequest.Builder()
            .callback(object : ResponseCallback<String> {
                override fun onSuccess(response: String) {
                    try {
                        val json = JSONObject(response)
                        // A missing errorCode reads as 0, so the data object alone then decides
                        // success. For example, {"errorCode":3} fails with 3.
                        val errorCode = json.optInt("errorCode")
                        val data = json.optJSONObject("data")
                        if (errorCode != 0 || data == null) {
                            onFailed(id, errorCode)
                            return
                        }
                        // A new bean is parsed rather than the old one updated, so a JSONException
                        // leaves the previous fetched bean in place.
                        val bean = newBean(id)
                        bean.parse(data)
                        bean.loadedAt = System.currentTimeMillis()
                        fetched[id] = bean
                        // The raw data text is stored rather than the bean, so storedBean parses
                        // it again in a later process. apply() writes in the background.
                        prefs(appContext).edit()
                            .putString(id.toString(), data.toString())
                            .putLong(loadedAtKey(id), bean.loadedAt)
                            .apply()
                        post(id, ConfigResult.ConfigSuccess(bean))
                    } catch (e: JSONException) {
                        // -1 marks a malformed body, just as it marks a network error that has no
                        // HTTP status.
                        onFailed(id, -1)
                    }
                }

                override fun onError(error: VolleyError) {
                    // HTTP errors carry their status, for example 503. Errors with no
                    // networkResponse, such as timeouts, give -1.
                    onFailed(id, error.networkResponse?.statusCode ?: -1)
                }
            })
            .method(Request.Method.GET)
            .url(appContext.getString(R.string.server_host) + "/config?id=" + id)
            .build()
            .execute()
    }

    private fun onFailed(id: Int, errorCode: Int) {
        Logger.w(TAG, "loadConfig $id failed: $errorCode")
        // The result carries whatever getConfigBean finds: the fetched bean, the stored bean, or
        // defaults when neither exists.
        post(id, ConfigResult.ConfigCached(errorCode, getConfigBean(id)))
    }

    // Request callbacks run on the main thread
    private fun post(id: Int, result: ConfigResult) {
        // LiveData.setValue throws IllegalStateException off the main thread.
        liveDataOf(id).value = result
    }

    private fun liveDataOf(id: Int): MutableLiveData<ConfigResult> =
        liveData.getOrPut(id) { MutableLiveData() }

    private fun storedBean(id: Int): AdConfigBean? {
        stored[id]?.let { return it }
        val prefs = prefs(ActivityTracker.getContext())
        // With no stored text this returns null, so getConfigBean falls through to defaults.
        val text = prefs.getString(id.toString(), null) ?: return null
        val bean = newBean(id)
        // Text that fails to parse is neither cached nor removed, so it is read and parsed again
        // on every call.
        try {
            bean.parse(JSONObject(text))
        } catch (e: JSONException) {
            return null
        }
        // A missing time reads as 0, the oldest possible fetch time.
        bean.loadedAt = prefs.getLong(loadedAtKey(id), 0L)
        stored[id] = bean
        return bean
    }

    /**
     * Ids without a bean class of their own get the generic ConfigBean.
     */
    private fun newBean(id: Int): AdConfigBean = when (id) {
        931 -> ChannelConfigBean()
        976 -> NewUserConfigBean()
        1136 -> WifiAdConfigBean()
        1137 -> AdCampaignConfigBean()
        else -> ConfigBean()
    }

    /**
     * Keeps the time apart from the data key, which is the id itself: for example 931 and
     * 931_loaded_at.
     */
    private fun loadedAtKey(id: Int) = "${id}_loaded_at"

    /**
     * A prefs file separate from PrefsHolder's quiz_prefs.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("config_beans", Context.MODE_PRIVATE)
}
