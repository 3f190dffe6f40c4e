/*
 * Offers one static sendRequest overload per request type. Each overload maps its request to an
 * ApiService call, enqueues it without blocking and forwards the outcome to an optional
 * ResultCallback. The overload is chosen by the request's static type, so each request class
 * reaches exactly one endpoint. A reply of any HTTP status goes to onSuccess with the parsed body,
 * which Retrofit leaves null for non-2xx replies. Any failure, including an IOException from
 * CryptoInterceptor, goes to onError with one fixed message. On Android, Retrofit runs these
 * callbacks on the main thread, which lets callers update views directly.
 */
package net.welbedex.sdk.data.api;

import android.support.annotation.NonNull;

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
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCaller {

    /**
     * The only text onError ever gets here. The Throwable from onFailure is dropped, so a timeout
     * and a decode error look the same to callers.
     */
    private static final String DEFAULT_ERROR_MESSAGE = "网络连接失败";

    /**
     * Built once when the class loads, from the shared Retrofit instance.
     */
    private static final ApiService apiService;

    static {
        apiService = RetrofitProvider.createService(ApiService.class);
    }

    /**
     * Posts to bind-phone and yields a ResultResponse.
     */
    public static void sendRequest(AccountInfoRequest request, final ResultCallback<ResultResponse> callback) {
        apiService.bindPhone(request).enqueue(new Callback<ResultResponse>() {
            @Override
            public void onResponse(@NonNull Call<ResultResponse> call, @NonNull Response<ResultResponse> response) {
                // The callback is null-checked in every handler, so callers may pass null to fire
                // and forget.
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<ResultResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Posts to init; the reply is parsed as EventLogResponse.
     */
    public static void sendRequest(GameKeyRequest request, final ResultCallback<EventLogResponse> callback) {
        apiService.init(request).enqueue(new Callback<EventLogResponse>() {
            @Override
            public void onResponse(@NonNull Call<EventLogResponse> call, @NonNull Response<EventLogResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<EventLogResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Posts to login and yields a LoginResponse.
     */
    public static void sendRequest(LoginRequest request, final ResultCallback<LoginResponse> callback) {
        apiService.login(request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * A TokenRequest goes to logout, and the reply is read as a plain BaseResponse.
     */
    public static void sendRequest(TokenRequest request, final ResultCallback<BaseResponse> callback) {
        apiService.logout(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Looks up an order's payment state at pay/query.
     */
    public static void sendRequest(OrderRequest request, final ResultCallback<StateResponse> callback) {
        apiService.queryPayment(request).enqueue(new Callback<StateResponse>() {
            @Override
            public void onResponse(@NonNull Call<StateResponse> call, @NonNull Response<StateResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<StateResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Shared by phone registration and quick sign-up, which differ only in the fields set on the
     * request.
     */
    public static void sendRequest(RegisterRequest request, final ResultCallback<AccountInfoResponse> callback) {
        apiService.register(request).enqueue(new Callback<AccountInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<AccountInfoResponse> call, @NonNull Response<AccountInfoResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<AccountInfoResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Posts to reset-password and parses a UserInfoResponse.
     */
    public static void sendRequest(ResetPasswordRequest request, final ResultCallback<UserInfoResponse> callback) {
        apiService.resetPassword(request).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoResponse> call, @NonNull Response<UserInfoResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * PhoneRegisterPresenter.reportEvent passes a null callback, so its result is dropped.
     */
    public static void sendRequest(EventLogRequest request, final ResultCallback<BaseResponse> callback) {
        apiService.reportEvent(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Asks the server to send a code to the phone; the presenter reads only the reply's code and
     * message.
     */
    public static void sendRequest(PhoneRequest request, final ResultCallback<EmptyResponse> callback) {
        apiService.requestPhoneCode(request).enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<EmptyResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Posts to verify-phonevcode and yields an AckResponse.
     */
    public static void sendRequest(PhoneVerifyRequest request, final ResultCallback<AckResponse> callback) {
        apiService.verifyPhoneCode(request).enqueue(new Callback<AckResponse>() {
            @Override
            public void onResponse(@NonNull Call<AckResponse> call, @NonNull Response<AckResponse> response) {
                if (callback != null) callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<AckResponse> call, @NonNull Throwable t) {
                if (callback != null) callback.onError(DEFAULT_ERROR_MESSAGE);
            }
        });
    }

    /**
     * T must extend BaseResponse. For a non-null callback, exactly one of the two methods runs per
     * request.
     */
    public interface ResultCallback<T extends BaseResponse> {
        /**
         * May receive null when the HTTP status is not successful.
         */
        void onSuccess(T response);

        /**
         * msg is always the fixed network message in this class.
         */
        void onError(String msg);
    }

}
