/*
 * Shows one badge dialog at a time for either a Level or a GamificationItem, and passes the
 * dialog's share button to a listener set beforehand. Each showBadgeDialog call dismisses any
 * dialog still on screen, builds a fresh BadgeDialog on the given activity, fills in its name,
 * description and image, and shows it. The dialog field and both listeners live on the one shared
 * instance. So setShareListener or setBadgeListener must run before the user taps share, and a
 * listener set later replaces the earlier one for every dialog.
 */
package com.zalmefen.connect.gamification.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitor.model.level.Level;
import com.calvitor.model.action.Action;
import com.gamesdk.core.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmefen.connect.customviews.RoundedImageView;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.gamification.model.GamificationItem;
import com.zalmefen.connect.gamification.utils.TitleSubtitle;
import com.zalmefen.uaeexchange.R;

public class BadgeDialogManager {
	/**
	 * The click handlers read this field when they run, not when they are created, so they dismiss
	 * whichever dialog it holds at that moment.
	 */
	private BadgeDialog dialog;
	private ShareListener shareListener;
	private BadgeListener badgeListener;

	private BadgeDialogManager() {
	}

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static BadgeDialogManager getInstance() {
		if (instance == null) {
			instance = new BadgeDialogManager();
		}
		return instance;
	}

	private static BadgeDialogManager instance;

	/**
	 * Reports the user's action (its name comes first: "share", "redeem_offer", ...) through the
	 * engagement SDK, whose server counts it towards badges.
	 */
	public void shareBadge(String actionName, Activity context, String title, String description, String imageUrl, String googlePlus, TitleSubtitle shape) {
		ActionSender.sendAction(actionName, null, null);
	}



	/**
	 * No request of the app or its SDKs defines actions or what they earn, so no action is known
	 * and callers show no points for it ("-1").
	 */
	public Action findAction(Context context, String actionName) {
		return null;
	}

