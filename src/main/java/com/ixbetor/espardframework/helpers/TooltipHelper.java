/*
 * Shows wizard-mode tooltips through the TourGuide library. Each tooltip is anchored to a view and
 * sits on a dimmed overlay that has a rounded hole around that view. Clicking the overlay fades
 * the tooltip out over 300 ms, calls cleanUp on the TourGuide and then calls the Callback, so
 * callers can chain one step after the next. The scrolling variants first switch the scroll view's
 * whole view tree off, scroll the target into view if needed, and after a 0.3 delay switch it back
 * on and show the tooltip. A separate centre tooltip is inflated into a given parent, faded in,
 * and tracked in lastToolTip.
 */
package com.ixbetor.espardframework.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbetor.espardframework.R;
import com.ixbetor.espardframework.app.IxbetorApplication;

import tourguide.Overlay;
import tourguide.ToolTip;
import tourguide.TourGuide;

/**
 * This class handles the tooltips shown in wizard mode through the app
 *
 */
public class TooltipHelper {

   /**
    * Only one center tooltip is kept; showCenterToolTip removes this one before adding another. It
    * is static, so until it is dismissed it outlives the activity that inflated it.
    */
   static View lastToolTip;

   /**
    * Passes scrollViewState 0, so the child is scrolled to only when it is not already visible.
    */
   public static void showWizardTooltip(String message, int buttonId, int scrollViewChildId, int scrollViewID, boolean tooltipOnTop, boolean skipped, Activity activity, Callback callback) {
      showWizardTooltip(message, buttonId, scrollViewChildId, scrollViewID, tooltipOnTop, skipped, activity, 0, callback);
   }

