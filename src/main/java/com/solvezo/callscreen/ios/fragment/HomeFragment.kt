/*
 * Shows a grid of call-screen themes built from theme files already saved in local storage plus a
 * list fetched over the network. Tapping a theme checks storage or media permission, downloads it
 * if needed, and opens a preview screen, usually after an interstitial ad. A tap flows onApply →
 * permission check or requestPermissionLauncher → download → showAds → gotoPreview, and pathTheme
 * carries the chosen file path between those steps. The shared list arr is rebuilt by initData and
 * topped up by getList, while listNetwork caches the fetched themes so later rebuilds skip the
 * request. Interstitial ads live in static slots on AdConstants and are reloaded once shown or
 * failed.
 */
package com.solvezo.callscreen.ios.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvezo.callscreen.ios.APIClient
import com.solvezo.callscreen.ios.APIInterface
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.SettingActivity
import com.solvezo.callscreen.ios.adapter.AdapterThemes
import com.solvezo.callscreen.ios.adapter.AdapterThemes.ThemeResult
import com.solvezo.callscreen.ios.asysn.DownloadGif
import com.solvezo.callscreen.ios.dialog.LoadingDialog
import com.solvezo.callscreen.ios.item.ItemTheme
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.AdsBannerUtils
import com.solvezo.callscreen.ios.until.FilePathHelper
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.ImageViewModel
import com.solvezo.callscreen.ios.until.OtherUntil
import com.solvezo.callscreen.ios.setViewBannerAdmob
import com.eco.wallpaper.util.network.ConnectionLiveData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ThemeResult so the adapter can report a tapped theme back through onApply.
 */
class HomeFragment : BaseFragment(R.layout.fragment_home), ThemeResult {
    /**
     * The theme last tapped, kept so the permission result callback can resume its download after
     * the user grants access.
     */
    var itemTheme: ItemTheme? = null
    var connectionLiveData: ConnectionLiveData? = null
    var position = 0
    var adapterThemes: AdapterThemes? = null
    /**
     * Backing list handed to AdapterThemes by reference, so every change here must be followed by
     * notifyDataSetChanged to reach the grid.
     */
    private val arr = ArrayList<ItemTheme>()
    private var rlMain: View? = null
    var apiInterface: APIInterface? = null
    private var isShow = false
    var isLoad = false
    var isShowVideo = false

    var loadingDialog: LoadingDialog? = null

    /**
     * Themes from the last successful fetch; while it stays empty, every initData call requests
     * the list again.
     */
    private var listNetwork = ArrayList<ItemTheme>()
    /**
     * Removes from the incoming list each theme whose name matches one already in arr, then
     * appends the rest. For example, with local "ocean" in arr and a fetched list [ocean, neon],
     * index 0 is removed and arr ends as local ocean plus network neon. The list passed in is
     * listNetwork itself, so removed entries stay removed for later calls.
     */
    private fun getList(arrayList: ArrayList<ItemTheme>?) {
        if (arrayList == null) return
        // Walks indices from the end so removeAt(i) never shifts an index still to be visited; the
        // inner break stops after the first name match.
        for (i in arrayList.indices.reversed()) {
            for (themeDefault in arr) {
                if (themeDefault == null) continue
                if (themeDefault.name == arrayList[i]!!.name) {
                    arrayList.removeAt(i)
                    break
                }
            }
        }
        arr.addAll(arrayList)
        if (adapterThemes != null) adapterThemes!!.notifyDataSetChanged()
    }

    /**
     * Hands pathTheme to the preview screen as "path". The destination check makes a second call,
     * such as the delayed one in showAds, a no-op once home has already been left.
     */
    private fun gotoPreview() {

        val bundle = Bundle()
        bundle.putString("path", pathTheme)
        if (navController.currentDestination?.id == R.id.homeFragment) {
            navController.navigate(R.id.action_homeFragment_to_previewFragment, bundle)
        }
    }

