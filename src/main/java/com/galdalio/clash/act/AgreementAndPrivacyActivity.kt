/*
 * Shows one of two server pages in the shared web page activity, choosing both the page and its
 * title from a single intent extra.
 */
package com.galdalio.clash.act

import com.galdalio.clash.R
import com.galdalio.clash.conf.BZYConstants

/** The user agreement or, with extra "agreement" = "privacy_agreement", the privacy policy. */
class AgreementAndPrivacyActivity : WebPageActivity() {
    private fun isPrivacy() =
        intent.getStringExtra(BZYConstants.EXTRA_KEY_AGREEMENT) == BZYConstants.EXTRA_PRIVACY_AGREEMENT

    /**
     * Any other extra value, or no extra at all, opens the user agreement; the constant that marks
     * the privacy choice also names the privacy page.
     */
    override fun pageUrl() =
        serverPage(if (isPrivacy()) BZYConstants.EXTRA_PRIVACY_AGREEMENT else BZYConstants.EXTRA_USER_AGREEMENT)

    override fun pageTitle(): String = getString(if (isPrivacy()) R.string.PrivacyPolicy else R.string.ServiceTerms)
}