   /**
    * scrollViewState selects the scroll: 0 brings the child's top into view when it is hidden, -1
    * scrolls to the end, and any other value leaves the scroll position alone. The tooltip is
    * anchored on buttonId, not on the scroll child.
    */
   public static void showWizardTooltip(final String message,
                                        final int buttonId,
                                        int scrollViewChildId,
                                        final int scrollViewID,
                                        final boolean tooltipOnTop,
                                        boolean skipped,
                                        final Activity activity,
                                        int scrollViewState,
                                        final Callback callback) {
      // A skipped step still calls onFinish, so a chain of tooltips moves on to its next step.
      if (skipped) {
         if (callback != null) callback.onFinish();
         return;
      }
      final View scrollView = activity.findViewById(scrollViewID);
      // Without a scroll view there is nothing to scroll or anchor, so the step finishes at once
      // instead of hanging the chain.
      if (scrollView == null || scrollView.getRootView() == null) {
         if (callback != null) callback.onFinish();
         return;
      }

      // Called with false here and with true inside afterDelay, so the tree is switched off only
      // while the scroll runs.
      UtilityHelper.enableDisableViewGroup(scrollView.getRootView(), false);
      // getTop is measured from the child's own parent, so the offset matches the scroll position
      // when that parent is the scroll view's content.
      if (scrollViewState == 0 && !UtilityHelper.isViewVisible(activity.findViewById(scrollViewChildId), scrollView)) {
         if (ScrollView.class.isInstance(scrollView)) {
            ((ScrollView) scrollView).smoothScrollTo(0,
               activity.findViewById(scrollViewChildId).getTop());
         }
         // NestedScrollView does not extend ScrollView, so at most one of these two branches runs.
         // Any other view type is not scrolled.
         if (NestedScrollView.class.isInstance(scrollView)) {
            ((NestedScrollView) scrollView).smoothScrollTo(0,
               activity.findViewById(scrollViewChildId).getTop());
         }
      }

      // A y larger than the content is clamped by smoothScrollTo to the last scroll position, so
      // this scrolls to the bottom.
      if (scrollViewState == -1) {
         if (ScrollView.class.isInstance(scrollView)) {
            ((ScrollView) scrollView).smoothScrollTo(0, 99999);
         }
         if (NestedScrollView.class.isInstance(scrollView)) {
            ((NestedScrollView) scrollView).smoothScrollTo(0, 99999);
         }
      }
      // The wait lets the smooth scroll settle before TourGuide reads the anchor's position.
      UtilityHelper.delay(0.3, new UtilityHelper.DelayCallback() {
         @Override
         public void afterDelay() {
            UtilityHelper.enableDisableViewGroup(scrollView.getRootView(), true);
            // White tooltip with dark text, shown above the anchor when tooltipOnTop is set and
            // below it otherwise.
            ToolTip toolTip = new ToolTip()
               .setDescription(message)
               .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
               .setTextColor(Color.parseColor("#434345"))
               .setShadow(false)
               .setHavingAnchor(true)
               .setGravity(tooltipOnTop ? Gravity.TOP : Gravity.BOTTOM);

            final TourGuide mTourGuideHandler = TourGuide.init(activity)
               .with(TourGuide.Technique.CLICK)
               .setPointer(null)
               .setToolTip(toolTip);

            // Clicks are disabled, including clicks through the hole, so only this overlay
            // listener reacts to a tap.
            Overlay overlay = new Overlay()
               .setBackgroundColor(Color.parseColor("#EC434345"))
               .disableClick(true)
               .setHolePadding(5)
               .disableClickThroughHole(true)
               .setRoundedCornerRadius(6)
               .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // Fades the tooltip out over 300 ms. Once the fade ends, the tooltip is
                     // hidden, TourGuide is cleaned up and the callback runs.
                     mTourGuideHandler.mToolTipViewGroup.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                           super.onAnimationEnd(animation);
                           mTourGuideHandler.getToolTip().setVisibility(View.GONE);
                           mTourGuideHandler.cleanUp();
                           if (callback != null) callback.onFinish();
                        }
                     });
                  }
               })
               .setStyle(Overlay.Style.ROUNDED_RECTANGLE);
            mTourGuideHandler.setOverlay(overlay);

            mTourGuideHandler.playOn(activity.findViewById(buttonId));
         }
      });
   }


   /**
    * Unlike showWizardTooltip, the anchor is passed in as a View. The scroll target depends on
    * tooltipOnTop: a tooltip on top scrolls to the child's bottom edge, one below scrolls to its
    * top edge.
    */
   public static void scrollAndShowToolTip(String msg, View v, int scrollViewChildId, int scrollViewID, boolean tooltipOnTop, Activity activity, Callback callback) {
      final View scrollView = activity.findViewById(scrollViewID);
      if (scrollView == null || scrollView.getRootView() == null) {
         if (callback != null) callback.onFinish();
         return;
      }

      UtilityHelper.enableDisableViewGroup(scrollView.getRootView(), false);
      if (!UtilityHelper.isViewVisible(activity.findViewById(scrollViewChildId), scrollView)) {
         if (ScrollView.class.isInstance(scrollView)) {
            if (tooltipOnTop)
               ((ScrollView) scrollView).smoothScrollTo(0, activity.findViewById(scrollViewChildId).getBottom());
            else
               ((ScrollView) scrollView).smoothScrollTo(0, activity.findViewById(scrollViewChildId).getTop());
         }

         if (NestedScrollView.class.isInstance(scrollView)) {
            if (tooltipOnTop)
               ((NestedScrollView) scrollView).smoothScrollTo(0, activity.findViewById(scrollViewChildId).getBottom());
            else
               ((NestedScrollView) scrollView).smoothScrollTo(0, activity.findViewById(scrollViewChildId).getTop());
         }

      }

      UtilityHelper.delay(0.3, new UtilityHelper.DelayCallback() {
         @Override
         public void afterDelay() {
            UtilityHelper.enableDisableViewGroup(scrollView.getRootView(), true);
            // The TourGuide returned here is dropped, so the only way to learn when this step ends
            // is the callback.
            showToolTip(msg, v, tooltipOnTop, activity, callback);
         }
      });
   }

   public static TourGuide showToolTip(String msg, View v, boolean tooltipOnTop, Activity activity) {
      return showToolTip(msg, v, tooltipOnTop, activity, null);
   }

   public static TourGuide showToolTip(String msg, View v, boolean tooltipOnTop, final Activity activity, final Callback callback) {
      return showToolTip(msg, v, tooltipOnTop, activity, callback, false);
   }

   /**
    * Returns the TourGuide so a caller can clean it up itself. clickTroughHoleToSkip decides
    * whether a click inside the hole also counts as a dismissing click.
    */
   public static TourGuide showToolTip(String msg, View v, boolean tooltipOnTop, final Activity activity, final Callback callback, boolean clickTroughHoleToSkip) {
      ToolTip toolTip = new ToolTip()
         .setDescription(msg)
         .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
         .setTextColor(Color.parseColor("#434345"))
         .setShadow(false)
         .setHavingAnchor(true)
         .setGravity(tooltipOnTop ? Gravity.TOP : Gravity.BOTTOM);

      final TourGuide mTourGuideHandler = TourGuide.init(activity)
         .with(TourGuide.Technique.CLICK)
         .setPointer(null)
         .setToolTip(toolTip);

      Overlay overlay = new Overlay()
         .setBackgroundColor(Color.parseColor(IxbetorApplication.PACKAGE_NAME.equals("com.ixbetor.customer") ? "#EC434345" : "#9E434345"))
         .disableClick(true)
         .setHolePadding(5)
         .disableClickThroughHole(true)
         .setRoundedCornerRadius(6)
         .setRunOnClickOnClickInHole(clickTroughHoleToSkip)
         .setOnClickListener(new View.OnClickListener() {

            // This flag is kept per listener and is never reset, so only the first click starts
            // the fade. cleanUp and onFinish therefore run once.
            boolean animationInProgress = false;

            @Override
            public void onClick(View v) {
               if (!animationInProgress) {
                  animationInProgress = true;
                  mTourGuideHandler.mToolTipViewGroup.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                     @Override
                     public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mTourGuideHandler.getToolTip().setVisibility(View.GONE);
                        mTourGuideHandler.cleanUp();
                        if (callback != null) callback.onFinish();
                     }
                  });
               }
            }
         })
         .setStyle(Overlay.Style.ROUNDED_RECTANGLE);
      mTourGuideHandler.setOverlay(overlay);

      mTourGuideHandler.playOn(v);
      return mTourGuideHandler;
   }


   public static View.OnClickListener showCenterToolTip(final String message, View parent, Activity activity) {
      return showCenterToolTip(message, parent, activity, null);
   }


   /**
    * parent must be a ViewGroup, because of the cast. Any earlier centre tooltip is removed first.
    */
   public static View.OnClickListener showCenterToolTip(final String message, View parent, Activity activity, final Callback callback) {
      if (lastToolTip != null) {
         // If the old tooltip is already detached, getParent gives null. The resulting exception
         // is swallowed and the reference is still cleared.
         try {
            ((ViewGroup) lastToolTip.getParent()).removeView(lastToolTip);
         } catch (Exception e) {
         }
         lastToolTip = null;
      }

      // With attachToRoot true, inflate returns parent itself rather than the layout's root, so
      // the text lookup below searches parent's whole subtree.
      View newTooltip = LayoutInflater.from(activity).inflate(R.layout.center_tooltip, (ViewGroup) parent, true);

      TextView textView = newTooltip.findViewById(R.id.text);
      textView.setText(message);

      // Searches the whole window from the root view, so the first tooltip_container in the window
      // is the one that gets faded and removed.
      final View wholeTooltip = newTooltip.getRootView().findViewById(R.id.tooltip_container);
      lastToolTip = wholeTooltip;
      // A clickable view consumes touches, so taps on the tooltip do not reach the views beneath
      // it.
      wholeTooltip.setClickable(true);
      wholeTooltip.setAlpha(0);
      wholeTooltip.animate().alpha(1).setDuration(200);

      // Returned so a caller can dismiss the tooltip from its own views. The dismissal fades out
      // over 200 ms, removes the view, clears lastToolTip when it still points here and then calls
      // the callback.
      View.OnClickListener hideClousure = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            wholeTooltip.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  try {
                     ((ViewGroup) wholeTooltip.getParent()).removeView(wholeTooltip);
                  } catch (Exception e) {
                  }
                  // The removed tooltip is let go, and with it its activity.
                  if (lastToolTip == wholeTooltip) lastToolTip = null;
                  if (callback != null) callback.onFinish();
               }
            });
         }
      };

      wholeTooltip.setOnClickListener(hideClousure);

      return hideClousure;
   }

   /**
    * onFinish runs after a tooltip is dismissed, or straight away when a wizard step is skipped or
    * has no scroll view.
    */
   public interface Callback {
      void onFinish();
   }
}
