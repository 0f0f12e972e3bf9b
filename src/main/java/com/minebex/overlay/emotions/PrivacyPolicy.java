package com.minebex.overlay.emotions;

/**
 * Shows the privacy statement, as plain text that scrolls.
 */
public class PrivacyPolicy extends LicenseActivity {

    @Override
    protected int textResource() {
        return R.string.privacy_text;
    }
}
