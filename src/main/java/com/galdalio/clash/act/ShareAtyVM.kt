/*
 * Sends the share request for a username, reported with type SHARE.
 */
package com.galdalio.clash.act

import com.galdalio.clash.base.BaseViewMode
import com.galdalio.clash.net.http.HttpReqType

class ShareAtyVM : BaseViewMode() {

    fun share(username: String) = request(HttpReqType.SHARE) { share(username) }
}