    /**
     * Hidden ".theme" folder under OtherUntil.getStore where downloads are written and which
     * initData scans; it must be set by init before initData or download runs.
     */
    private var path: String? = null
    private var pathPhoto: String? = null
    /**
     * Creates the adapter over arr and lays the list out as a three-column vertical grid.
     */
    private fun init() {
        path = (OtherUntil.getStore(activity) + "/.theme/")
        pathPhoto = OtherUntil.getStore(activity) + "/.photo/"
        adapterThemes = AdapterThemes(arr, this@HomeFragment)
        requireView().findViewById<RecyclerView>(R.id.rvAllTheme).adapter = adapterThemes
        val gridLayoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        // View type 0 takes one of the three columns, giving three thumbnails per row; any other
        // type spans two columns. The null check keeps the lookup from failing before the adapter
        // exists.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapterThemes!= null&&adapterThemes!!.getItemViewType(position) == 0) 1 else 2
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvAllTheme).layoutManager = gridLayoutManager
        // Keeps up to ten off-screen rows bound so scrolling back doesn't rebind thumbnails.
        requireView().findViewById<RecyclerView>(R.id.rvAllTheme).setItemViewCacheSize(10)

    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.im_setting).setOnClickListener { view: View? ->
            logEvent("Click_Setting_New")
            val intent = Intent(activity, SettingActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.im_photo).setOnClickListener { view: View? ->
            logEvent("Click_Photo_New")
            // Android 13 and later need the media permissions, older versions need storage. If any
            // permission is missing, the request is launched and the click ends, and the launcher
            // callback navigates once access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!requiredPermissionsTIRAMISU.all { isPermissionGranted(it) }) {
                    requestPermissionLauncherImage.launch(requiredPermissionsTIRAMISU)
                    return@setOnClickListener
                }
                if (navController.currentDestination?.id == R.id.homeFragment) {
                    navController.navigate(R.id.action_homeFragment_to_gallaryFragment)

                }
            } else {
                if (!requiredPermissions.all { isPermissionGranted(it) }) {
                    requestPermissionLauncherImage.launch(requiredPermissions)
                    return@setOnClickListener
                }
                if (navController.currentDestination?.id == R.id.homeFragment) {
                    navController.navigate(R.id.action_homeFragment_to_gallaryFragment)

                }
            }

        }
        // Tied to the fragment's lifecycle, so while home is shown, back closes the activity
        // instead of popping the navigation stack.
        activity?.onBackPressedDispatcher?.addCallback(this, true) {
            logEvent("Home_Back_New")
            activity?.finish()
        }
    }

    override fun onFragmentBackPressed() {
        activity?.finish()
    }

    /**
     * The result map is ignored. Each permission is checked again through isPermissionGranted, so
     * download resumes only when every required permission is granted now, and only if a tapped
     * theme is still stored.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { isGranted: MutableMap<String, Boolean>? ->
        // Handle Permission granted/rejected
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionGranted = requiredPermissionsTIRAMISU.all {
                isPermissionGranted(it)
            }
            if (permissionGranted) {
                itemTheme?.let { download(it) } ?: return@registerForActivityResult
            } else {
                // Permission is denied
                logEvent("Not_Permission")
            }
        } else {
            val permissionGranted = requiredPermissions.all {
                isPermissionGranted(it)
            }
            if (permissionGranted) {
                itemTheme?.let { download(it) } ?: return@registerForActivityResult
            } else {
                // Permission is denied
                logEvent("Not_Permission")
            }
        }

    }
    /**
     * Same pattern as requestPermissionLauncher, but a full grant opens the gallery screen instead
     * of downloading.
     */
    private var requestPermissionLauncherImage: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted: Map<String?, Boolean?> ->
            // Handle Permission granted/rejected
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissionGranted = requiredPermissionsTIRAMISU.all {
                    isPermissionGranted(it)
                }
                if (permissionGranted) {
                    if (navController.currentDestination?.id == R.id.homeFragment) {
                        navController.navigate(R.id.action_homeFragment_to_gallaryFragment)
                    }
                } else {
                    // Permission is denied

                    logEvent("Not_Permission")
                }
            } else {
                val permissionGranted = requiredPermissions.all {
                    isPermissionGranted(it)
                }
                if (permissionGranted) {
                    if (navController.currentDestination?.id == R.id.homeFragment) {
                        navController.navigate(R.id.action_homeFragment_to_gallaryFragment)
                    }
                } else {
                    // Permission is denied

                    logEvent("Not_Permission")
                }
            }
        }
    /**
     * Storage permissions used below Android 13.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Only read behind an SDK_INT check for Android 13 and later.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val requiredPermissionsTIRAMISU = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO
    )

    /**
     * With no attached activity, let yields null, which never equals PERMISSION_GRANTED, so the
     * result is false.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        return activity?.let { act ->
            ContextCompat.checkSelfPermission(
                act,
                permission
            )
        } == PackageManager.PERMISSION_GRANTED
    }

    /**
     * When granted, opens a chooser for a video pick whose result goes to resultLauncher.
     */
    private val requestPermissionLauncherVideo = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            val intent = Intent()
            intent.type = "video/*"
            intent.action = Intent.ACTION_PICK
            resultLauncher.launch(Intent.createChooser(intent, "Select Video"))
        } else {
            // Permission is denied
            logEvent("Not_Permission")
        }
    }
    /**
     * The file path or link the preview will open, set by download or by resultLauncher just
     * before gotoPreview.
     */
    var pathTheme: String? = null
    /**
     * Turns a picked content URI into a file path through FilePathHelper, then opens the preview.
     * Any exception, such as a null URI or a failed lookup, is swallowed and nothing opens. A
     * cancelled pick does nothing, and an OK result with no data shows a toast.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    try {
                        val uri = data.data
                        pathTheme = filePathHelper!!.getPath(uri!!)
                        gotoPreview()
                    } catch (e: Exception) {
                    }
                } else {
                    Toast.makeText(activity, "Try again", Toast.LENGTH_SHORT).show()
                }
            }
        }

    var imageViewModel: ImageViewModel? = null
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null
    var isChoose = false
    /**
     * Loads the home banner. On SHOW the containers are made visible and the banner is inserted,
     * on ERROR the outer layout is hidden, and any other result leaves the views as they are.
     * Views are looked up through the activity passed to the callback.
     */
    fun loadAds() {
        activity?.let { act ->
            val adsBannerUtils = AdsBannerUtils(act)

            adsBannerUtils.loadBannerAdmob(
                "YOUR_HOME_BANNER_AD_UNIT_ID",
                act,
                AdsBannerUtils.TypeAdsBanner.PREVIEW
            )
            adsBannerUtils.setCallBackAdmob { activity, resultAdsBanner, banner ->
                when (resultAdsBanner) {
                    AdsBannerUtils.ResultAdsBanner.SHOW -> {
                        if (banner != null) {
                            activity.findViewById<View>(R.id.layoutBannerAdsHome)?.visibility =
                                View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsHome)?.visibility =
                                View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsHome)?.setViewBannerAdmob(banner)
                        }
                    }
                    AdsBannerUtils.ResultAdsBanner.ERROR -> {
                        activity.findViewById<View>(R.id.layoutBannerAdsHome)?.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        }
    }

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Requests a home interstitial only while the shared slot is empty, so repeated calls don't
     * stack loads while an ad is cached. A failed load leaves the slot null, so the next call
     * tries again.
     */
    private fun loadInter() {
        if (AdConstants.mInterstitialAdHome == null) {
            val adRequest = AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(
                    it,
                    "YOUR_HOME_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            AdConstants.mInterstitialAdHome = interstitialAd

                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Handle the error
                            AdConstants.mInterstitialAdHome = null
                        }
                    })
            }
        }
    }
    /**
     * Same pattern for the separate AdConstants.mInterstitialAd slot, which this fragment fills
     * but never shows.
     */
    private fun loadInterPreview() {
        if (AdConstants.mInterstitialAd == null) {
            val adRequest = AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(
                    it,
                    "YOUR_PREVIEW_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            AdConstants.mInterstitialAd = interstitialAd

                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Handle the error
                            super.onAdFailedToLoad(loadAdError)
                            AdConstants.mInterstitialAd = null
                        }
                    })
            }
        }

    }

    /**
     * Helpers are created first because init, download and resultLauncher use them. The grid and
     * data load only when a network is present. Otherwise the list is hidden, tvContent is shown,
     * and init is skipped, so adapterThemes stays null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        googleMobileAdsConsentManager = activity?.let {
            GoogleMobileAdsConsentManager.getInstance(it)
        }
        loadingDialog = LoadingDialog(activity)
        apiInterface = APIClient.client?.create(APIInterface::class.java)
        filePathHelper = activity?.let { FilePathHelper(it) }

        initListener()
        loadInterPreview()
        setColorNavi()
        logEvent("Home_Show_New")
        val check= isNetworkAvailable()
        if (check) {
            logEvent("Network_Available_New")
            requireView().findViewById<RecyclerView>(R.id.rvAllTheme).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
           // The dialog stays up until getData's callbacks or initData's cached branch dismiss it.
           if (!loadingDialog!!.isShowing) loadingDialog!!.show()
            init()
            initData()
            // The banner is requested only when the consent manager allows ad requests.
            if (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager!!.canRequestAds) {
                loadAds()
            }
        } else {
            logEvent("Not_NetWork_New")
            requireView().findViewById<RecyclerView>(R.id.rvAllTheme).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE

        }


    }

    private var count = 0
    /**
     * Dark navigation bar and black status bar; setting systemUiVisibility to 0 clears any
     * light-bar flags so the icons draw light.
     */
    private fun setColorNavi() {
        context?.let { ctx ->
            activity?.window?.navigationBarColor = ContextCompat.getColor(ctx, R.color.colorNavi_dark)
        }
        activity?.window?.decorView?.systemUiVisibility = 0
        activity?.window?.statusBarColor = Color.BLACK
    }

    /**
     * If a home interstitial is cached, it is shown and the preview opens from its callbacks.
     * Otherwise the flag records that no ad was shown, a reload starts if consent allows, and the
     * preview opens at once.
     */
    private fun showAds() {
        if (AdConstants.mInterstitialAdHome != null) {
            Constants.showInterHome=true
            activity?.let {  AdConstants.mInterstitialAdHome?.show(it) }

            AdConstants.mInterstitialAdHome?.fullScreenContentCallback = object :
                FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    Constants.clickAds=true
                }

                override fun onAdDismissedFullScreenContent() {
                    Constants.showAdsInter = false
                }

                // On a failed show the slot is cleared, the preview opens directly, and a new ad
                // is requested.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAdHome = null
                    gotoPreview()
                    loadInter()
                }

                override fun onAdImpression() { // Called when an impression is recorded for an ad.

                }

                // Once shown, the slot is cleared and reloaded, and the preview opens 300 ms later
                // while the ad is on screen. Dismissal only resets the flag and doesn't navigate
                // again.
                override fun onAdShowedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    AdConstants.mInterstitialAdHome = null
                    Constants.showAdsInter = true
                    loadInter()
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ gotoPreview() }, 300)
                }
            }
        } else {
            Constants.showInterHome=false
            if (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager!!.canRequestAds) {
                loadInter()
            }
            gotoPreview()
        }
    }

    /**
     * Adapter callback for a tapped theme; action is not used. If permissions are missing, the
     * request's callback resumes the download using the stored itemTheme.
     */
    override fun onApply(itemTheme: ItemTheme, action: String?) {
        this.itemTheme = itemTheme
        logEvent("Click_Theme")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionGranted = requiredPermissionsTIRAMISU.all {
                isPermissionGranted(it)
            }
            if (permissionGranted) {
                download(itemTheme)

            } else {
                requestPermissionLauncher.launch(requiredPermissionsTIRAMISU)
            }
        } else {

            val permissionGranted = requiredPermissions.all {
                isPermissionGranted(it)
            }
            if (permissionGranted) {
                download(itemTheme)
            } else {
                requestPermissionLauncher.launch(requiredPermissions)

            }
        }
    }

    /**
     * A theme with a non-empty thumb is downloaded from its link into path under its name, with
     * the dialog showing progress. A theme without one, which includes every local file built by
     * initData, uses its link directly as the preview path.
     */
    fun download(itemTheme: ItemTheme) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (itemTheme.thumb.isNotEmpty()) {
            try {
                // Exceptions from showing the dialog are swallowed so the download still starts.
                loadingDialog!!.show()
            } catch (e: Exception) {
            }
            val downloadGif = DownloadGif()
            downloadGif.download(
                activity,
                itemTheme.link,
                path,
                itemTheme.name,
                object : DownloadGif.DownloadResult {
                    // The dialog is closed and its label reset on the UI thread. On success,
                    // initData rebuilds the list so the new file appears as a local theme, and
                    // then the ad and preview step runs.
                    override fun result(path: String?) {
                        activity?.runOnUiThread {

                            try {

                                loadingDialog!!.cancel()

                                if (loadingDialog != null) {
                                    loadingDialog!!.setText(getString(R.string.loading))
                                }
                            } catch (e: Exception) {
                            }
                        }

                        // A failed download leaves no file and opens no preview.
                        if (path == null) {
                            activity?.let { Toast.makeText(it, "Try again", Toast.LENGTH_SHORT).show() }
                            return
                        }
                        initData()
                        pathTheme = path
                        showAds()
                    }
                    // Progress text can arrive off the main thread, so it is posted to the UI
                    // thread before updating the dialog.
                    override fun progress(text: String) {
                        activity?.runOnUiThread {
                            if (loadingDialog != null) {
                                loadingDialog!!.setText(text)
                            }
                        }
                    }
                })
        } else {
            pathTheme = itemTheme.link
            showAds()
        }
    }

    /**
     * Enqueues the theme list request. A failure only dismisses the dialog, so the grid keeps just
     * the local themes and listNetwork stays empty for the next initData.
     */
    fun getData() {
        apiInterface!!.allTheme.enqueue(object : Callback<List<ItemTheme?>?> {
            override fun onFailure(call: Call<List<ItemTheme?>?>, t: Throwable) {
                try {
                    if (loadingDialog != null) loadingDialog!!.dismiss()
                } catch (e: Exception) {
                }
            }

            override fun onResponse(
                call: Call<List<ItemTheme?>?>,
                response: Response<List<ItemTheme?>?>
            ) {
                Log.d("TAGBCNNV", "asdsad")
                activity?.runOnUiThread {
                    try {
                        isLoad = true
                        if (loadingDialog != null) loadingDialog!!.dismiss()
                        // A null body makes this cast throw; the catch swallows it, leaving the
                        // list unchanged.
                        listNetwork = response.body() as ArrayList<ItemTheme>
                        getList(listNetwork)

                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Rebuilds arr from the files in path. Each file becomes a theme whose name is the text before
     * the first dot, whose link is the file path and whose thumb is "", so "ocean.gif" gives name
     * "ocean". Network themes are then merged in through getList.
     */
    fun initData() {
        val result = ArrayList<ItemTheme>()
        arr.clear()
        val dir = File(path)
        if (!dir.exists()) {
            Log.d("TAGCBVB", "vvvv")
            dir.mkdirs()
        }
        val files = dir.listFiles()
        if (files != null && files.size > 0) {
            for (file in files) {
                result.add(
                    ItemTheme(
                        file.name.substring(0, file.name.indexOf(".")),
                        file.path, ""
                    )
                )

            }
        }
        arr.addAll(result)
        // Fetches only when nothing is cached. Otherwise the cached list is merged again and the
        // dialog is closed here, because no network callback will close it.
        if (listNetwork.isEmpty() ) getData() else {
            try {
                if (loadingDialog != null) loadingDialog!!.dismiss()
            } catch (e: Exception) {
            }
            getList(listNetwork)
        }
    }
    private var filePathHelper: FilePathHelper? = null
    /**
     * True only when the active network reports connected. Any exception, including the cast
     * failing when there is no activity, counts as available, so loading is attempted.
     */
    fun  isNetworkAvailable():Boolean {
        return try {
            val connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception ) {
            true
        }
    }


    /**
     * While the open-app ad flag is set, the banner containers are INVISIBLE, which keeps their
     * space in the layout. Otherwise they are set VISIBLE, even if loadAds hid the layout after an
     * error.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.isShowOpenAds) {
            requireView().findViewById<LinearLayout>(R.id.bannerAdsHome).visibility = View.INVISIBLE
            requireView().findViewById<FrameLayout>(R.id.layoutNativeBannerHome).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutBannerAdsHome).visibility = View.INVISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.bannerAdsHome).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.layoutNativeBannerHome).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutBannerAdsHome).visibility = View.VISIBLE
        }
    }
}
