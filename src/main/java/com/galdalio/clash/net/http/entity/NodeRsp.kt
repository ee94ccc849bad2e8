package com.galdalio.clash.net.http.entity

/** Node info: countryFlag tells whether Home shows the node and mode rows. */
data class ShowNode(val code: Int, val msg: String?, val data: Data?) {
    data class Data(val countryFlag: Boolean?)
}

/** Start report: the server's id for this connection, which the stop report sends back. */
data class AppStartupStatus(val code: Int, val msg: String?, val data: Data?) {
    data class Data(val id: Int?)
}

data class AppStopStatus(val code: Int, val msg: String?)

data class ExpensesRecordRsp(val code: String, val message: String?, val data: Data?) {
    data class Data(val expensesRecords: List<Any>?)
}
