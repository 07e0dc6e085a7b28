/*
 * Declares the backend's HTTP endpoints for Retrofit, which Http builds against the configured
 * base URL with a Gson converter. Each method is a suspend call that returns the BaseResp wrapper.
 * GET endpoints send the pod code as a query parameter, and POST endpoints send their request
 * object as a JSON body. Callers go through httpCall, which turns any thrown failure into an empty
 * BaseResp.
 */
package com.android.launcher3.addition.net

import com.android.launcher3.addition.net.vo.ApkTaskVo
import com.android.launcher3.addition.net.vo.GetAppChannelSwitchVo
import com.android.launcher3.addition.net.vo.GetImgByPodIdResp
import com.android.launcher3.addition.net.vo.LatestVersionVo
import com.android.launcher3.addition.net.vo.ListUserAppTopReq
import com.android.launcher3.addition.net.vo.ReportTaskReq
import com.android.launcher3.addition.net.vo.RunCommandRequest
import com.android.launcher3.addition.net.vo.UploadJiguangPushReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's API.
 */
interface ApiService {
    @GET("pod/nettyHost")
    suspend fun getNettyHost(@Query("podCode") podCode: String): BaseResp<String>

    @GET("pod/img")
    suspend fun getImgByPodId(@Query("podCode") podCode: String): BaseResp<GetImgByPodIdResp>

    @GET("app/channelSwitch")
    suspend fun getAppChannelSwitch(@Query("podCode") podCode: String): BaseResp<GetAppChannelSwitchVo>

    @POST("pod/runCommand")
    suspend fun runCommand(@Body request: RunCommandRequest): BaseResp<Any>

    @POST("push/register")
    suspend fun uploadJiguangPush(@Body request: UploadJiguangPushReq): BaseResp<Any>

    /**
     * Both task lists come back as ApkTaskVo items, the same type that install tasks use.
     */
    @GET("app/launcherMarketList")
    suspend fun launcherMarketList(@Query("podCode") podCode: String): BaseResp<List<ApkTaskVo>>

    @POST("app/userAppTop")
    suspend fun listUserAppTop(@Body request: ListUserAppTopReq): BaseResp<List<ApkTaskVo>>

    @GET("launcher/latest")
    suspend fun getLatestVersion(@Query("podCode") podCode: String): BaseResp<LatestVersionVo>

    /**
     * Reporter sends this when a pushed package has been installed.
     */
    @POST("task/report")
    suspend fun reportTask(@Body request: ReportTaskReq): BaseResp<Any>
}
