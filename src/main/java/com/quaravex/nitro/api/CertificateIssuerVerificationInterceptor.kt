/*
 * Enforces per-host issuer pinning on completed OkHttp calls. The Builder turns wildcard patterns
 * into host/issuer pairs. After each response, the first pair matching the request host must
 * appear as the "O=" organization in the issuer of every X.509 peer certificate. Hosts with no
 * matching pair, and responses without a handshake, pass unchecked. A failed check closes the
 * response and throws an IOException.
 */
package com.quaravex.nitro.api

import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import java.security.cert.X509Certificate
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class CertificateIssuerVerificationInterceptor private constructor(
        private val hostIssuerLookup: Set<HostIssuerPair>
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        chain as RealInterceptorChain
        val response = chain.proceed(chain.request())
        try {
            validateCertificateIssuer(chain.request(), response)
        } catch (e: IOException) {
            // Releases the rejected response before rethrowing; SSLPeerUnverifiedException is an
            // IOException, so it lands here.
            response.close()
            throw e
        }
        return response
    }

    /**
     * The set keeps the order in which pairs were added to the Builder, so when several patterns
     * cover a host only the earliest added one decides.
     */
    private fun findMatchingCertificateIssuer(hostname: String): HostIssuerPair? {
        hostIssuerLookup.forEach {
            if (it.matches(hostname)) {
                return it
            }
        }
        return null
    }

    @Throws(SSLPeerUnverifiedException::class)
    private fun validateCertificateIssuer(request: Request, response: Response) {
        val hostname = request.url.host
        val match = findMatchingCertificateIssuer(hostname) ?: return
        // Intermediate and root certificates must carry the organization too; non-X.509 entries
        // are skipped.
        response.handshake?.peerCertificates?.forEach {
            if (it is X509Certificate) {
                val issuerX500Principal = it.issuerX500Principal
                if (!match.isIssuerTrusted(issuerX500Principal.name)) {
                    throw SSLPeerUnverifiedException(String.format("SSL Peer certificate for host=%s is not trusted.", hostname))
                }
            }
        }
    }

    internal data class HostIssuerPair(val pattern: String, val trustedIssuer: String) {

        fun matches(hostname: String): Boolean {
            return when {
                // "**." matches the domain itself and any level of subdomains
                pattern.startsWith("**.") -> {
                    // Example: "**.example.com" gives suffixLength 11. "a.b.example.com" has
                    // lengthDiff 4 and '.' at index 3, so it matches, as does "example.com" itself
                    // with lengthDiff 0.
                    val suffixLength = pattern.length - 3
                    val lengthDiff = hostname.length - suffixLength

                    hostname.regionMatches(hostname.length - suffixLength, pattern, 3, suffixLength, ignoreCase = false)
                            && (lengthDiff == 0 || hostname[lengthDiff - 1] == '.')
                }

                // "*." matches exactly one level of subdomain
                pattern.startsWith("*.") -> {
                    // The suffix keeps its dot: "*.example.com" gives suffixLength 12.
                    // "a.example.com" has no dot before index 1 and matches; "a.b.example.com" has
                    // a dot at index 1 and fails.
                    val suffixLength = pattern.length - 1
                    val lengthDiff = hostname.length - suffixLength

                    hostname.regionMatches(hostname.length - suffixLength, pattern, 1, suffixLength, ignoreCase = false)
                            && hostname.lastIndexOf('.', lengthDiff - 1) == -1
                }

                // Plain hostname without wildcard
                else -> hostname == pattern
            }
        }

        fun isIssuerTrusted(issuerInfo: String): Boolean {
            // issuerInfo = "CN=DigiCert SHA2 Secure Server CA,O=DigiCert Inc,C=US"
            return issuerInfo.contains("O=$trustedIssuer")
        }
    }

    class Builder {

        private val pairs = mutableListOf<HostIssuerPair>()

        fun add(pattern: String, trustedIssuer: String) = apply {
            pairs.add(newPair(pattern, trustedIssuer))
        }

        fun build(): CertificateIssuerVerificationInterceptor {
            // toSet copies the list, so later adds don't reach this interceptor, and identical
            // pattern/issuer pairs collapse into one.
            return CertificateIssuerVerificationInterceptor(pairs.toSet())
        }
    }

    companion object {

        internal fun newPair(pattern: String, trustedIssuer: String): CertificateIssuerVerificationInterceptor.HostIssuerPair {
            var prepareHostname = pattern
            var prefix = ""

            // Accepts "*." or "**." only as a prefix with no further '*', or a pattern with no '*'
            // at all. Patterns such as "a*.com" or "*.*.com" throw IllegalArgumentException as
            // soon as add is called.
            if (prepareHostname.startsWith("*.") && prepareHostname.indexOf("*", 1) == -1) {
                prefix = "*."
                prepareHostname = prepareHostname.substring(2)

            } else if (prepareHostname.startsWith("**.") && prepareHostname.indexOf("*", 2) == -1) {
                prefix = "**."
                prepareHostname = prepareHostname.substring(3)
            } else if (prepareHostname.indexOf("*", 0) == -1) { // plain hostname without wildcard
                // No need to do anything
            } else {
                throw IllegalArgumentException("Unexpected pattern: $prepareHostname")
            }
            prepareHostname = prefix + prepareHostname as String
            return HostIssuerPair(prepareHostname, trustedIssuer)
        }
    }
}
