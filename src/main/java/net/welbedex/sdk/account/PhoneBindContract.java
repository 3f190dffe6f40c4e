package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

/**
 * 绑定手机(2)
 */
public interface PhoneBindContract {

    /**
     * Presenter for entering a phone number and SMS code to bind to the stored account.
     */
    interface PhoneBindPresenter extends Resumable {

        /**
         * 取消定时器
         */
        void cancelCountdown();

        /**
         * 发送验证码
         *
         * @param context context
         * @param phone   手机
         */
        void sendCode(Context context, String phone);

        /**
         * 绑定手机
         *
         * @param context context
         * @param phone   手机
         * @param code    验证码
         */
        void bindPhone(Context context, String phone, String code);
    }

    interface PhoneBindView extends BaseView<PhoneBindPresenter> {

        /**
         * 显示弹窗
         *
         * @param account  账号
         * @param password 密码
         */
        void showConfirmDialog(String account, String password);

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
         * 关闭
         */
        void close();

    }

}
