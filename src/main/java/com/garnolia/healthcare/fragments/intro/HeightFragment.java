/*
 * Collects the user's height as text during the intro flow, either in one centimetre field or in a
 * feet field plus an inches field, chosen by the height unit the host activity reports. initHeight
 * fills the fields from the stored height, sets isSingle and shows only the matching layout;
 * onViewCreated then focuses the first visible field and opens the keyboard. On Done the text is
 * parsed with a comma accepted as the decimal point, feet and inches are combined into inches, the
 * result goes to the host through setHeight, and the flow moves to the goal weight screen. The
 * host listener is held from onAttach to onDetach.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

/**
 * Height input by user.
 *
 */
public class HeightFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
	/**
	 * True for centimetres with one field and false for feet and inches; set in initHeight and
	 * read by onViewCreated and onDoneClicked. Any other unit leaves it false.
	 */
	boolean isSingle = false;
	IntroNavigateListener mIntroNavigateListener = null;
	EditText etHeightSingle = null;
	TextView tvUnitSingle = null;
	EditText etHeightMultiFirst = null;
	EditText etHeightMultiSecond = null;
	TextView tvUnitMultiFirst = null;
	TextView tvUnitMultiSecond = null;

	public HeightFragment() {

	}

	public static HeightFragment newInstance() {
		HeightFragment fragment = new HeightFragment();		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.intro_height, container, false);
		((TwoButtonsView) v.findViewById(R.id.next)).setDoneCancelListener(this);
		initHeight(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs after onCreateView, so initHeight has already set isSingle and filled the
		// fields.
		if (isSingle) {
			etHeightSingle.requestFocus();
			Utils.showKeyboard(etHeightSingle, 0);
		} else {
			etHeightMultiFirst.requestFocus();
			Utils.showKeyboard(etHeightMultiFirst, 0);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof IntroNavigateListener) {
			mIntroNavigateListener = (IntroNavigateListener) context;
		}
	}

	@Override
	public void onDetach() {
		mIntroNavigateListener = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIntroNavigateListener.hidesoftkey();
	}

	@Override
	public void onDoneClicked() {
		// When the check fails, the field regains focus and the keyboard, a warning toast appears
		// and nothing is stored.
		if(isSingle == true && isInvalidValue(etHeightSingle)) {
			etHeightSingle.requestFocus();
			Utils.showKeyboard(etHeightSingle, 0);
			BPToast.showToast(getActivity(), R.string.warning_invalid_height);
			return;
		} else if (isSingle == false && isInvalidValue(etHeightMultiFirst) && isInvalidValue(etHeightMultiSecond)) {
			etHeightMultiFirst.requestFocus();
			Utils.showKeyboard(etHeightMultiFirst, 0);
			BPToast.showToast(getActivity(), R.string.warning_invalid_height);
			return;
		}
		
		if (isSingle == false) {
			// Feet are truncated to a whole number while inches keep their decimal part, then the
			// pair is converted to inches.
			mIntroNavigateListener.setHeight(
					Units.convertFtInchToInch(new Units.FtInch((int)getFloatValue(etHeightMultiFirst), getFloatValue(etHeightMultiSecond))));
		} else {
			mIntroNavigateListener.setHeight(getFloatValue(etHeightSingle));
		}
		mIntroNavigateListener.navigate(R.layout.intro_goal_weight);
	}

	@Override
	public void onCancelClicked() {
		getActivity().onBackPressed();

	}

	private void initHeight(View v) {
		etHeightSingle = (EditText) v.findViewById(R.id.height_single);
		etHeightMultiFirst = (EditText) v.findViewById(R.id.height_multi_fisrt);
		etHeightMultiSecond = (EditText) v.findViewById(R.id.height_multi_second);
		// Only the inches field receives a float input filter here.
		InputFilters.addFloatFilter(etHeightMultiSecond, 12.0F, 1);
		
		tvUnitSingle = (TextView) v.findViewById(R.id.height_single_unit);
		tvUnitMultiSecond = (TextView) v.findViewById(R.id.height_multi_second_unit);
		tvUnitMultiFirst = (TextView) v.findViewById(R.id.height_multi_first_unit);
		View heightMulti = v.findViewById(R.id.height_multi);
		int heightUnit = mIntroNavigateListener.getHeightUnit();
		float height = mIntroNavigateListener.getHeight();
		switch (heightUnit) {
		case Units.HEIGHT_UNIT_CM:
			// centimetres
			isSingle = true;
			// The stored height is turned into display strings for its unit; in centimetres they
			// fill the single field and its label, and in feet and inches they fill the two fields
			// with no unit labels.
			Units.setValueUnitViews(new Units.UnitValue(height, heightUnit).stringArray(getActivity()), etHeightSingle, tvUnitSingle, null, null);
			break;
		case Units.HEIGHT_UNIT_FT_INCH:
			// feet and inches
			isSingle = false;
			Units.setValueUnitViews(new Units.UnitValue(height, heightUnit).stringArray(getActivity()), etHeightMultiFirst, null, etHeightMultiSecond, null);
			break;
		}
		// Only one layout is visible at a time, so the fields that onDoneClicked reads match the
		// ones shown.
		if (isSingle == true) {
			heightMulti.setVisibility(View.GONE);
			etHeightSingle.setVisibility(View.VISIBLE);
			tvUnitSingle.setVisibility(View.VISIBLE);	
		} else {
			heightMulti.setVisibility(View.VISIBLE);
			etHeightSingle.setVisibility(View.GONE);
			tvUnitSingle.setVisibility(View.GONE);
		}
	}

	private float getFloatValue(EditText ev) {
		String text = ev.getText().toString();
		// an empty field counts as zero
		if (text.isEmpty()) {
			return 0;
		}
		try {
			// Replacing a comma lets input typed with a comma as the decimal separator parse; for
			// example "170,5" gives 170.5.
			return Float.valueOf(text.replace(',', '.'));
		} catch (NumberFormatException e) {
			// text that is not a number (such as a lone decimal point) also counts as zero
			return 0;
		}
	}

	/**
	 * A field is invalid when empty or when it parses to zero or less, so text that cannot be
	 * parsed also counts as invalid.
	 */
	private boolean isInvalidValue(EditText ev) {
		return (ev.getText().toString().isEmpty() || getFloatValue(ev) <= 0);
	}
}
