/*
 * Lets the user choose man or woman with a radio group. Before moving to the birth step, it writes
 * the choice and the address of the default device from PrefManager into the UserInfo held by the
 * intro host. The initial selection comes from that same UserInfo. The radio icons switch to
 * Korean variants when the locale language is ko.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;

public class GenderFragment extends BaseFragment implements View.OnClickListener {

    IntroNavigateListener mIntroNavigateListener = null;
    private Button btnNext = null;
    private RadioGroup rgGender = null;
    private RadioButton woman = null;
    private RadioButton man = null;

    public static GenderFragment newInstance() {
        GenderFragment fragment = new GenderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_gender, container, false);

        String language = getResources().getConfiguration().locale.getLanguage();
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        rgGender = (RadioGroup) view.findViewById(R.id.gender_chooser);
        // getGenderId reads the host's UserInfo, so onAttach must already have stored the
        // listener. A result of -1 leaves the group with no button checked.
        rgGender.check(getGenderId());
        man = (RadioButton) view.findViewById(R.id.gender_man);
        woman = (RadioButton) view.findViewById(R.id.gender_woman);

        // The language is compared with the ISO code ko; any other language uses the default
        // icons.
        if(language.equals("ko")) {
            man.setButtonDrawable(R.drawable.gender_icon_man_kor);
            woman.setButtonDrawable(R.drawable.gender_icon_woman_kor);
        }else {
            man.setButtonDrawable(R.drawable.gender_icon_man);
            woman.setButtonDrawable(R.drawable.gender_icon_woman);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener)context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mIntroNavigateListener.hidesoftkey();
    }

    @Override
    public void onDetach() {
        mIntroNavigateListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // A negative checked id means nothing is selected, so a warning toast appears and the step
        // doesn't advance.
        if (rgGender.getCheckedRadioButtonId() < 0) {
            BPToast.showToast(getActivity(), R.string.warning_invalid_gender);
        } else {
            UserInfo userInfo = mIntroNavigateListener.getUserInfo();
            // Stored as a Boolean: true for man and false for woman, the same mapping getGenderId
            // reads back.
            userInfo.setGender(rgGender.getCheckedRadioButtonId() == R.id.gender_man);
            userInfo.setMacAddress(PrefManager.getDefaultDevice().getAddress());
            mIntroNavigateListener.navigate(R.layout.intro_birth);
        }
    }

    /**
     * Maps the stored gender to a radio button id. A missing UserInfo or an unset gender gives -1.
     */
    public int getGenderId() {
        UserInfo userInfo = mIntroNavigateListener.getUserInfo();
        if (userInfo == null)
            return -1;

        Boolean gender = userInfo.getGender();
        if (gender == null)
            return -1;

        if (gender) {
            return R.id.gender_man;
        } else {
            return R.id.gender_woman;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
