/*
 * Declares the app server's endpoints as Retrofit suspend functions and builds a client for them
 * on demand. View models reach it through BaseViewMode.request, which calls create() on the IO
 * dispatcher, so each call uses the host stored under MMKV_KEY_CURRENT_HOST at that moment. One
 * shared OkHttpClient, with 15-second connect and read timeouts, adds the stored token as a
 * "token" header. Gson parses responses into the entity types, and HTTP or parse errors surface as
 * exceptions that request turns into Failure.
 */
package com.galdalio.clash.net.http

import com.galdalio.clash.conf.BZYConstants
import com.galdalio.clash.net.http.entity.AppShareInfoRsp
import com.galdalio.clash.net.http.entity.AppVersionCheckRsp
import com.galdalio.clash.net.http.entity.HostListRsp
import com.galdalio.clash.net.http.entity.NoticeRsp
import com.galdalio.clash.net.http.entity.UploadParamData
import com.galdalio.clash.net.http.entity.VipSignRsp
import com.galdalio.clash.net.http.entity.AppStartupStatus
import com.galdalio.clash.net.http.entity.AppStopStatus
import com.galdalio.clash.net.http.entity.ShowNode
import com.galdalio.clash.net.http.entity.SubscriptionRsp
import com.galdalio.clash.net.http.entity.GetSMSCodeRsp
import com.galdalio.clash.net.http.entity.LoginRsp
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

interface HttpApi {

    /**
     * Form-encoded, so the account and password travel as body fields rather than in the URL.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun login(@Field("account") account: String, @Field("password") password: String): LoginRsp

    @FormUrlEncoded
    @POST("api/user/sendSmsCode")
    suspend fun getSMSCode(@Field("account") account: String): GetSMSCodeRsp

    /** The register parameters travel AES-encrypted, hex-encoded, in "data". */
    @FormUrlEncoded
    @POST("api/user/register")
    suspend fun registerBySMSCode(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): RegisterRsp

    @FormUrlEncoded
    @POST("api/app/share")
    suspend fun share(@Field("username") username: String): AppShareInfoRsp

    /**
     * Has no body: the server identifies the user by the token header alone.
     */
    @POST("api/user/checkLogin")
    suspend fun checkLogin(): LoginRsp

    @POST("api/user/vipSign")
    suspend fun vipSign(): VipSignRsp

    @POST("api/user/logoutDel")
    suspend fun logoutDel(): AppVersionCheckRsp

    @FormUrlEncoded
    @POST("api/user/bindAccount")
    suspend fun bindAccount(@Field("account") account: String, @Field("code") code: String): AppVersionCheckRsp

    @FormUrlEncoded
    @POST("api/user/changePassword")
    suspend fun changePassword(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): AppVersionCheckRsp

    @FormUrlEncoded
    @POST("api/user/forgetPassword")
    suspend fun forgetPassword(@Field("account") account: String, @Field("code") code: String, @Field("password") password: String): AppVersionCheckRsp

    @POST("api/app/hostList")
    suspend fun getHostList(): HostListRsp

    @POST("api/app/notice")
    suspend fun getNotice(): NoticeRsp

    @POST("api/app/uploadParameters")
    suspend fun getUploadParameters(): UploadParamData

    @FormUrlEncoded
    @POST("api/node/selectNodeInfo")
    suspend fun selectNodeInfo(@Field("id") id: String): ShowNode

    @FormUrlEncoded
    @POST("api/app/startupStatus")
    suspend fun appStartupStatus(@Field("nodeName") nodeName: String): AppStartupStatus

    /**
     * id is the connection id that AccelerateViewModel.appStopStatus passes in.
     */
    @FormUrlEncoded
    @POST("api/app/stopStatus")
    suspend fun appStopStatus(@Field("id") id: Int): AppStopStatus

    /** The signed-in account's subscription URL. */
    @POST("api/node/subscription")
    suspend fun getAirNodes(): SubscriptionRsp

    companion object {
        /** Used when no host is stored. */
        const val DEFAULT_HOST = "https://api.server.example/"

        /**
         * Lazy and shared by every create(), so its connection pool is reused while only the
         * Retrofit wrapper is rebuilt.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                // the signed-in user's token goes with every call
                .addInterceptor { chain ->
                    val token = MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN, "")!!
                    // The token is read on each request, so a new login takes effect without
                    // rebuilding the client; with no token stored, an empty header is sent.
                    chain.proceed(chain.request().newBuilder().header("token", token).build())
                }
                .build()
        }

        /** Built per call, so a host switch stored in current_host takes effect at once. */
        fun create(): HttpApi {
            // Retrofit's baseUrl throws when the URL's path doesn't end in "/", so every stored
            // host has to keep its trailing slash.
            val host = MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_CURRENT_HOST, DEFAULT_HOST)!!
            return Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpApi::class.java)
        }
    }
}
