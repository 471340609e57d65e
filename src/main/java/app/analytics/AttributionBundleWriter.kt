/*
 * Copies Adjust attribution into a Bundle when invoked. Network, campaign, adgroup and creative
 * each go under a key with the [Adjust] prefix. A null or empty field is skipped, leaving any
 * value already stored under that key.
 */
package app.analytics

import android.os.Bundle
import com.adjust.sdk.AdjustAttribution

class AttributionBundleWriter(val adjustAttribution: AdjustAttribution) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        val network = adjustAttribution.network
        if (!network.isNullOrEmpty()) {
            bundle.putString("[Adjust]Network", network)
        }

        val campaign = adjustAttribution.campaign
        if (!campaign.isNullOrEmpty()) {
            bundle.putString("[Adjust]Campaign", campaign)
        }

        val adgroup = adjustAttribution.adgroup
        if (!adgroup.isNullOrEmpty()) {
            bundle.putString("[Adjust]Adgroup", adgroup)
        }

        val creative = adjustAttribution.creative
        if (!creative.isNullOrEmpty()) {
            bundle.putString("[Adjust]Creative", creative)
        }
    }

}
