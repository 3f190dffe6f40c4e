/*
 * Dialog fragment for the guest bind-phone prompt, whose single button forwards to the presenter.
 * When the presenter asks for the next step, this fragment reuses or shows the phone-binding
 * dialog under the tag "BindPhone3_2Dialog" and attaches a new PhoneBindController to it.
 * setPresenter must be called before a click or onResume, because both use presenter without a
 * null check.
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

/**
 * 游客绑定手机(3)
 */
public class BindPhone3Dialog extends DialogFragment implements BindPhone3Contract.BindPhone3View {

    private BindPhone3Contract.BindPhone3Presenter presenter;

    public static BindPhone3Dialog newInstance() {
        return new BindPhone3Dialog();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void showPhoneBindDialog(String account, String password) {
        // Looking the dialog up by tag first avoids showing a second copy. An existing dialog
        // still gets a new controller, which replaces its presenter and its countdown.
        PhoneBindDialog dialog = (PhoneBindDialog) getFragmentManager()
                .findFragmentByTag("BindPhone3_2Dialog");
        if (dialog == null) {
            dialog = PhoneBindDialog.newInstance();
            dialog.show(getFragmentManager(), "BindPhone3_2Dialog");
        }
        PhoneBindController.start(account, password, dialog);
    }

    @Override
    public void setPresenter(BindPhone3Contract.BindPhone3Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        getDialog().setCanceledOnTouchOutside(false); // 外部触摸无效

        View view = inflater.inflate(R.layout.cx_dialog_fragment_bind_phone_3_1, container);

        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConfirm();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
