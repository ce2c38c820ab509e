/*
 * Builds the left menu: each row opens its own screen, the exit button finishes the host activity,
 * and a checkbox switches night mode. The night choice is stored in the "setting_infos"
 * preferences and applied by restarting the host activity with its own intent and no transition.
 * The scroll view jumps to its bottom once, after the first layout.
 */
package com.lanvora.calculator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanvora.calculator.donate.Donate;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.util.IntentUtils;
import com.lanvora.calculator.util.PackageUtils;

public class LMenuFragment extends Fragment implements OnClickListener {
	private RelativeLayout shareLayout, messageLayout, helpLayout,
			aboutLayout, setLayout, donateLayout, upLayout, toHbLayout,
			questionLayout;
	RelativeLayout salaryLayout, bmiLayout, radixLayout;
	Button exitButton;
	private ScrollView scrollView;
	private CheckBox nightCheck;
	/**
	 * Kept as a field so the night checkbox handler can write through it after onCreateView.
	 */
	EncryptedPreferences.EncryptedEditor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container,
				false);

		EncryptedPreferences prefs = new EncryptedPreferences(getActivity(),
				"setting_infos", Context.MODE_PRIVATE);
		prefsEditor = prefs.createEditor();

		helpLayout = (RelativeLayout) view.findViewById(R.id.help);
		helpLayout.setOnClickListener(this);

		questionLayout = (RelativeLayout) view.findViewById(R.id.qes);
		questionLayout.setOnClickListener(this);

		upLayout = (RelativeLayout) view.findViewById(R.id.up);
		upLayout.setOnClickListener(this);

		aboutLayout = (RelativeLayout) view.findViewById(R.id.about);
		aboutLayout.setOnClickListener(this);

		messageLayout = (RelativeLayout) view.findViewById(R.id.message);
		messageLayout.setOnClickListener(this);

		shareLayout = (RelativeLayout) view.findViewById(R.id.share);
		shareLayout.setOnClickListener(this);

		setLayout = (RelativeLayout) view.findViewById(R.id.set);
		setLayout.setOnClickListener(this);

		donateLayout = (RelativeLayout) view.findViewById(R.id.donat);
		donateLayout.setOnClickListener(this);

		toHbLayout = (RelativeLayout) view.findViewById(R.id.tohb);
		toHbLayout.setOnClickListener(this);

		salaryLayout = (RelativeLayout) view.findViewById(R.id.gs);
		salaryLayout.setOnClickListener(this);

		bmiLayout = view.findViewById(R.id.bmi);
		bmiLayout.setOnClickListener(this);

		radixLayout = view.findViewById(R.id.jz);
		radixLayout.setOnClickListener(this);

		exitButton = view.findViewById(R.id.e);
		exitButton.setOnClickListener(this);

		nightCheck = view.findViewById(R.id.night);
		nightCheck.setOnClickListener(this);
		scrollView = view.findViewById(R.id.scrollView);

		// The checkbox reflects the stored night flag, where 1 means on and anything else leaves
		// it unchecked.
		if (prefs.getInt("night", 0) == 1) {
			nightCheck.setChecked(true);
		}
		// This listener fires on the first layout pass and then removes itself, so the menu opens
		// at its bottom and stays where the user scrolls it. Posting defers the scroll until the
		// current layout finishes.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						});
					}
				});
		return view;
	}

	/**
	 * Restarts the host with the intent that launched it, with the "anim" extra set to the flag;
	 * when the flag is false, transitions are turned off before and after finish and the
	 * no-animation flag is added.
	 */
	public void restartActivity(boolean activityTransition) {
		Intent intent = getActivity().getIntent();
		intent.putExtra("anim", activityTransition);
		if (!activityTransition) {
			getActivity().overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		getActivity().finish();
		if (!activityTransition)
			getActivity().overridePendingTransition(0, 0);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.help:
			startActivity(new Intent(getActivity(), Help.class));
			break;
		case R.id.qes:
			startActivity(new Intent(getActivity(), Question.class));
			break;
		case R.id.up:
			try {
				// Builds a store link to this app's own package; when no app can open it, the
				// share screen opens instead.
				Uri uri = Uri.parse(String.format("market://details?id=%s",
						PackageUtils.getPackageInfo(getActivity()).packageName));
				if (IntentUtils.canViewUri(getActivity(), uri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					Toast.makeText(getActivity(), "五星+好评哟", Toast.LENGTH_SHORT)
							.show();
				} else {
					startActivity(new Intent(getActivity(), Share.class));
				}
			} catch (Exception e) {
			}

			break;
		case R.id.about:
			startActivity(new Intent(getActivity(), About.class));
			break;
		case R.id.message:
			startActivity(new Intent(getActivity(), Feedback.class));
			break;
		case R.id.share:
			startActivity(new Intent(getActivity(), Share.class));
			break;
		case R.id.set:
			startActivity(new Intent(getActivity(), Set.class));
			break;
		case R.id.donat:
			startActivity(new Intent(getActivity(), Donate.class));
			break;
		case R.id.tohb:
			startActivity(new Intent(getActivity(), Hb.class));
			break;
		case R.id.bmi:
			startActivity(new Intent(getActivity(), Bmi.class));
			break;
		case R.id.gs:
			startActivity(new Intent(getActivity(), Gerensds.class));
			break;
		case R.id.jz:
			startActivity(new Intent(getActivity(), SysActivity.class));
			break;
		case R.id.night:
			if (nightCheck.isChecked()) {
				// Turning night mode on also sets "wabg" to 0; each value is committed before the
				// restart so the new activity reads it.
				prefsEditor.putInt("wabg", 0).commit();
				prefsEditor.putInt("night", 1).commit();
				restartActivity(false);
			} else {
				prefsEditor.putInt("night", 0).commit();
				// Turning night mode off only clears the night flag and leaves "wabg" as it was.
				restartActivity(false);
			}
			break;
		case R.id.e:
			// Finishes only the host activity this fragment is attached to.
			getActivity().finish();
		}
	}
}
