/*
 * Dialog fragment that PhoneBindDialog shows when the server answers a bind request with code
 * 1009. Its confirm and cancel buttons forward to the presenter. Confirming brings back the
 * phone-binding dialog under the same "BindPhone3_2Dialog" tag that BindPhone3Dialog uses, and
 * attaches a new PhoneBindController to it.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.welbedex.sdk.R;

public class ConfirmBindDialog extends DialogFragment implements ConfirmBindContract.ConfirmBindView {

    private ConfirmBindContract.ConfirmBindPresenter presenter;

    public static ConfirmBindDialog newInstance() {
        return new ConfirmBindDialog();
    }

    @Override
    public void showPhoneBindDialog(String account, String password) {
        // If the binding dialog is still in the fragment manager it is reused; otherwise a new one
        // is shown. Either way, a new controller with a fresh 60-second countdown replaces its
        // presenter.
        PhoneBindDialog dialog = (PhoneBindDialog) getFragmentManager()
                .findFragmentByTag("BindPhone3_2Dialog");
        if (dialog == null) {
            dialog = PhoneBindDialog.newInstance();
            dialog.show(getFragmentManager(), "BindPhone3_2Dialog");
        }
        PhoneBindController.start(account, password, dialog);
    }

    @Override
    public void setPresenter(ConfirmBindContract.ConfirmBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        getDialog().setCanceledOnTouchOutside(false); // 外部触摸无效

        View view = inflater.inflate(R.layout.cx_dialog_fragment_bind_phone_3_3, container);

        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConfirm();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    /**
     * onConfirm calls this after showPhoneBindDialog, so the binding dialog is shown before this
     * one is dismissed.
     */
    @Override
    public void close() {
        dismiss();
    }

}
