/*
 * Keeps the stored splash ad campaigns and their asset files in step with the server. scheduleWork
 * enqueues a one-time request that waits for a connected network. doWork fetches the campaigns and
 * skips those already ended. For each remaining campaign it reuses an asset file whose md5 matches
 * or downloads it again, and records the outcome in isDownloaded. Directories of campaigns not
 * kept are then deleted, and the kept list replaces AdsCommons.sAdSplashCampaigns before AdsUtils
 * saves it. Exceptions go to the application when it implements LeFenbelixApplicationInterface,
 * and the work reports success regardless.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AdsCommons
import fr.fentefen.lefigarov3.communication.AdRestClient
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface
import fr.fentefen.lefigarov3.utils.AdsUtils
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import okhttp3.Request

import java.io.File
import java.security.MessageDigest

/**
 * Downloads the splash screen ad campaigns and their files into the "ads" directory, one
 * sub-directory per campaign id, where AdSplashscreenActivity reads them.
 */
class AdSplashWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {

        fun scheduleWork() {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val workRequest = OneTimeWorkRequest.Builder(AdSplashWorker::class.java)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance().enqueue(workRequest)
        }
    }

    private fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5").digest(file.readBytes())
        // %02x pads each byte to two lowercase hex digits and prints a negative byte as unsigned,
        // so -1 becomes "ff"; the 16-byte digest gives 32 characters.
        return digest.joinToString("") { String.format("%02x", it) }
    }

    /**
     * True when the file is stored and, if an md5 is given, matches it.
     */
    private fun isValidFile(file: File, md5: String?): Boolean {
        // A null or empty md5 accepts any existing file, and the comparison ignores case.
        return file.exists() && (md5.isNullOrEmpty() || md5.equals(md5(file), ignoreCase = true))
    }

    private fun download(url: String, file: File): Boolean {
        UtilsBase.setupClient(true, null).newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                return false
            }
            file.outputStream().use { body.byteStream().copyTo(it) }
            return true
        }
    }

    override fun doWork(): Result {
        try {
            // If the client, the call or the body is null, the work ends here and leaves the
            // stored campaigns and files as they were.
            val campaigns = AdRestClient.REST_AD_TEST_CAMPAIGN?.getAdSplashCampaigns()?.execute()?.body()
                ?: return Result.success()
            val adsDirectory = applicationContext.getDir("ads", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val keptCampaigns = ArrayList<AdSplashCampaign>()
            for (campaign in campaigns) {
                // Ended campaigns are dropped together with their files.
                if (campaign.endDate <= now) {
                    continue
                }
                val campaignDirectory = File(adsDirectory, campaign.id.toString())
                campaignDirectory.mkdirs()
                campaign.assets?.forEach { asset ->
                    val file = File(campaignDirectory, asset.resourceName)
                    // A stored valid file is not fetched again. A download that fails or
                    // mismatches the md5 leaves isDownloaded false. An exception thrown here skips
                    // the cleanup and the saving for every campaign.
                    asset.isDownloaded = isValidFile(file, asset.md5) ||
                            (download(asset.url, file) && isValidFile(file, asset.md5))
                }
                keptCampaigns.add(campaign)
            }
            // Since only live campaigns were kept, this removes the files of ended campaigns and
            // of campaigns the server no longer lists.
            adsDirectory.listFiles()?.forEach { directory ->
                if (keptCampaigns.none { it.id.toString() == directory.name }) {
                    UtilsLowerBase.removeDirectory(directory)
                }
            }
            AdsCommons.sAdSplashCampaigns = keptCampaigns
            AdsUtils.saveAdCampaigns(applicationContext)
        } catch (e: Exception) {
            if (applicationContext is LeFenbelixApplicationInterface) {
                (applicationContext as LeFenbelixApplicationInterface).handleException(e)
            }
        }
        return Result.success()
    }
}