	public void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}

	public interface BadgeListener {
		public void onBadgeSelected(GamificationItem badge);
	}

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	public interface ShareListener {
		public void onShare(Level level);
	}

	public void showBadgeDialog(final Level level, Activity activity, boolean isCongratsLbl, boolean isRich) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity was destroyed (e.g. rotated) and took the window with it
				e.printStackTrace();
			}
		}
		// Dropping the old reference every time means a new dialog is built on each call, with
		// fresh views and no leftover text or image, even when the previous dialog was not
		// showing.
		dialog = null;

		if (dialog == null) {
			dialog = new BadgeDialog(activity, R.style.dialog_style_animation, false);
			dialog.setContentView(R.layout.redemtions_first_dialog_others_player_actions);
			dialog.setCanceledOnTouchOutside(false);

			// Copying the window's current attributes first keeps what the theme set, and only
			// width and height are overridden. The dialog then spans the screen width and is as
			// tall as its content.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			wmlp.copyFrom(window.getAttributes());
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(wmlp);

			// Must come after setContentView, because the gesture view is looked up in the content
			// just set.
			dialog.attachGestureListener();
		}
		TextView badgeName = dialog.findViewById(R.id.tvDialogBadgeName);
		Button btnShare = dialog.findViewById(R.id.btnShare);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when no listener has been set.
				dialog.dismiss();
				if (shareListener != null) {
					shareListener.onShare(level);
				}
			}
		});

		// This visibility is only provisional, because the isCongratsLbl block below sets it
		// again. The button ends up visible only when both isCongratsLbl and isRich are true; for
		// example, isRich true with isCongratsLbl false leaves it GONE.
		if (isRich) {
			btnShare.setVisibility(View.VISIBLE);
		} else {
			btnShare.setVisibility(View.GONE);
		}

		badgeName.setText(level.getLevelName());

		TextView isCen = dialog.findViewById(R.id.tvDialogContratulation);
		TextView isCenText = dialog.findViewById(R.id.tvDialogBadgeDescriptions);

		RoundedImageView badgeImage = dialog.findViewById(R.id.ivDialogBadge);
		ImageView dialogCloseButton = dialog.findViewById(R.id.ivDialogClose);

		dialogCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		// With a null image URL no load starts, and the view keeps what the layout gives it, since
		// the dialog is new.
		if (level.getLevelImg() != null) {
			ImageLoader.getInstance().displayImage(level.getLevelImg(), badgeImage);
		}


		if (isCongratsLbl) {
			isCen.setVisibility(View.VISIBLE);
			if (isRich) {
				btnShare.setVisibility(View.VISIBLE);
			} else {
				btnShare.setVisibility(View.GONE);
			}
		} else {
			isCen.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		}

		isCenText.setText(level.getLevelDesc());

		// The dialog was just built and is not showing yet, so this check always leads to show
		// here.
		if (dialog != null && !dialog.isShowing()) {

			dialog.show();
		}

	}

	/**
	 * Follows the same steps as the Level variant, but the texts and image come from the item, and
	 * the share button passes the item to the BadgeListener instead of the ShareListener.
	 */
	public void showBadgeDialog(final GamificationItem item, Activity activity, boolean isCongratsLbl, boolean isRich) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity was destroyed (e.g. rotated) and took the window with it
				e.printStackTrace();
			}
		}
		dialog = null;

		if (dialog == null) {
			dialog = new BadgeDialog(activity, R.style.dialog_style_animation, false);
			dialog.setContentView(R.layout.redemtions_first_dialog_others_player_actions);
			dialog.setCanceledOnTouchOutside(false);

			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			wmlp.copyFrom(window.getAttributes());
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(wmlp);

			dialog.attachGestureListener();
		}
		TextView badgeName = dialog.findViewById(R.id.tvDialogBadgeName);
		Button btnShare = dialog.findViewById(R.id.btnShare);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (badgeListener != null) {
					badgeListener.onBadgeSelected(item);
				}
			}
		});

		if (isRich) {
			btnShare.setVisibility(View.VISIBLE);
		} else {
			btnShare.setVisibility(View.GONE);
		}

		badgeName.setText(item.getName());

		TextView isCen = dialog.findViewById(R.id.tvDialogContratulation);
		TextView isCenText = dialog.findViewById(R.id.tvDialogBadgeDescriptions);

		RoundedImageView badgeImage = dialog.findViewById(R.id.ivDialogBadge);
		ImageView dialogCloseButton = dialog.findViewById(R.id.ivDialogClose);

		dialogCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		if (item.getImageUrl() != null) {
			ImageLoader.getInstance().displayImage(item.getImageUrl(), badgeImage);
		}


		if (isCongratsLbl) {
			isCen.setVisibility(View.VISIBLE);
			if (isRich) {
				btnShare.setVisibility(View.VISIBLE);
			} else {
				btnShare.setVisibility(View.GONE);
			}
		} else {
			isCen.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		}

		isCenText.setText(item.getDescription());

		if (dialog != null && !dialog.isShowing()) {

			dialog.show();
		}

	}

	/**
	 * A dialog that can be dismissed by a vertical swipe once attachGestureListener has been
	 * called on it.
	 */
	private class BadgeDialog extends Dialog {
		final GestureDetector gestureDetector;
		boolean canCancel;
		Context context;

		BadgeDialog(Context context, int theme, boolean canCancel) {
			super(context, theme);
			this.canCancel = canCancel;
			this.context = context;
			GestureDetector.SimpleOnGestureListener gestureListener = new FlingDismissListener();
			// The detector is built once per dialog and receives events only through the touch
			// listener that attachGestureListener sets.
			this.gestureDetector = new GestureDetector(gestureListener);
		}

		public void attachGestureListener() {
			findViewById(R.id.gesture).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns true only when the detector used the event, so other touches still
					// reach the view's normal handling.
					if (gestureDetector.onTouchEvent(event))
						return true;
					return false;
				}
			});
		}

		// Dismisses the dialog on a long vertical fling.
		class FlingDismissListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the vertical distance between the start and end of the fling counts, in
				// pixels. A fling from y 100 to y 400 moves 300 and dismisses; one from 100 to 300
				// moves 200 and does not. Direction and speed do not matter.
				if (Math.abs(e1.getY() - e2.getY()) > 250) {
					dismiss();
				}

				// The superclass returns false, so the fling is reported as unconsumed whether or
				// not the dialog was dismissed.
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		}
	}
}
