// Stand-in for the proxy core's profile store interface.
package com.cncat.vpn.service.remote

import com.cncat.vpn.service.model.Profile
import java.util.UUID

interface IProfileManager {
    suspend fun create(name: String, source: String): UUID
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long)
    /** Fetches the source, keeps the profile and publishes its proxy groups. */
    suspend fun commit(uuid: UUID, callback: IFetchObserver? = null)
    /** Fetches the source of a stored profile again. */
    suspend fun update(uuid: UUID)
    suspend fun delete(uuid: UUID)
    suspend fun queryAll(): List<Profile>
    suspend fun queryActive(): Profile?
    suspend fun setActive(profile: Profile)
}
