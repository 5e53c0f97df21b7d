/*
 * Wraps an AppNexus multi-ad request, keeps its GDPR consent settings in step with ConsentHolder,
 * and passes request results on to a caller-supplied listener. The constructor registers for
 * consent changes and pushes the current consent at once. Completion and failure callbacks reach
 * this class first, are logged, then forwarded. When registered as a Lifecycle observer, pause,
 * resume and destroy events are relayed to each AdView unit still held by the request, and destroy
 * also unregisters from ConsentHolder.
 */
package com.drasalor.kit.advertisement.providers;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.ANMultiAdRequest;
import com.appnexus.opensdk.Ad;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.mar.MultiAdRequestListener;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.base.InitializationException;
import com.drasalor.kit.base.ConsentHolder;

import java.lang.ref.WeakReference;

import net.ixrino.ConnectivityCallback;

public class DKMultiAdProviderAppNexus implements ConnectivityCallback, MultiAdRequestListener, LifecycleObserver {

  private ANMultiAdRequest adRequest;
  private Context context;
  private MultiAdRequestListener listener;

  /**
   * Groups the ad units into one request that follows the user's consent.
   */
  public DKMultiAdProviderAppNexus(Context context, MultiAdRequestListener listener, Ad... adUnits) {
    this.context = context;
    this.listener = listener;
    // Passing this as the request listener routes results through this class before the caller's
    // listener sees them.
    this.adRequest = new ANMultiAdRequest(context, this, adUnits);
    try {
      // A failed registration is only logged; construction continues without consent updates.
      ConsentHolder.getInstance().addConsentListener(this);
    } catch (InitializationException e) {
      DKLogger.logException(DKLogger.LogType.ERROR, "Failed to register AdProvider in DPGKit to receive consent changes", e);
    }
    // Pulls the current consent string right away; the boolean argument is not used by
    // onEnabledChanged.
    this.onEnabledChanged(true);
  }

  /**
   * Loads all ad units; the listener hears when the request completed or failed.
   */
  public boolean load() {
    return this.adRequest.load();
  }

  @Override
  public void onEnabledChanged(boolean isEnabled) {
    try {
      // get consent and update AppNexus consent
      String consent = ConsentHolder.getInstance().getConsentString();
      this.onIdChanged(consent);
    } catch (InitializationException e) {
      DKLogger.logException(DKLogger.LogType.ERROR, "Failed to update consent change in AdProvider", e);
    }
  }

  @Override
  public void onIdChanged(String newId) {
    this.setConsentString(newId);
  }

  public DKMultiAdProviderAppNexus setConsentRequired(Boolean consentRequired) {
    ANGDPRSettings.setConsentRequired(this.context, consentRequired);
    return this;
  }

  /**
   * A null or empty string leaves earlier GDPR settings untouched; otherwise consent is marked
   * required before the string is stored.
   */
  public DKMultiAdProviderAppNexus setConsentString(String consentString) {
    if (!TextUtils.isEmpty(consentString)) {
      this.setConsentRequired(true);
      ANGDPRSettings.setConsentString(this.context, consentString);
    }
    return this;
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    // Units are held weakly, so collected ones come back null and are skipped by the instanceof
    // check.
    if (this.adRequest != null && !this.adRequest.getAdUnitList().isEmpty()) {
      for (WeakReference<Ad> adWeakReference : this.adRequest.getAdUnitList()) {
        if (adWeakReference.get() instanceof AdView) {
          ((AdView) adWeakReference.get()).activityOnDestroy();
        }
      }
    }
    // Unregistering after the units are destroyed stops later consent changes from reaching this
    // provider.
    try {
      ConsentHolder.getInstance().removeConsentListener(this);
    } catch (InitializationException e) {
      DKLogger.logException(DKLogger.LogType.ERROR, "Failed to unregister AdProvider in DPGKit", e);
    }
  }

  @Override
  public void onMultiAdRequestCompleted() {
    DKLogger.log(DKLogger.LogType.DEBUG, "Multi AdRequest Completed");
    // The listener may be null, in which case the result is only logged.
    if (this.listener != null) {
      this.listener.onMultiAdRequestCompleted();
    }
  }

  @Override
  public void onMultiAdRequestFailed(ResultCode code) {
    DKLogger.log(DKLogger.LogType.DEBUG, "Multi AdRequest Failed: " + code);
    if (this.listener != null) {
      this.listener.onMultiAdRequestFailed(code);
    }
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
  public void onPause() {
    // Same weak-reference walk as onDestroy, forwarding the pause to each live AdView.
    if (this.adRequest != null && !this.adRequest.getAdUnitList().isEmpty()) {
      for (WeakReference<Ad> adWeakReference : this.adRequest.getAdUnitList()) {
        if (adWeakReference.get() instanceof AdView) {
          ((AdView) adWeakReference.get()).activityOnPause();
        }
      }
    }
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
  public void onResume() {
    if (this.adRequest != null && !this.adRequest.getAdUnitList().isEmpty()) {
      for (WeakReference<Ad> adWeakReference : this.adRequest.getAdUnitList()) {
        if (adWeakReference.get() instanceof AdView) {
          ((AdView) adWeakReference.get()).activityOnResume();
        }
      }
    }
  }

}
