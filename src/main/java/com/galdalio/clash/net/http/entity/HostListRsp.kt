package com.galdalio.clash.net.http.entity

/** code 200 with the server's hosts and its customer-service host. */
data class HostListRsp(val code: Int?, val message: String?, val data: HostListData?)

data class HostListData(val hosts: List<String>?, val kefu: String?)
