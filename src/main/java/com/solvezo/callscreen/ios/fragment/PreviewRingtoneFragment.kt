/*
 * Previews a ringtone over a background image or a looping muted video, and lets the user make
 * that audio the default phone ringtone. onViewCreated reads the navigation arguments, starts an
 * ExoPlayer that loops the audio at link, and chooses the background view by whether path contains
 * ".mp4". The apply button needs the system write-settings permission. An offline item's content
 * URI is set directly, while an online link is first downloaded by DownloadGif, may be shown
 * behind an interstitial ad, and is then written by setRingtone. The player follows the fragment
 * lifecycle, and isStop makes the video restart after the fragment was stopped.
 */
package com.solvezo.callscreen.ios.fragment

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.asysn.DownloadGif
import com.solvezo.callscreen.ios.custom.BoldText
import com.solvezo.callscreen.ios.custom.FullScreenVideoView
import com.solvezo.callscreen.ios.dialog.LoadingDialog
import com.solvezo.callscreen.ios.item.MediaAudio
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.OtherUntil
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.File

class PreviewRingtoneFragment : BaseFragment(R.layout.fragment_preview_ringtone){
    /**
     * Filled by loadInter only when an ad loads, and set back to null once it shows or fails to
     * show, so each loaded ad is shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Built in onViewCreated; download dereferences it with !!, so download must only run after
     * onViewCreated.
     */
    private var pathRingtone: String? = null
    /**
     * toString turns a missing "path" argument into the text "null" rather than failing.
     */
    var path: String = ""
    var link: String = ""
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null
    /**
     * Never assigned here; the video's own MediaPlayer is only handled inside initView's prepared
     * listener.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set only for offline previews; its contentUri is both the playback source and the URI
     * written as the ringtone.
     */
    var mediaAudio: MediaAudio? = null
    var loadingDialog: LoadingDialog? = null
    var isOnline: Boolean = false
    /**
     * Set in onStop and cleared in onResume, so the video is rebuilt only after a real stop, not
     * after a pause.
     */
    var isStop: Boolean = false

    /**
     * Created in onViewCreated, released and nulled in onDestroyView.
     */
    private var exoPlayer: ExoPlayer? = null

