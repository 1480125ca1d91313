// Stand-in for Alerter's OnHideAlertListener (the support-library Alerter is not on Maven Central).
package com.tapadoo.alerter;

public interface OnHideAlertListener {
    void onHide();
}
