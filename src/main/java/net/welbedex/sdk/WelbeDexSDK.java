/*
 * Gives host code one process-wide entry point, and every action call is forwarded to the
 * LoginManager obtained once in the constructor. Results come back through the Callback registered
 * with setResultCallback, which adapts the delegate's listener events. The lifecycle hooks from
 * onStart to onPause do nothing, and onDestroy only closes the delegate's loading dialog.
 */
package net.welbedex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;

public final class WelbeDexSDK {

	/** 成功 */
	@Keep
	public static final int RESULT_SUCCESS = 0;
	/** 取消 */
	@Keep
	public static final int RESULT_CANCEL = 1;
	/** 失败 */
	@Keep
	public static final int RESULT_FAILURE = 2;
	/** 未知 */
	@Keep
	public static final int RESULT_UNKNOWN = -1;

	/**
	 * 结果回调
	 */
	@Keep
	public interface Callback {

		public void onLogin(int pCode, @Nullable User pUser);

		public void onPurchase(int pCode, @Nullable Order order);

		public void onLogout();

		public void onExit(int pCode);

	}

	/** SDK入口实例 */
	private static volatile WelbeDexSDK instance;

	/**
	 * 获取实例
	 * 
	 * @return 单例
	 */
	@Keep
	public static WelbeDexSDK getInstance() {
		// The outer check skips locking once the instance exists, and the inner check stops two
		// threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (WelbeDexSDK.class) {
				if (instance == null) {
					instance = new WelbeDexSDK();
				}
			}
		}
		return instance;
	}

	/** 合作伙伴登录业务处理实例 */
	private LoginManager delegate;

	/**
	 * 构造器
	 */
	@Keep
	private WelbeDexSDK() {
		delegate = LoginManager.getInstance();
	}

	/**
	 * <STRONG>初始化SDK</STRONG>
	 * 
	 * @param pActivity
	 *            用户启动游戏的Activity
	 * @param pGame
	 *            游戏相关信息
	 */
	@Keep
	public void init(@NonNull Activity pActivity, @NonNull Game pGame) {
		delegate.init(pActivity, pGame);
	}

	/**
	 * <STRONG>登录授权</STRONG>
	 * 
	 * @param pActivity
	 *            游戏启动Activity
	 */
	@Keep
	public void login(@NonNull Activity pActivity) {
		// Login is carried out by the delegate's autoLogin.
		delegate.autoLogin(pActivity);
	}

	/**
	 * <STRONG>切换账号</STRONG>
	 * 
	 * @param pActivity
	 *            游戏启动Activity
	 */
	@Keep
	public void switchLogin(@NonNull Activity pActivity) {
		// Switching accounts is carried out as a logout call on the delegate.
		delegate.logout(pActivity);
	}

	/**
	 * <STRONG>结束本次会话</STRONG>
	 * 
	 */
	@Keep
	public void onDestroy(@NonNull Activity activity) {
		// The activity argument is not used here.
		delegate.dismissLoadingDialog();
	}

	/**
	 * <STRONG>退出</STRONG>
	 * 
	 * @param pActivity
	 *            游戏启动Activity
	 */
	@Keep
	public void exit(@NonNull Activity pActivity) {
		delegate.showExitDialog(pActivity);
	}

	/**
	 * <STRONG>购买</STRONG>
	 * 
	 * @param pActivity
	 *            游戏启动Activity
	 * @param pOrder
	 *            合作伙伴购买的订单实例
	 */
	@Keep
	public void purchase(@NonNull Activity pActivity, @NonNull Order pOrder) {
		delegate.pay(pActivity, pOrder);
	}

	/**
	 * <STRONG>处理Activity返回结果</STRONG>
	 * 
	 * @param pActivity
	 *            Activity对象
	 * @param pRequestCode
	 *            请求码
	 * @param pResultCode
	 *            返回码
	 * @param pData
	 *            返回数据
	 * 
	 */
	@Keep
	public void onActivityResult(@NonNull Activity pActivity, int pRequestCode, int pResultCode, Intent pData) {
		// Passes all four values to the delegate unchanged.
		delegate.onActivityResult(pActivity, pRequestCode, pResultCode, pData);
	}

	/**
	 * Empty, so calling this hook has no effect.
	 */
	@Keep
	public void onStart(@NonNull Activity pActivity) {

	}

	@Keep
	public void onStop(@NonNull Activity pActivity) {

	}

	@Keep
	public void onRestart(@NonNull Activity pActivity) {

	}

	@Keep
	public void onResume(@NonNull Activity pActivity) {

	}

	@Keep
	public void onPause(@NonNull Activity pActivity) {

	}

	/**
	 * <STRONG>注册结果回调</STRONG>
	 * 
	 * @param pListener
	 *            监听接口
	 */
	@Keep
	public void setResultCallback(@NonNull final Callback pListener) {
		// Wraps pListener in a LoginManager.LoginListener: onPayResult maps to onPurchase and
		// onLoginResult maps to onLogin, while onLogout and onExit pass straight through with
		// their codes unchanged.
		delegate.setLoginListener(new LoginManager.LoginListener() {

			@Override
			public void onLogout() {
				pListener.onLogout();
			}

			@Override
			public void onExit(int code) {
				pListener.onExit(code);
			}

			@Override
			public void onPayResult(int code, Order order) {
				pListener.onPurchase(code, order);
			}

			@Override
			public void onLoginResult(int code, User user) {
				pListener.onLogin(code, user);
			}
		});
	}
}
