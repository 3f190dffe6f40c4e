package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

/**
 * 忘记密码流程(1)
 */
public interface ForgotPasswordContract {

    /**
     * Presenter for the first step of password recovery: sending and checking the SMS code.
     */
    interface ForgotPasswordPresenter extends Resumable {

        /**
         * 取消按钮 | 按下ESC或点击其他位置
         */
        void onCancel();

        /**
         * 对话框消失事件
         */
        void onDismiss();

        /**
         * 点击发送验证码
         *
         * @param context context
         * @param phone   手机号码
         */
        void sendCode(Context context, String phone);

        /**
         * 验证验证码
         *
         * @param context context
         * @param phone   手机号码
         * @param code    验证码
         */
        void verifyCode(Context context, String phone, String code);

        /**
         * 返回登录
         *
         * @param context context
         */
        void backToLogin(Context context);

        /**
         * 极速注册
         */
        void speedSignUp(Context context);

        /**
         * 短信注册
         */
        void phoneSignUp(Context context);

        /**
         * 获取model
         *
         * @return 本地存储
         */
        LocalStore getModel();

    }

    interface ForgotPasswordView extends BaseView<ForgotPasswordPresenter> {

        /**
         * 显示忘记密码第二步界面
         */
        void showSecondStep();

        /**
         * 关闭弹窗
         */
        void close();

        /**
         * 显示信息
         *
         * @param message 信息
         */
        void showMessage(String message);

        /**
         * 显示吐司
         *
         * @param message 信息
         */
        void showToast(String message);

        /**
         * 设置按钮文字
         *
         * @param text 文字
         */
        void setButtonText(String text);

        /**
         * 设置按钮可用
         *
         * @param enabled 是否可用
         */
        void setButtonEnabled(boolean enabled);

        /**
         * 显示登录对话框
         */
        void showLoginDialog();

        /**
         * 显示注册对话框
         */
        void showSignUpDialog();

        /**
         * 显示备份信息
         *
         * @param account  账号
         * @param password 密码
         */
        void showBackupInfo(String account, String password);

    }

}
