/*
 * Declares the Retrofit contract for every HTTP call the app makes. It covers login and
 * registration, the user profile, investor lists and positions, the daily longhubang ranking data,
 * stock selection, VIP purchase and payment, follows, feedback, notifications, push registration,
 * and one call to an external public data endpoint. Retrofit generates the implementation, and
 * relative paths resolve against the base URL of the Retrofit instance that creates it. All but
 * one method are suspend functions returning Response<T>, so a non-2xx status comes back as an
 * unsuccessful Response that callers must check rather than as an exception. Network failures
 * still throw. Nothing here holds state, so calls can be made in any order.
 */
package com.lanvaro.longhubang.network

import com.lanvaro.longhubang.data.AppUpdateResponse
import com.lanvaro.longhubang.data.BaseResponse
import com.lanvaro.longhubang.data.BullIncreaseResponse
import com.lanvaro.longhubang.data.DirectPhoneLoginRequest
import com.lanvaro.longhubang.data.EastMoneyMarketDataResponse
import com.lanvaro.longhubang.data.InvestorDetailResponse
import com.lanvaro.longhubang.data.InvestorPositionResponse
import com.lanvaro.longhubang.data.InvestorResponse
import com.lanvaro.longhubang.data.LoginRequest
import com.lanvaro.longhubang.data.LoginResponse
import com.lanvaro.longhubang.data.LongHuBangDetailResponse
import com.lanvaro.longhubang.data.LongHuBangResponse
import com.lanvaro.longhubang.data.NotificationDetailResponse
import com.lanvaro.longhubang.data.NotificationResponse
import com.lanvaro.longhubang.data.RegisterRequest
import com.lanvaro.longhubang.data.SeatTransactionHistoryResponse
import com.lanvaro.longhubang.data.SendCodeResponse
import com.lanvaro.longhubang.data.StockDateResponse
import com.lanvaro.longhubang.data.StockSelectionResponse
import com.lanvaro.longhubang.data.TradingDateResponse
import com.lanvaro.longhubang.data.UnreadCountResponse
import com.lanvaro.longhubang.data.User
import com.lanvaro.longhubang.data.VerificationCodeRequest
import com.lanvaro.longhubang.data.VerificationLoginRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    
    // 登录
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>
    
    // 发送验证码
    @POST("auth/send-code")
    suspend fun sendVerificationCode(@Body request: VerificationCodeRequest): Response<SendCodeResponse>
    
    // 注册
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<LoginResponse>
    
    // 验证码登录
    @POST("auth/login-with-code")
    suspend fun loginWithCode(@Body request: VerificationLoginRequest): Response<LoginResponse>
    
    // 获取当前用户信息
    @GET("user/profile")
    suspend fun getCurrentUser(): Response<User>
    
    // 更新用户信息
    @FormUrlEncoded
    @POST("user/profile")
    suspend fun updateUserProfile(
        @Field("nickname") nickname: String? = null,
        @Field("avatar") avatar: String? = null
    ): Response<User>
    
    // 直接手机号登录
    @POST("auth/direct-phone-login")
    suspend fun directPhoneLogin(@Body request: DirectPhoneLoginRequest): Response<LoginResponse>
    
    // 上传头像
    @FormUrlEncoded
    @POST("user/upload-avatar")
    suspend fun uploadAvatar(@Field("avatar") avatarBase64: String): Response<User>
    
    // 游资相关API
    @GET("investors")
    suspend fun getInvestors(
        @Query("type") type: String = "hotMoney",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 10,
        @Query("search") search: String? = null
    ): Response<InvestorResponse>
    
    // 获取牛散持仓股票数据
    @GET("investors/bull-increases")
    suspend fun getBullIncreases(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Response<BullIncreaseResponse>
    
    /**
     * The hotMoney segment is fixed in the path, so this lookup always targets that investor type.
     * getInvestorPositions, by contrast, takes the type as a query parameter.
     */
    @GET("investors/hotMoney/{id}")
    suspend fun getInvestorById(
        @Path("id") id: String
    ): Response<InvestorDetailResponse>
    
    /**
     * The investor id is sent as a path segment and the type as a query parameter. With defaults,
     * getInvestorPositions("42") requests
     * investors/42/positions?type=hotMoney&page=1&per_page=20&sort=trade_date&direction=desc.
     */
    @GET("investors/{investorId}/positions")
    suspend fun getInvestorPositions(
        @Path("investorId") investorId: String,
        @Query("type") type: String = "hotMoney",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "trade_date",
        @Query("direction") direction: String = "desc"
    ): Response<InvestorPositionResponse>
    
    // 龙虎榜相关API
    @GET("longhubang")
    suspend fun getLongHuBangData(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "netAmount",
        @Query("direction") direction: String = "desc",
        @Query("date") date: String // 必需参数：日期
    ): Response<LongHuBangResponse>
    
    /**
     * This takes the same parameters and returns the same response type as getLongHuBangData, and
     * only the path differs. date has no default and comes after defaulted parameters, so callers
     * pass it by name or supply every earlier argument.
     */
    @GET("longhubang/hotmoney")
    suspend fun getHotMoneyData(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "netAmount",
        @Query("direction") direction: String = "desc",
        @Query("date") date: String // 必需参数：日期
    ): Response<LongHuBangResponse>
    
    /**
     * This shares its parameter list and LongHuBangResponse result with the other ranking queries,
     * so the same parsing code can serve all of them.
     */
    @GET("longhubang/institution")
    suspend fun getInstitutionData(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "netAmount",
        @Query("direction") direction: String = "desc",
        @Query("date") date: String // 必需参数：日期
    ): Response<LongHuBangResponse>
    
    // 全部数据API
    @GET("institution-all")
    suspend fun getInstitutionAllData(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "netAmount",
        @Query("direction") direction: String = "desc",
        @Query("date") date: String, // 必需参数：日期
        @Query("min_amount") minAmount: Long? = null // 最小金额
    ): Response<LongHuBangResponse>
    
    // 全部席位交易数据
    @GET("longhubang/transactions")
    suspend fun getAllSeatsData(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "netAmount",
        @Query("direction") direction: String = "desc",
        @Query("date") date: String // 必需参数：日期
    ): Response<LongHuBangResponse>
    
    // 选股数据接口
    @GET("longhubang/selection")
    suspend fun getStockSelection(
        @Query("investor_type") investorType: String = "all",
        @Query("min_trade_amount") minTradeAmount: String, // 必需参数：最小交易金额
        @Query("time_range") timeRange: String = "all",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "net_value",
        @Query("direction") direction: String = "desc"
    ): Response<StockSelectionResponse>
    
    // 选股数据接口（同步版本）
    @GET("longhubang/selection")
    fun getStockSelectionCall(
        @Query("investor_type") investorType: String = "all",
        @Query("min_trade_amount") minTradeAmount: String, // 必需参数：最小交易金额
        @Query("time_range") timeRange: String = "all",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "net_value",
        @Query("direction") direction: String = "desc"
    ): retrofit2.Call<StockSelectionResponse>
    
    // 获取席位交易历史
    @GET("longhubang/seat-history")
    suspend fun getSeatTransactionHistory(
        @Query("seat_name") seatName: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "trade_date",
        @Query("direction") direction: String = "desc"
    ): Response<SeatTransactionHistoryResponse>
    
    // 获取可选择的交易日日期列表
    @GET("longhubang/trading-dates")
    suspend fun getTradingDates(): Response<TradingDateResponse>
    
    // 获取指定股票的交易日期
    @GET("longhubang/trading-dates/{stockCode}")
    suspend fun getTradingDatesByStockCode(
        @Path("stockCode") stockCode: String
    ): Response<StockDateResponse>
    
    // VIP相关API
    @GET("vip/plans")
    suspend fun getVipPlans(): Response<List<VipPlanResponse>>
    
    /**
     * The request body is serialized by the converter installed on the Retrofit instance. The
     * reply is typed directly as VipSubscriptionResponse, without the BaseResponse wrapper used by
     * uploadPaymentVoucher.
     */
    @POST("vip/subscribe")
    suspend fun createVipSubscription(@Body request: VipSubscriptionRequest): Response<VipSubscriptionResponse>
    
    /**
     * The body is a free-form string map, so the converter sends whatever keys the caller puts in
     * it. The result is wrapped in BaseResponse, so the payload sits inside that envelope.
     */
    @POST("vip/upload-voucher")
    suspend fun uploadPaymentVoucher(@Body request: Map<String, String>): Response<BaseResponse<UploadVoucherResponse>>
    
    /**
     * This takes no parameters, so the status returned depends only on the user the request is
     * sent for.
     */
    @GET("vip/status")
    suspend fun getUserVipStatus(): Response<UserVipStatusResponse>
    
    /**
     * Both orderId and paymentMethod are required and are sent as query parameters, not in the
     * path.
     */
    @GET("vip/payment-qr")
    suspend fun getPaymentQrCode(
        @Query("order_id") orderId: String,
        @Query("payment_method") paymentMethod: String
    ): Response<PaymentQrCodeResponse>
    
    /**
     * orderId is inserted as a path segment. Retrofit percent-encodes it by default, so a slash in
     * the id does not create an extra path level.
     */
    @GET("vip/subscription/{orderId}/status")
    suspend fun getVipSubscriptionStatus(@Path("orderId") orderId: String): Response<PaymentStatusResponse>
    
    // 用户密码修改
    @FormUrlEncoded
    @POST("user/change-password")
    suspend fun changePassword(
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): Response<BaseResponse<String>>
    
    // 应用版本更新
    @GET("app-update/check")
    suspend fun checkUpdate(@Query("current_version") currentVersion: String): Response<AppUpdateResponse>
    
    // 关注相关API
    @POST("investors/{type}/{investorId}/follow")
    suspend fun followInvestor(
        @Path("type") type: String,
        @Path("investorId") investorId: String
    ): Response<BaseResponse<String>>
    
    /**
     * This posts to the same path as followInvestor but as a form body. That body always carries
     * action, which is unfollow unless the caller passes something else.
     */
    @FormUrlEncoded
    @POST("investors/{type}/{investorId}/follow")
    suspend fun unfollowInvestor(
        @Path("type") type: String,
        @Path("investorId") investorId: String,
        @Field("action") action: String = "unfollow"
    ): Response<BaseResponse<String>>
    
    /**
     * This issues a POST with no body to the same follow path. Unlike unfollowInvestor, it carries
     * no action field.
     */
    @POST("investors/{type}/{investorId}/follow")
    suspend fun unfollowInvestorByType(
        @Path("type") type: String,
        @Path("investorId") investorId: String
    ): Response<BaseResponse<String>>
    
    // 股票关注API
    @POST("stocks/{stockId}/follow")
    suspend fun followStock(@Path("stockId") stockId: Int): Response<BaseResponse<String>>
    
    /**
     * Stocks use a separate unfollow path keyed by an integer id, while investors use one follow
     * path for both directions.
     */
    @POST("stocks/{stockId}/unfollow")
    suspend fun unfollowStock(@Path("stockId") stockId: Int): Response<BaseResponse<String>>
    
    /**
     * This reuses InvestorResponse, so followed investors parse the same way as the paged investor
     * list. type is required and has no default.
     */
    @GET("follows")
    suspend fun getFollowedInvestors(@Query("type") type: String): Response<InvestorResponse>
    
    /**
     * page is nullable, and null leaves the page parameter off, so the server's own default page
     * applies. The result is parsed as LongHuBangResponse, the same type as the ranking lists.
     */
    @GET("stock-follows")
    suspend fun getFollowedStocks(@Query("page") page: Int? = null): Response<LongHuBangResponse>
    
    // 反馈相关API
    @FormUrlEncoded
    @POST("feedback/submit")
    suspend fun submitFeedback(
        @Field("type") type: String,
        @Field("content") content: String,
        @Field("contact") contact: String? = null
    ): Response<BaseResponse<String>>
    
    // 热门股票接口
    @GET("hot-stocks")
    suspend fun getHotStocks(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("sort") sort: String = "net_amount",
        @Query("direction") direction: String = "desc"
    ): Response<LongHuBangResponse>
    
    // 根据ID获取龙虎榜详情
    @GET("longhubang/{id}")
    suspend fun getLongHuBangDetailById(
        @Path("id") id: Int
    ): Response<LongHuBangDetailResponse>
    
    // 通知相关API
    @GET("notifications")
    suspend fun getNotifications(
        @Query("per_page") perPage: Int = 20,
        @Query("type") type: String? = null,
        @Query("unread_only") unreadOnly: Boolean = false
    ): Response<NotificationResponse>
    
    /**
     * Notification ids are integers here and in the delete and read calls below.
     */
    @GET("notifications/{id}")
    suspend fun getNotificationDetail(@Path("id") id: Int): Response<NotificationDetailResponse>
    
    /**
     * This uses the DELETE verb. It returns a BaseResponse envelope whose payload is a string.
     */
    @DELETE("notifications/{id}")
    suspend fun deleteNotification(@Path("id") id: Int): Response<BaseResponse<String>>
    
    /**
     * This POST has no body. Only the id in the path selects which notification is marked.
     */
    @POST("notifications/{id}/read")
    suspend fun markNotificationAsRead(@Path("id") id: Int): Response<BaseResponse<String>>
    
    /**
     * This takes no parameters and returns a count wrapped in UnreadCountResponse.
     */
    @GET("notifications/unread-count")
    suspend fun getUnreadNotificationCount(): Response<UnreadCountResponse>
    
    /**
     * This POST carries no body and no id, unlike markNotificationAsRead, so it addresses all
     * notifications at once.
     */
    @POST("notifications/read-all")
    suspend fun markAllNotificationsAsRead(): Response<BaseResponse<String>>
    
    @FormUrlEncoded
    @POST("jpush/registration-id")
    suspend fun uploadJPushRegistrationId(
        @Field("registration_id") registrationId: String
    ): Response<BaseResponse<String>>
    
    // 东方财富API - 获取龙虎榜数据
    @GET("https://datacenter.eastmoney.com/securities/api/data/v1/get")
    suspend fun getEastMoneyMarketData(
        @Query("reportName") reportName: String = "RPT_CUSTOM_BILLBOARD_BRIEF_DATE",
        @Query("columns") columns: String = "TRADE_DATE,ACCUM_AMOUNT,TOTAL_NET,TOTAL_ORG_NETBUY,HOTMONEY_NETBUY,SECUCODE,SECURITY_NAME_ABBR,NLIMITUP,CHANGE_RATE",
        @Query("filter") filter: String, // 必需参数：过滤条件
        @Query("source") source: String = "SECURITIES",
        @Query("client") client: String = "APP",
        @Query("pageNumber") pageNumber: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): Response<EastMoneyMarketDataResponse>
}
