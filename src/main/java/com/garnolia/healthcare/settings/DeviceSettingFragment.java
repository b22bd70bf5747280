/*
 * Shows the device's display settings (auto display, time format, brightness, timeout) from
 * PrefManager and lets the user change them through single-choice dialogs; each choice is written
 * to PrefManager at once and the labels are redrawn by refreshValues. Values read on entry are
 * kept as backups. Leaving without confirming writes them back in onDestroyView. The save button
 * opens a confirm dialog whose negative button restores them and whose positive button starts a
 * device sync. Two flags pick the path, and opening the timeout screen clears both so edits
 * survive that trip and the backups are not taken again on return.
 */
package com.garnolia.healthcare.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnolia.healthcare.MainActivity;
import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.MessageDialogFragment;
import com.garnolia.healthcare.base.fragment.SelectDialogFragment;
import com.garnolia.healthcare.ui.holder.ContentViewHolder;
import com.garnolia.healthcare.utils.PrefManager;

import java.util.ArrayList;

public class DeviceSettingFragment extends ContentViewHolder implements View.OnClickListener {
	private static final String TAG = "h";


    /**
     * Set in onAttach only when the attach context implements each interface; onClick uses
     * navigator and syncDevice uses deviceController without a null check.
     */
    protected FabController navigator = null;
	protected ListScrollState setupNavigator = null;
	protected ContainerView deviceController = null;


	private View autoDisplayRow = null;
	private View timeFormatRow = null;
	private View brightnessRow = null;
	private View timeoutRow = null;
	private Button saveButton;

	/**
	 * Preference values captured in onCreateView; onDestroyView writes them back when
	 * settingsUnchanged is true, and the confirm dialog's negative button writes them back
	 * directly.
	 */
	private int autoDisplayBackup;
	private int timeFormatBackup;
	private int brightnessBackup;
	private int timeoutBackup;

	private TextView timeFormatValueView;
	private TextView timeoutValueView;
	private TextView brightnessValueView;
	private TextView autoDisplayValueView;

	/**
	 * timeoutUnchanged turns false when the timeout screen is opened and nothing sets it back, so
	 * the timeout backup is read only on the first onCreateView of this instance.
	 * settingsUnchanged is cleared by that click or by showConfirmDialog and set back to true only
	 * by the next onCreateView; while it is false, onDestroyView restores nothing.
	 */
	private boolean timeoutUnchanged = true;
	private boolean settingsUnchanged= true;

	public static DeviceSettingFragment newInstance() {
		DeviceSettingFragment f =  new DeviceSettingFragment();
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setup_device, null);
		bindViews(root);
		if (navigator != null) {
			if (navigator.getFab() != null) {
				navigator.hideActionButton();
			}
		}

		// Backups are read again only when settingsUnchanged is true, so after a return from the
		// timeout screen the first-entry values are kept rather than the edited ones; the flag is
		// then reset so a later plain exit restores them.
		if (settingsUnchanged) {
			autoDisplayBackup = PrefManager.getKeyAutoDisplay();
			timeFormatBackup = PrefManager.getKeyTimeformat();
			brightnessBackup = PrefManager.getKeyDisplaybrightness();
		}

		if (timeoutUnchanged) {
			timeoutBackup = PrefManager.getKeyDevicetimeout();
		}

		if (!settingsUnchanged) {
			settingsUnchanged = true;
		}
		
