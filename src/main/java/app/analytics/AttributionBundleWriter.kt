package app.analytics

import android.os.Bundle
import ab.g_2
import l1.AdjustAttribution

class AttributionBundleWriter(val adjustAttribution: AdjustAttribution) : (Bundle) -> Unit {
    /**
     * Writes only fields that are non-null and non-empty. Keys carry an "[Adjust]" prefix.
     */
    override fun invoke(bundle: Bundle) {
        val network = adjustAttribution.network
        if (!network.isNullOrEmpty()) {
            g_2.a(bundle, "[Adjust]Network", network)
        }

        val campaign = adjustAttribution.campaign
        if (!campaign.isNullOrEmpty()) {
            g_2.a(bundle, "[Adjust]Campaign", campaign)
        }

        val adgroup = adjustAttribution.adgroup
        if (!adgroup.isNullOrEmpty()) {
            g_2.a(bundle, "[Adjust]Adgroup", adgroup)
        }

        val creative = adjustAttribution.creative
        if (!creative.isNullOrEmpty()) {
            g_2.a(bundle, "[Adjust]Creative", creative)
        }
    }

}
