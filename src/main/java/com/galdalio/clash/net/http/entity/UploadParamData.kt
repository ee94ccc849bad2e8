package com.galdalio.clash.net.http.entity

/** Upload parameters: code 1000 with the temporary (STS) credentials for the log upload. */
data class UploadParamData(val code: Int?, val message: String?, val data: ParamData?)

data class ParamData(val credentials: Credentials?)

data class Credentials(val accessKeyId: String?, val accessKeySecret: String?, val securityToken: String?, val expiration: String?)
