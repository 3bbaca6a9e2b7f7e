/*
 * Shows the app license, or the speaker privacy policy when the "Type" argument is
 * "SpeakerPrivacyPolicy", read line by line from a raw resource with the app version above it. The
 * saved "LicenseAgreement" preference sets the agree checkbox. updateAgreeDisagreeButton then
 * makes only the highlighted agree or disagree text act through mOnClickListener, while the other
 * shows a toast. Agreeing stores true, opts analytics in and closes the activity. Disagreeing asks
 * for confirmation through OkCancelDialogFragment, whose OK stores false, opts analytics out,
 * resets "LicenseAgreementCounter" and closes the activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyScrollView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseFragment extends Fragment implements OkCancelDialogFragment.OnOkCancelDialogListener {
    public static final String TAG = "LicenseFragment";

    /**
     * Screen variant from the "Type" argument: "SpeakerPrivacyPolicy" switches text and title, and
     * "Agreement" hides the Done button; an empty value shows the plain license.
     */
    private String mType = "";

    public static LicenseFragment newInstance() {
        return new LicenseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        final Bundle args = getArguments();
        // A missing arguments bundle throws here and is swallowed, leaving mType empty.
        try {
            mType = args.getString("Type");
        }catch (final Exception e){
            ;//NOP
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_license, container, false);

        String versionName;
        PackageInfo packageInfo;
        TextView tvVersion = (TextView) rootView.findViewById(R.id.textViewVersion);
        try {
            // If the package lookup fails, the version view keeps its layout text.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
            tvVersion.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView textView = (TextView) rootView.findViewById(R.id.textViewLicense);
        int resource = R.raw.license;
        if(mType.equals("SpeakerPrivacyPolicy")){
            resource = R.raw.speaker_privacy_policy;
        }
        InputStream is =  getResources().openRawResource(resource);

        // Every line, the last one included, gets a trailing newline; an IOException leaves the
        // license text unset.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            textView.setText(sb.toString());

            br.close();
        } catch (IOException e) {
        }

        rootView.findViewById(R.id.btnDone).setOnClickListener(mOnClickListener);

        // The Agreement variant hides Done, so agreeing or a confirmed disagreement are the
        // on-screen ways to close it.
        if(mType.equals("Agreement")){
            rootView.findViewById(R.id.btnDone).setVisibility(View.GONE);
        }

        if(mType.equals("SpeakerPrivacyPolicy")){
            rootView.findViewById(R.id.titleTextSpeakerPrivacyPolicy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.title_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.textViewVersion).setVisibility(View.GONE);

            // The privacy policy variant also hides the agreement controls, leaving Done as its
            // only action.
            rootView.findViewById(R.id.agreementCheckLayout).setVisibility(View.GONE);
        }

        //同意チェック
        rootView.findViewById(R.id.disagreeTextView).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.agreeTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyToast.getInstance().show(getActivity(), getString(R.string.invalid_agree_message), Toast.LENGTH_LONG);
            }
        });

        MyScrollView scrollView = (MyScrollView)rootView.findViewById(R.id.scrollView);
        scrollView.setScrollToBottomListener(new MyScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(final MyScrollView scrollView) {
            }
        });

        ((CheckBox) rootView.findViewById(R.id.agreeCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each check change rewires which text is active; setChecked with the same value
            // inside the update fires no further change.
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                //同意不同意ボタンの状態
                updateAgreeDisagreeButton(rootView, isChecked);
            }
        });

        // The checkbox listener is already attached, so if the saved value differs from the
        // layout's state, setChecked fires it and the update runs once more with the same value.
        final boolean isAgree = Preferences.getBooleanPreference(getActivity(), "LicenseAgreement", false);
        updateAgreeDisagreeButton(rootView, isAgree);
        return rootView;
    }

    /**
     * The chosen state's text is blue and runs mOnClickListener; the other is grey and only shows
     * a toast. For example, checked makes agree act and makes disagree show the invalid-disagree
     * message.
     */
    private void updateAgreeDisagreeButton(View rootView, final boolean isAgree){
        //同意チェック
        ((CheckBox) rootView.findViewById(R.id.agreeCheckBox)).setChecked(isAgree);

        final int blue1Color = ContextCompat.getColor(getActivity(), R.color.blue_1);
        final int black5Color = ContextCompat.getColor(getActivity(), R.color.black_5);

        if(isAgree){
            ((TextView) rootView.findViewById(R.id.agreeTextView)).setTextColor(blue1Color);
            rootView.findViewById(R.id.agreeTextView).setOnClickListener(mOnClickListener);

            ((TextView) rootView.findViewById(R.id.disagreeTextView)).setTextColor(black5Color);
            rootView.findViewById(R.id.disagreeTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyToast.getInstance().show(getActivity(), getString(R.string.invalid_disagree_message), Toast.LENGTH_LONG);
                }
            });
        }else{
            ((TextView) rootView.findViewById(R.id.agreeTextView)).setTextColor(black5Color);
            rootView.findViewById(R.id.agreeTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyToast.getInstance().show(getActivity(), getString(R.string.invalid_agree_message), Toast.LENGTH_LONG);
                }
            });


            ((TextView) rootView.findViewById(R.id.disagreeTextView)).setTextColor(blue1Color);
            rootView.findViewById(R.id.disagreeTextView).setOnClickListener(mOnClickListener);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // UiUtils.isEnabledClick(500) gates repeated clicks; a rejected click does nothing.
            if(!UiUtils.isEnabledClick(500)){
                return;
            }

            switch (v.getId()) {
                case R.id.agreeTextView:
                    Preferences.putBooleanPreference(getActivity(), "LicenseAgreement", true);
                    AnalyticsManager.getInstance(getActivity()).setAppOptOut(false);
                    break;

                // Disagree does not close the screen here; closing waits for OK in
                // onClickDialogOk.
                case R.id.disagreeTextView:
                    OkCancelDialogFragment.newInstance(LicenseFragment.this, getString(R.string.confirm_disagree), true).show(getFragmentManager(), "");
                    break;

                // Unknown ids fall through to the btnDone case and do nothing in the switch.
                default:

                case R.id.btnDone:
                    //Noop
                    break;
            }

            // Done and agree close the activity with a slide-out transition; disagree does not.
            if (v.getId() == R.id.btnDone || v.getId() == R.id.agreeTextView) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.animator.activity_in, R.animator.activity_out_right);
            }
        }
    };

    @Override
    public void onClickDialogOk(String tag) {
        // Confirmed disagreement stores false, opts analytics out, closes the screen and resets
        // the agreement counter to 0.
        Preferences.putBooleanPreference(getActivity(), "LicenseAgreement", false);
        AnalyticsManager.getInstance(getActivity()).setAppOptOut(true);
        getActivity().finish();
        getActivity().overridePendingTransition(R.animator.activity_in, R.animator.activity_out_right);
        Preferences.putIntPreference(getActivity(), "LicenseAgreementCounter", 0);
    }

    /**
     * Cancelling the dialog leaves the preference and the screen as they are.
     */
    @Override
    public void onClickDialogCancel(String tag) {

    }
}
