/*
 * Exposes the API's node-info request as a suspending use case that is called through invoke.
 */
package com.galdalio.clash.fragment

import com.galdalio.clash.net.http.HttpApi

class SelectNodeInfo(private val api: HttpApi) {

    suspend operator fun invoke() = api.selectNodeInfo("7788")
}