		return root;
	}

	private void bindViews(View root) {
		autoDisplayRow = root.findViewById(R.id.setup_auto);
		timeFormatRow = root.findViewById(R.id.setup_time);
		brightnessRow = root.findViewById(R.id.setup_brightness);
		timeoutRow = root.findViewById(R.id.setup_device_timeout);

		saveButton = (Button) root.findViewById(R.id.device_setting_save);

		autoDisplayValueView = (TextView) root.findViewById(R.id.setup_auto_value);
		timeFormatValueView = (TextView) root.findViewById(R.id.setup_time_value);
		brightnessValueView = (TextView) root.findViewById(R.id.setup_brightness_value);
		timeoutValueView = (TextView) root.findViewById(R.id.setup_device_timeout_value);
		

		timeoutRow.setOnClickListener(this);
		autoDisplayRow.setOnClickListener(this);
		timeFormatRow.setOnClickListener(this);
		brightnessRow.setOnClickListener(this);
		saveButton.setOnClickListener(this);


		refreshValues();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FabController) {
			navigator = (FabController) context;
		}
		if (context instanceof ListScrollState) {
			setupNavigator = (ListScrollState) context;
		}
		if (context instanceof ContainerView) {
			deviceController = (ContainerView) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigator = null;
		setupNavigator = null;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		if (navigator != null) {
			navigator.setTitleRes(R.string.device_setting);
			navigator.hideActionButton();
			navigator.setDrawerEnabled(true);
			navigator.setHomeVisible(false);
			navigator.setBackEnabled(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the labels on each resume so that values written elsewhere, such as by the
		// timeout screen, show up.
		refreshValues();
	}
	
	
	
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		if (setupNavigator != null) {
			setupNavigator.saveUserInfo();
		}


		// Restore the values saved on entry unless the settings were saved or another screen was opened
		if(settingsUnchanged == true){
			PrefManager.setKeyAutoDisplay(autoDisplayBackup);
			PrefManager.setKeyDisplaybrightness(brightnessBackup);
			PrefManager.setKeyTimeformat(timeFormatBackup);
		}
		
		if(settingsUnchanged == true){
			PrefManager.setKeyDevicetimeout(timeoutBackup);
		}
		
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Only logs, and only when deviceController is set and the timeout screen has never been
		// opened; nothing else happens here before super.onStop.
		if (deviceController != null) {
			if(timeoutUnchanged == true){
				Log.i(TAG, "Device Setting Syncing");
			}
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.setup_auto:
				showAutoDisplayDialog();
				break;
			case R.id.setup_time:
				showTimeFormatDialog();
				break;
			case R.id.setup_brightness:
				showBrightnessDialog();
				break;
			// Clearing both flags before navigating stops onDestroyView from restoring the backups
			// while the user is on the timeout screen, and stops onCreateView from reading them
			// again on return.
			case R.id.setup_device_timeout:
				timeoutUnchanged = false;
				settingsUnchanged = false;
				navigator.setMenuRes(R.layout.setup_device_timeout);
				break;
			case R.id.device_setting_save:
				showConfirmDialog();
				break;
			default:
				break;
			
		}
	}

	private void showTimeFormatDialog() {
		ArrayList<Integer> items = new ArrayList<>();
		SelectDialogFragment dialog = null;
		// The tag check on the activity's fragment manager keeps a second list from opening while
		// one tagged "dialog" is still present, for example after a double tap. The list position
		// is the stored value: 0 is 12-hour and 1 is 24-hour, matching refreshValues.
		if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog") == null) {
			items.add(R.string.time_format_12);
			items.add(R.string.time_format_24);
			dialog = SelectDialogFragment
					.newInstance(R.string.time_format_title, items, R.layout.select_dialog_singlechoice_material);
			dialog.setCheckedItem(PrefManager.getKeyTimeformat());
			dialog.setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefManager.setKeyTimeformat(which);
					refreshValues();
				}
			});
		}
		if (dialog != null) {
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	private void showAutoDisplayDialog() {
		// A message dialog comes first, and only its positive button opens the off/on list, whose
		// position (0 off, 1 on) is stored as is. The message dialog lives in the child fragment
		// manager and the list in the activity's, under the same "dialog" guard as the other
		// lists.
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(R.string.auto_display_title, R.string.auto_display_message);
		dialog.setButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ArrayList<Integer> items = new ArrayList<>();
					SelectDialogFragment selectDialog = null;
					if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog") == null) {
						items.add(R.string.auto_display_off);
						items.add(R.string.auto_display_on);
						selectDialog = SelectDialogFragment
								.newInstance(R.string.auto_display_title, items, R.layout.select_dialog_singlechoice_material);
						selectDialog.setCheckedItem(PrefManager.getKeyAutoDisplay());
						selectDialog.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PrefManager.setKeyAutoDisplay(which);
								refreshValues();
							}
						});
					}
					if (selectDialog != null) {
						selectDialog.show(getActivity().getSupportFragmentManager(), "dialog");
					}
				}
			}
		});
		getChildFragmentManager().beginTransaction().add(dialog, "warn_tag").commitAllowingStateLoss();
	}

	private void showBrightnessDialog() {
		ArrayList<Integer> items = new ArrayList<>();
		SelectDialogFragment dialog = null;
		if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog") == null) {
			items.add(R.string.bright_low);
			items.add(R.string.bright_medium);
			items.add(R.string.bright_high);
			dialog = SelectDialogFragment
					.newInstance(R.string.Display_Brightness_title, items, R.layout.select_dialog_singlechoice_material);
			// Stored brightness runs 1 to 3 and list positions run 0 to 2, hence -1 here and +1 on
			// store: a stored 2 checks "medium" at position 1, and tapping "high" (which 2) stores
			// 3.
			dialog.setCheckedItem(PrefManager.getKeyDisplaybrightness() - 1 );
			dialog.setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefManager.setKeyDisplaybrightness(which + 1 );
					refreshValues();
				}
			});
		}
		if (dialog != null) {
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	
	public void showConfirmDialog() {
		
		// Cleared first so that leaving through either dialog button skips the restore in
		// onDestroyView: the positive path keeps the new values, and the negative path has already
		// written the backups itself.
		settingsUnchanged = false;

		if (getChildFragmentManager().findFragmentByTag("dialog_setting") == null) {
    		DeviceSettingDialog dialog = new DeviceSettingDialog();

    		
    		dialog.setListener(new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    		  		switch (which) {
    		  			case DialogInterface.BUTTON_NEGATIVE:
    		  				PrefManager.setKeyDevicetimeout(timeoutBackup);
    		  				PrefManager.setKeyAutoDisplay(autoDisplayBackup);
    		    			PrefManager.setKeyDisplaybrightness(brightnessBackup);
    		    			PrefManager.setKeyTimeformat(timeFormatBackup);
    		    			getActivity().onBackPressed();
    		  				break;
    		  			// Sync is requested with the values now in PrefManager, then the sync
    		  			// panel and the device-setting flag are turned on before going back.
    		  			case DialogInterface.BUTTON_POSITIVE:
    		  				syncDevice();
    		  				MainActivity.setSyncPanelAllowed(true);
    		  				PrefManager.setKeyAppDeviceSetting(true);
    		  				getActivity().onBackPressed();
    		  				break;
    		  		  }
    		  	    }
    		});

    		getChildFragmentManager().beginTransaction().add(dialog, "dialog_setting").commitAllowingStateLoss();
		}
	}
	
	private void syncDevice() {
		// deviceController is dereferenced without a check, so the host must implement
		// ContainerView. In both branches the sync flag is set and requestSyncFlow() is
		// called.
		if (!deviceController.isConnected()) {
			Log.d(TAG, "onAttach request sync flow");
			deviceController.findDevice();
		} else {
			if(!deviceController.isSyncing()){
					Log.d(TAG, "onAttach find device");
			}
		}
		PrefManager.setKeySync(true);
		deviceController.requestSyncFlow();
	}
	
	private void refreshValues() {

		// Auto display and time format treat 0 as off or 12-hour and any other value as on or
		// 24-hour; brightness values other than 1 to 3 leave that label as it was.
		if (PrefManager.getKeyAutoDisplay() == 0) {
			autoDisplayValueView
			.setText(getText(R.string.auto_display_off));
		} else {
			autoDisplayValueView
			.setText(getText(R.string.auto_display_on));
		}

		if (PrefManager.getKeyDisplaybrightness() == 1) {
			brightnessValueView
			.setText(getText(R.string.bright_low));
		} else if(PrefManager.getKeyDisplaybrightness() == 2){
			brightnessValueView
			.setText(getText(R.string.bright_medium));
		}else if(PrefManager.getKeyDisplaybrightness() == 3){
			brightnessValueView
			.setText(getText(R.string.bright_high));
		}

		if (PrefManager.getKeyTimeformat() == 0) {
			timeFormatValueView
			.setText(getText(R.string.time_format_12));
		} else {
			timeFormatValueView
			.setText(getText(R.string.time_format_24));
		}

		// Shown as the number followed by the seconds suffix: a stored 10 becomes "10" plus
		// R.string.sec.
		timeoutValueView
			.setText(String.valueOf(PrefManager.getKeyDevicetimeout()) + getString(R.string.sec));
	}
	

}
