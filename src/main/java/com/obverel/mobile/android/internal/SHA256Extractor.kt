/*
 * Derives a public-key pin for the certificate bundled as raw resource R.raw.ope. It parses the
 * resource as an X.509 certificate, hashes the encoded public key with SHA-256 and Base64-encodes
 * the digest.
 */
package com.obverel.mobile.android.internal

import android.content.Context
import android.util.Base64
import com.obverel.mobile.android.R
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class SHA256Extractor(private val context: Context) {

    // Builds an OkHttp-style pin ("sha256/<base64>") from the public key of the bundled certificate
    fun extract(): String {

        var inputStream: InputStream? = null

        try {

            inputStream = context.resources.openRawResource(R.raw.ope)

            val cf: CertificateFactory = CertificateFactory.getInstance("X509")

            val c: X509Certificate = cf.generateCertificate(inputStream) as X509Certificate

            val binaryHash: ByteArray = c.publicKey.encoded

            val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
            val hash: ByteArray = digest.digest(binaryHash)

            val base64: String = Base64.encodeToString(hash, Base64.DEFAULT)

            // Base64.DEFAULT adds line breaks, which are removed so the pin is a single token.
            return "sha256/" + base64.replace("\n", "")

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // Reached only after an exception, so the caller gets the bare prefix with no hash.
        return "sha256/"
    }
}
