/*
 * Asks for a parental PIN before playback and shows the content rating when one is given. onCreate
 * loads the layout, sets up the views and then creates profile, which onPinEntered passes along
 * with the PIN to the parental controls use case, so that call needs onCreate to have run first.
 * On mobile, the owner activity's orientation is saved and locked to portrait while the dialog is
 * shown. On back press the orientation is restored and the callback's onDismiss runs.
 */
package app.parental2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.i_2;

import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import app.parental3.ParentalControls;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.profile.DispatchRunnable;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.playback.PlaybackCheckCallback;
import com.symerex.client.util.StringUtils;

import androidx.core.content.ContextCompat;

import java.util.Map;

public final class PinChallengeDialog extends PinDialog
{
	public final ParentalControls.PinCheckCallback dismissListener;
	public final String ratingText;
	public int savedOrientation;

	public static final int DEFAULT_VALUE = 0;

	public DispatchRunnable profile;

	public PinChallengeDialog(Activity activity, ParentalControls.PinCheckCallback callback, String ratingText)
	{
		super(activity);

		setOwnerActivity(activity);
		this.dismissListener = callback;
		this.ratingText = ratingText;
	}

	@Override
	public String getLabel() {
		return "PIN Challenge";
	}

	@Override
	public void onPinEntered(String pin)
	{
		setPendingRequest(parentalControlsUseCase.performPlaybackPinEntry(pin, profile));
	}

	@Override
	public void initViews() {
		super.initViews();

		if (AppManager.isMobile() && getOwnerActivity() != null)
		{
			// Kept so onBackPressed can restore it; both places use the same mobile and
			// owner-activity checks.
			savedOrientation = getOwnerActivity().getRequestedOrientation();
			getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

		LocalizedStrings resources = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();

		// Screen readers then read the title followed by the localized heading label.
		String titleString = resources.getResolvedString(R.string.parental_check_title) + " " + resources.getResolvedString(R.string.accessibility_heading);

		parentalCheckTitleTextView.setContentDescription(titleString);
		spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.indeterminate_spinner_tint), PorterDuff.Mode.MULTIPLY);

		TextView ratingTextView = (TextView) findViewById(R.id.parental_rating_pin_overlay_text);

		if (StringUtils.hasText(this.ratingText))
		{
			// For example, a rating text of TV-14 fills the {CONTENT_RATING} placeholder in the
			// description, while empty rating text hides the line instead.
			Map<String, String> ratingMap = ImmutableMap.ofOne("{CONTENT_RATING}", this.ratingText);
			ratingTextView.setText(resources.getStringWithReplacements(R.string.parental_check_description, ratingMap));
		}
		else
		{
			ratingTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initCloseButton()
	{
		findViewById(R.id.close_parental_control).setOnClickListener(new i_2(this, 6));
	}

	@Override
	public void onBackPressed()
	{
		hideProgress();
		if (AppManager.isMobile() && getOwnerActivity() != null)
		{
			getOwnerActivity().setRequestedOrientation(savedOrientation);
		}

		if (dismissListener != null)
		{
			dismissListener.onDismiss();
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parental_pin);
		// The layout has to be set before initViews, because initViews looks its views up.
		initViews();
		profile = new DispatchRunnable(this, 4);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// The keyboard is shown only once the window has focus to receive input.
			pinEntryView.showKeyboard();
		}
	}
}
