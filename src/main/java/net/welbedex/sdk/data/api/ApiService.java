/*
 * Declares the server endpoints for Retrofit. Each method POSTs its request object as the body to
 * a path relative to the base URL and returns an unstarted Call typed to the reply. The body is
 * serialized by the Gson converter, then rewritten into a form field by CryptoInterceptor before
 * it is sent.
 */
package net.welbedex.sdk.data.api;

import net.welbedex.sdk.data.api.request.AccountInfoRequest;
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.data.api.request.GameKeyRequest;
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.OrderRequest;
import net.welbedex.sdk.data.api.request.PhoneRequest;
import net.welbedex.sdk.data.api.request.PhoneVerifyRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.request.ResetPasswordRequest;
import net.welbedex.sdk.data.api.request.TokenRequest;
import net.welbedex.sdk.data.api.response.AccountInfoResponse;
import net.welbedex.sdk.data.api.response.AckResponse;
import net.welbedex.sdk.data.api.response.BaseResponse;
import net.welbedex.sdk.data.api.response.EmptyResponse;
import net.welbedex.sdk.data.api.response.EventLogResponse;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.api.response.ResultResponse;
import net.welbedex.sdk.data.api.response.StateResponse;
import net.welbedex.sdk.data.api.response.UserInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The reply to init is parsed as EventLogResponse.
     */
    @POST("init")
    Call<EventLogResponse> init(@Body GameKeyRequest request);

    @POST("register")
    Call<AccountInfoResponse> register(@Body RegisterRequest request);

    @POST("login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * Requests a verification code; verify-phonevcode below checks one.
     */
    @POST("phonevcode")
    Call<EmptyResponse> requestPhoneCode(@Body PhoneRequest request);

    @POST("verify-phonevcode")
    Call<AckResponse> verifyPhoneCode(@Body PhoneVerifyRequest request);

    @POST("bind-phone")
    Call<ResultResponse> bindPhone(@Body AccountInfoRequest request);

    /**
     * Looks up an order's payment state.
     */
    @POST("pay/query")
    Call<StateResponse> queryPayment(@Body OrderRequest request);

    @POST("reset-password")
    Call<UserInfoResponse> resetPassword(@Body ResetPasswordRequest request);

    /**
     * Only the reply's code and message are read.
     */
    @POST("logout")
    Call<BaseResponse> logout(@Body TokenRequest request);

    /**
     * Shares BaseResponse with logout as its reply type.
     */
    @POST("event-report")
    Call<BaseResponse> reportEvent(@Body EventLogRequest request);

}
