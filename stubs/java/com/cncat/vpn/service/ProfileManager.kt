// Stand-in for the proxy core's profile store: profiles kept in filesDir, sources fetched over HTTP, proxy groups published.
package com.cncat.vpn.service

import android.content.Context
import android.content.Intent
import com.cncat.vpn.common.constants.Intents
import com.cncat.vpn.core.Clash
import com.cncat.vpn.core.model.FetchStatus
import com.cncat.vpn.core.model.LogMessage
import com.cncat.vpn.service.model.Profile
import com.cncat.vpn.service.remote.IFetchObserver
import com.cncat.vpn.service.remote.IProfileManager
import com.cncat.vpn.service.store.ServiceStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ProfileManager(context: Context) : IProfileManager {
    private val context = context.applicationContext
    private val dir = File(context.filesDir, "clash").apply { mkdirs() }
    private val index = File(dir, "profiles.json")
    private val gson = Gson()

    companion object {
        private val lock = Any()
        private val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()

        /** The fetched profile text of a stored profile, null before its first fetch. */
        fun configOf(context: Context, uuid: UUID): String? =
            File(File(context.filesDir, "clash"), "$uuid.yaml").takeIf { it.exists() }?.readText()
    }

    private fun load(): MutableList<Profile> = synchronized(lock) {
        if (!index.exists()) mutableListOf()
        else gson.fromJson<MutableList<Profile>>(index.readText(), object : TypeToken<MutableList<Profile>>() {}.type)
    }

    private fun save(list: List<Profile>) = synchronized(lock) { index.writeText(gson.toJson(list)) }

    private fun edit(block: (MutableList<Profile>) -> Unit) = synchronized(lock) { save(load().also(block)) }

    override suspend fun create(name: String, source: String): UUID {
        val uuid = UUID.randomUUID()
        edit { it.add(Profile(uuid, name, source, 0, false, 0)) }
        return uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) = edit { list ->
        list.replaceAll { if (it.uuid == uuid) it.copy(name = name, source = source, interval = interval) else it }
    }

    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) {
        val profile = load().find { it.uuid == uuid } ?: return
        fetch(profile, callback)
    }

    override suspend fun update(uuid: UUID) = commit(uuid, null)

    override suspend fun delete(uuid: UUID) {
        edit { list -> list.removeAll { it.uuid == uuid } }
        File(dir, "$uuid.yaml").delete()
    }

    override suspend fun queryAll(): List<Profile> = load()

    override suspend fun queryActive(): Profile? = load().find { it.active }

    override suspend fun setActive(profile: Profile) = edit { list ->
        list.replaceAll { it.copy(active = it.uuid == profile.uuid) }
    }

    /**
     * Downloads the source; a profile with proxy groups is kept, its groups go to ServiceStore.nodes
     * and ACTION_NODE_LIST is sent. A failed fetch keeps the old profile and sends nothing.
     */
    private suspend fun fetch(profile: Profile, callback: IFetchObserver?) = withContext(Dispatchers.IO) {
        callback?.updateStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(profile.source), 0, 2))
        val text = try {
            client.newCall(Request.Builder().url(profile.source).build()).execute().use { rsp ->
                if (!rsp.isSuccessful) throw java.io.IOException("HTTP ${rsp.code()}")
                rsp.body()!!.string()
            }.also { Clash.parse(it) }
        } catch (e: Exception) {
            Clash.log(LogMessage.Level.Error, "fetch ${profile.source} failed: $e")
            callback?.updateStatus(FetchStatus(FetchStatus.Action.Failed, listOf(profile.source, e.toString()), 2, 2))
            return@withContext
        }
        File(dir, "${profile.uuid}.yaml").writeText(text)
        edit { list -> list.replaceAll { if (it.uuid == profile.uuid) it.copy(updatedAt = System.currentTimeMillis()) else it } }
        ServiceStore(context).nodes = gson.toJson(Clash.parse(text).groups.map { gson.toJson(it) })
        callback?.updateStatus(FetchStatus(FetchStatus.Action.Verifying, listOf(profile.source), 2, 2))
        context.sendBroadcast(Intent(Intents.ACTION_NODE_LIST).setPackage(context.packageName))
    }
}
