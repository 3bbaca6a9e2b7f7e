/*
 * Builds the settings screen and sends each tapped row to its action: most rows open
 * SettingActivity with a numeric page selector, while others open WiFiSettingActivity,
 * SpeakerSettingsActivity, a browser view or a dialog fragment. Two check boxes mirror flags that
 * are loaded and saved through MainActivity. The fragment has to be hosted by MainActivity,
 * because the Done button, both toggles and both switch refreshes cast getActivity() to it.
 * Resetting app data first asks for confirmation. It then clears launch data, preferences, files,
 * the queue, caches and device data, returns browsing to the source list and re-reads both check
 * boxes.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.Defines;
import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.ixdavan.GnCddbInfCache;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.PresetCache;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.StereoPairingDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.SurroundNotificationDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;
import java.util.Locale;

/**
 * The fragment is the single click listener for every control and picks the action in onClick by
 * view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * These controls are kept as fields because onClick and the reset dialog's callbacks use them
	 * after onCreateView has returned.
	 */
	private Button mMusicServiceButton;
	/**
	 * Disabled while the reset confirmation is open and enabled again by either dialog button.
	 */
	private Button mResetAppDataButton;
	/**
	 * Shows the stored tutorial flag; the surrounding row, not the box itself, receives the
	 * clicks.
	 */
	private CheckBox mTutorialSwitch;
	private CheckBox mAutoBluetoothReconnectionSwitch;

	/**
	 * Takes no arguments, so the fragment carries no Bundle arguments.
	 */
	public static SettingFragment newInstance() {
		final SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When saved state is present, no view is inflated and null is returned, so every field
		// declared above stays unassigned.
		if( savedInstanceState != null ) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_setting, container, false);

		Button btnDone = (Button) view.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);

		Button wifiSetting = (Button) view.findViewById(R.id.wifiSetting);
		wifiSetting.setOnClickListener(this);

		mMusicServiceButton = (Button) view.findViewById(R.id.musicService);
		mMusicServiceButton.setOnClickListener(this);

		final Button licenseInfo = (Button) view.findViewById(R.id.licence_information);
		licenseInfo.setOnClickListener(this);

		view.findViewById(R.id.speaker_privacy_policy).setOnClickListener(this);
		view.findViewById(R.id.speaker_privacy_policy_ccpa).setOnClickListener(this);

		mTutorialSwitch = (CheckBox) view.findViewById(R.id.tutorial_check_box);
		// Must run after the field is assigned, because updateTutorialSwitch writes straight into
		// this box.
		updateTutorialSwitch();
		// The enclosing layout takes the click, so tapping anywhere on the row toggles the box.
		view.findViewById(R.id.tutorial_linear_layout).setOnClickListener(this);

        mAutoBluetoothReconnectionSwitch = (CheckBox) view.findViewById(R.id.auto_bluetooth_reconnection_check_box);
        updateAutoBluetoothReconnectionSwitch();
        view.findViewById(R.id.auto_bluetooth_reconnection_linear_layout).setOnClickListener(this);

		mResetAppDataButton = (Button) view.findViewById(R.id.resetAppData);
		mResetAppDataButton.setOnClickListener(this);

		Button onlineManual = (Button) view.findViewById(R.id.onlineManual);
		onlineManual.setOnClickListener(this);

		Button hintsAndTips = (Button) view.findViewById(R.id.hintsAndTips);
		hintsAndTips.setOnClickListener(this);

		// Button "AllPlay Speaker Settings"
		view.findViewById(R.id.allplay_speaker_settings).setOnClickListener(this);

		// Stereo, surround and notification settings
		view.findViewById(R.id.stereo_setting).setOnClickListener(this);
		view.findViewById(R.id.surround_setting).setOnClickListener(this);
		view.findViewById(R.id.notification_setting).setOnClickListener(this);

		// Felicaタッチ機能対象機種
		if( Defines.isFelicaAvailable() )
		{
			// The row is shown and wired only where Defines.isFelicaAvailable() is true; otherwise
			// it keeps the visibility set in the layout.
			View felicaTouch = view.findViewById(R.id.felicaTouch);
			felicaTouch.setVisibility(View.VISIBLE);
			felicaTouch.setOnClickListener(this);
		}

		// Locale.equals compares language and country, so FRANCE matches fr_FR and FRENCH matches
		// a bare fr. A locale such as fr_CA matches neither and keeps the layout's text size. The
		// German checks work the same way for de_DE and de.
		Locale locale = Locale.getDefault();
		if (Locale.FRANCE.equals(locale) || Locale.FRENCH.equals(locale)) {
			wifiSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mResetAppDataButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		else if (Locale.GERMAN.equals(locale) || Locale.GERMANY.equals(locale)) {
			wifiSetting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		// Under the Japan locale check, both the surround row and its note are removed from the
		// layout.
		if(UiUtils.isLocaleJapan()){
			view.findViewById(R.id.surround_setting).setVisibility(View.GONE);
			view.findViewById(R.id.surround_setting_note).setVisibility(View.GONE);
		}


		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Set only by the branches that launch an activity; it stays null in the others.
		Intent intent = null;

		int id = v.getId();
		switch (id) {
		case R.id.btnDone:
			// Each guarded branch returns without acting when UiUtils.isEnabledClick(500) is
			// false; the two check-box rows have no such guard.
			if(!UiUtils.isEnabledClick(500)) return;
			((MainActivity) getActivity()).openCloseSetting();
			break;

		case R.id.wifiSetting:
			if(!UiUtils.isEnabledClick(500)) return;
			intent = new Intent(getActivity(), WiFiSettingActivity.class);
			// The receiving activity must read this exact key string, so renaming it here alone
			// breaks the handoff.
			intent.putExtra("WiFiSetting.StartMode", 1);
			startActivity(intent);
			break;

		case R.id.musicService:
			if(!UiUtils.isEnabledClick(500)) return;
			// This class passes 0, 1, 3, 5 and 6 through startSettingActivity, so the page a row
			// opens depends only on that number.
			startSettingActivity(0);
			break;

		case R.id.licence_information:
			if(!UiUtils.isEnabledClick(500)) return;
			startSettingActivity(1);
			break;

		case R.id.tutorial_linear_layout:
			// Inverts the box, shows the new state, then saves it through MainActivity, so the
			// stored flag matches what the user sees.
			boolean isChecked = !mTutorialSwitch.isChecked();
			mTutorialSwitch.setChecked(isChecked);
			((MainActivity) getActivity()).setShowTutorial(getActivity(), isChecked);
			break;

		case R.id.auto_bluetooth_reconnection_linear_layout:
            // Same toggle-then-save sequence as the tutorial row, applied to the auto Bluetooth
            // reconnection flag.
            boolean isAutoChecked = !mAutoBluetoothReconnectionSwitch.isChecked();
            mAutoBluetoothReconnectionSwitch.setChecked(isAutoChecked);
            ((MainActivity) getActivity()).setAutoBluetoothReconnection(getActivity(), isAutoChecked);
            break;

		case R.id.resetAppData:
			if(!UiUtils.isEnabledClick(500)) return;

			// Disabled before the dialog is shown. Because the dialog cannot be cancelled, only OK
			// or Cancel enable the button again.
			mResetAppDataButton.setEnabled(false);

			String message = getString(R.string.reset_app_data);
			new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {


									// Runs on OK. Stored data is cleared first, then screens and
									// the selected device are updated, and the UI controls are
									// refreshed last.
									PmsApplication application = (PmsApplication) getActivity().getApplication();

									ServiceApplicationLaunchData s_data = ServiceApplicationLaunchData
											.getInstance(application);
									s_data.clear();
									Preferences.clearAll(getActivity());
									FileIO fio = new FileIO(getActivity());
									fio.deleteAll();
									QueueManager.getInstance().clear();
									// Returns browsing to the source level, then refreshes the
									// source list. Each helper does nothing when its fragment is
									// not found under its tag.
									backToSourceFragment();
									updateSourceFragment();
									DeviceManager manager = DeviceManager.getInstance();
									// Selects the first device of type SELF again. This needs the
									// list to hold at least one entry, because get(0) throws on an
									// empty list.
									List<Device> deviceList = manager
											.getDeviceList(Device.DeviceType.SELF);
									PlaybackManager.getInstance().selectDevice(
											deviceList.get(0), true);
									LoadBitmapManager.getInstance().clearCacheAll();
									GnCddbInfCache gcache = GnCddbInfCache.getInstance(getActivity());
									gcache.DelCDDBInfCache();

                                    AllPlayMcuDeviceManager mcudeviceManager = AllPlayMcuDeviceManager.getInstance();
                                    mcudeviceManager.resetData();

									// Analytics
									AnalyticsManager.getInstance(
											getActivity().getApplicationContext()).setAppOptOut(true);

									// Enables the button again and re-reads both check boxes, so
									// they show the flags as stored after the reset.
									mResetAppDataButton.setEnabled(true);
									updateTutorialSwitch();
									updateAutoBluetoothReconnectionSwitch();
									// The preset cache is cleared only after the controls have
									// been refreshed.
									PresetCache pcache = PresetCache.getInstance(getActivity());
									pcache.DelCDDBInfCache();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel changes nothing except enabling the button again.
									mResetAppDataButton.setEnabled(true);
								}
							})
					.setCancelable(false)
					.show();

			break;

		case R.id.onlineManual:
			if(!UiUtils.isEnabledClick(500)) return;

			try {

				// Both branches build the same view intent and analytics event and differ only in
				// the manual address chosen by locale. Any exception, such as no app able to
				// handle the link, is swallowed, and then no event is logged.
				if	(UiUtils.isLocaleJapan())
				{
					final Uri uri = Uri.parse("http://av.support.example/support/audio/app/music_streaming/android/index.html");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					AnalyticsManager.getInstance(getActivity()).allplay("Settings/OnlineManual(" + uri + ")", "");
				}
				else
				{
					final Uri uri = Uri.parse("http://av.support.example/support/global/cs/audio/app/music_streaming/android/index.html");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					AnalyticsManager.getInstance(getActivity()).allplay("Settings/OnlineManual(" + uri + ")", "");
				}
			} catch (Exception e) {
			}

			break;

		case R.id.hintsAndTips:
			if(!UiUtils.isEnabledClick(500)) return;

			try {
				//URL文字列抽出
				String strUrl = getString(R.string.hints_and_tips_url);
				// The address comes from a string resource, so it can differ by locale or
				// configuration.
				final Uri uri = Uri.parse(strUrl);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				// Logged only after startActivity returns without throwing.
				AnalyticsManager.getInstance(getActivity()).allplay("Settings/Hint&Tips(" + strUrl + ")", "");
			} catch (Exception e) {
			}

			break;

		case R.id.felicaTouch:
			if(!UiUtils.isEnabledClick(500)) return;
			startSettingActivity(3);
			break;

		case R.id.allplay_speaker_settings:
			if(!UiUtils.isEnabledClick(500)) return;
			SpeakerSettingsActivity.startActivity(getActivity());
			break;

		case R.id.stereo_setting:
			if( ! UiUtils.isEnabledClick(500) ) return;
			// Shows the stereo pairing dialog in StartStereoPairing mode with this fragment passed
			// in, registered under the dialog's TAG.
			StereoPairingDialogFragment.newInstance(this, StereoPairingDialogFragment.Mode.StartStereoPairing).show(getFragmentManager(), StereoPairingDialogFragment.TAG);
			break;

		case R.id.surround_setting:
			if( ! UiUtils.isEnabledClick(500) ) return;
			SurroundNotificationDialogFragment.newInstance(this, false).show(getFragmentManager(), SurroundNotificationDialogFragment.TAG);
			break;

		case R.id.notification_setting:
			if( ! UiUtils.isEnabledClick(500) ) return;
			startSettingActivity(5);
			break;

		case R.id.speaker_privacy_policy:
			if(!UiUtils.isEnabledClick(500)) return;
			startSettingActivity(6);
			break;
		case R.id.speaker_privacy_policy_ccpa:
			if(!UiUtils.isEnabledClick(500)) return;
			// Unlike the other web links, this one is opened without an analytics event.
			String strUrl2 = "https://av.support.example/support/global/cs/audio/us_ca_privacy/index.html";
			try {
				final Uri uri = Uri.parse(strUrl2);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		}
	}

	public void updateTutorialSwitch() {
		// Called from onCreateView and after a reset, so at both points getActivity() must be a
		// MainActivity and mTutorialSwitch must already be assigned.
		boolean tutorial_mode = ((MainActivity) getActivity()).loadShowTutorial(getActivity());
		mTutorialSwitch.setChecked(tutorial_mode);
	}

	public void updateAutoBluetoothReconnectionSwitch() {
        boolean is_auto_bluetooth_reconnection = ((MainActivity) getActivity()).loadAutoBluetoothReconnection(getActivity());
        mAutoBluetoothReconnectionSwitch.setChecked(is_auto_bluetooth_reconnection);
    }

	/**
	 * Starts SettingActivity with the page number under fragment_select_key, then replaces the
	 * default transition with the activity_in_right and activity_out animations.
	 * overridePendingTransition takes effect because it is called right after startActivity.
	 */
	private void startSettingActivity(int selectFragment) {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		intent.putExtra("fragment_select_key", selectFragment);
		startActivity(intent);
		getActivity().overridePendingTransition(R.animator.activity_in_right,
				R.animator.activity_out);
	}

	private void updateSourceFragment() {
		// Looks the fragment up by the tag SourceFragment and returns quietly when no fragment has
		// that tag.
		SourceFragment sourceFragment = (SourceFragment) getFragmentManager()
				.findFragmentByTag("SourceFragment");

		if (sourceFragment == null) {
			return;
		}

		sourceFragment.updateSourceList();
	}

	private void backToSourceFragment() {
		// Looks the fragment up by the tag BrowseFragment and does nothing when it is absent.
		BrowseFragment browseFragment = (BrowseFragment) getFragmentManager()
				.findFragmentByTag("BrowseFragment");

		if (browseFragment == null) {
			return;
		}

		browseFragment.backToSource();
	}
}