    /**
     * With preferExtensionRenderer true, extension decoders are tried before the platform ones;
     * with false they are still enabled but come after. Decoder fallback lets the player try
     * another decoder when the first one fails to initialise.
     */
    private fun buildRenderersFactory(
        context: Context,
        preferExtensionRenderer: Boolean,
    ): RenderersFactory {
        val extensionRendererMode: @DefaultRenderersFactory.ExtensionRendererMode Int =
            if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        return DefaultRenderersFactory(context.applicationContext)
            .setExtensionRendererMode(extensionRendererMode)
            .setEnableDecoderFallback(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(it) }

        // With no arguments bundle the !! throws; a bundle without the key gives false.
        isOnline = arguments?.getBoolean("online")!!
        path = arguments?.getString("path").toString()
        if (isOnline) {
            link = arguments?.getString("link").toString()
        } else {
            mediaAudio = arguments?.getParcelable("item")
            link = mediaAudio?.contentUri.toString()
        }
        loadingDialog = LoadingDialog(activity)

        // If getStore returns "/x", the ringtone folder becomes "/x/.music/".
        pathRingtone = OtherUntil.getStore(activity) + "/.music/"

        // Any failure while building or starting the player is swallowed and can leave exoPlayer
        // null; later calls use ?. so they then do nothing.
        activity?.let { context ->
            try {
                val renderersFactory: RenderersFactory = buildRenderersFactory(context, true)
                val trackSelector = DefaultTrackSelector(context)
                val player = ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build()
                player.trackSelectionParameters =
                    DefaultTrackSelector.Parameters.Builder(context).build()
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)

                        //Once the song is played, it loops it at 0 position
                        if (playbackState == Player.STATE_ENDED) {
                            // Reads the field rather than the local player; this works because the
                            // state can only reach ENDED after the field is assigned below.
                            exoPlayer?.seekTo(0)
                            exoPlayer?.playWhenReady = true
                            exoPlayer?.play()
                        }
                    }
                })
                // Kept off until the media item is set and prepared, then switched on so playback
                // starts as soon as buffering allows.
                player.playWhenReady = false
                exoPlayer = player
                // link holds whichever source was chosen above: the online URL or the offline
                // content URI as text.
                val mediaItem = MediaItem.fromUri(link)
                exoPlayer?.setMediaItem(mediaItem)
                exoPlayer?.prepare()
                exoPlayer?.playWhenReady = true
                exoPlayer?.play()
            } catch (e: Exception) {
            }
        }
        // Only the suffix test decides the view: "a/b.mp4" shows the video view, while "a/b.jpg"
        // hides it and loads the image with Glide. Exceptions are ignored so the button setup
        // below still runs.
        try {
            if (path.contains(".mp4")) {
                requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg).visibility = View.GONE
                requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).visibility = View.VISIBLE
                initView()
            } else {
                requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg).visibility = View.VISIBLE
                requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).visibility = View.GONE
                Glide.with(this)
                    .load(path)
                    .into(requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg))
            }
        } catch (_: Exception) {
        }
        requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBackRingtoneStorage).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(com.solvezo.callscreen.R.id.tvBackRingtoneStorage).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<BoldText>(com.solvezo.callscreen.R.id.tv_apply).setPreventDoubleClick {
            logEvent("apply_ringtone_click")
            // setActualDefaultRingtoneUri writes system settings, which needs this permission.
            val canWrite = Settings.System.canWrite(context)
            if (canWrite) {
                if (isOnline) {
                    download()
                } else {
                    try {
                        // The offline path needs no download because the item already has a
                        // content URI.
                        RingtoneManager.setActualDefaultRingtoneUri(
                            context, RingtoneManager.TYPE_RINGTONE, mediaAudio?.contentUri
                        )
                        // Returns to congratulationsFragment and keeps it on the stack, because
                        // inclusive is false.
                        findNavController().popBackStack(R.id.congratulationsFragment, false)
                        Toast.makeText(
                            context,
                            "Set as Ringtone Successfully.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Opens the system screen for granting the permission. The tap does nothing else,
                // so the user must press apply again after granting it.
                val intent =
                    Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                intent.data = Uri.parse("package:" + activity?.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

        }
        // If context was null earlier, the manager stays null and no ad is requested.
        if (googleMobileAdsConsentManager?.canRequestAds == true) {
            loadInter()
        }
    }

    private fun initView() {
        // The video is muted and looped, so all audio comes from exoPlayer.
        requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true
            mediaPlayer.setVolume(0f, 0f)
        }
        requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).setVideoURI(Uri.parse(path))
        requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).start()
    }

    private fun loadInter() {
        // Skips loading when an ad is already held. The load is asynchronous, and its callback
        // fills mInterstitialAd.
        if (mInterstitialAd == null) {
            val adRequest: AdRequest =
                AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(
                    it,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }
                    })
            }
        }
    }

    private fun download() {
        val file = File(pathRingtone!!)
        if (!file.exists()) {
            file.mkdirs()
        }
        try {
            loadingDialog!!.show()
        } catch (_: Exception) {
        }
        val downloadGif: DownloadGif = DownloadGif()
        // The timestamp keeps names apart between downloads, for example "Ringtone_12345".
        val filename = "Ringtone_" + System.currentTimeMillis()
        downloadGif.downloadRingtone(activity, link, pathRingtone, filename, object : DownloadGif.DownloadResult {
            // Progress may arrive off the main thread, hence runOnUiThread; updates are skipped
            // once the fragment is detached.
            override fun progress(text: String) {
                if (activity != null) {
                    requireActivity().runOnUiThread {
                        if (loadingDialog != null) loadingDialog!!.setText(text)
                    }
                }
            }

            // Only the dialog handling is posted to the UI thread; the rest of this callback runs
            // on whichever thread delivers it.
            override fun result(filePath: String?) {
                if (activity != null) {
                    requireActivity().runOnUiThread {
                        try {
                            loadingDialog!!.cancel()
                            if (loadingDialog != null) loadingDialog!!.setText(getString(R.string.loading))
                        } catch (_: Exception) {
                        }
                    }
                }
                // A failed download sets nothing.
                if (filePath == null) {
                    context?.let { Toast.makeText(it, "Try again", Toast.LENGTH_SHORT).show() }
                    return
                }
                // When an ad is held, the ringtone is set only from the ad callbacks, either when
                // the ad shows or when it fails to show. Without an ad it is set at once.
                if (mInterstitialAd != null) {
                    activity?.let { mInterstitialAd?.show(it) }
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            Constants.clickAds = true
                        }

                        // Only resets the flag, since the ringtone was already set when the ad
                        // appeared.
                        override fun onAdDismissedFullScreenContent() {
                            Constants.showAdsInter = false
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Clearing the ad means a later download will not try to show it
                            // again.
                            mInterstitialAd = null
                            if (context != null) {
                                setRingtone(requireContext(), filePath)
                            }
                        }

                        override fun onAdImpression() {

                        }

                        override fun onAdShowedFullScreenContent() {
                            Constants.showAdsInter = true
                            mInterstitialAd = null
                            if (context != null) {
                                setRingtone(requireContext(), filePath)
                            }
                        }
                    }
                } else {
                    // If the fragment is detached, nothing is set.
                    context?.let { setRingtone(it, filePath) }

                }
            }
        })
    }


    /**
     * Turns the downloaded file into a content URI and makes it the default ringtone, then
     * navigates back on the UI thread.
     */
    fun setRingtone(context: Context, filePath: String) {
        val file = File(filePath)
        // getUriForFile needs an authority that matches a declared provider whose paths cover the
        // file, or it throws. If activity is null, uri stays null.
        val uri = activity?.let {
            FileProvider.getUriForFile(
                it,
                "com.solvezo.callscreen.ios.provider",
                file
            )
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_RINGTONE, uri
            )
            // Posted to the UI thread because this may run from the download callback's thread.
            activity?.runOnUiThread {
                findNavController().popBackStack(R.id.congratulationsFragment, false)
                Toast.makeText(
                    context,
                    "Set as Ringtone Successfully.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Same navigation as the two back buttons.
     */
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    /**
     * Only the audio is paused here; the video view is left alone.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        // After a stop, initView rebuilds the video from the start, while the audio resumes from
        // exoPlayer's last position.
        if (isStop) {
            isStop = false
            if (path.contains(".mp4")) initView()
        }
        exoPlayer?.play()
    }
    override fun onStop() {
        super.onStop()
        isStop = true
    }
    override fun onDestroyView() {
        // Released before super, and nulled so any later ?. calls do nothing.
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroyView()
    }

}
