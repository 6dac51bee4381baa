/*
 * Hosts a full-screen WebView whose page is served by an embedded Node.js runtime, started once
 * per process from native code on a background thread, and bridges native features to that page.
 * onCreate sets up billing, the splash animation, the WebView and the Node start, then checkServer
 * polls the local server until it reports success. At startup a remote version check may download
 * and unzip a newer Node project, with progress shown on the splash screen. The page calls native
 * code through the "Android" JavaScript interface (ads, the VLC player fragment, foreground
 * services, sharing, files), and native code answers by evaluating named page functions. Launch
 * intents are parked in pendingIntent until the first page load finishes.
 */
package me.valnolin.tv

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.valnolin.tv.databinding.ActivityMainBinding
import me.valnolin.tv.foreground_service.download.StopDownloadingService
import me.valnolin.tv.foreground_service.magic_portal.MyForegroundService
import me.valnolin.tv.foreground_service.magic_portal.StopServiceReceiver
import me.valnolin.tv.notifications.MyFirebaseMessagingService
import me.valnolin.tv.notifications.OnDataReceivedListener
import me.valnolin.tv.utils.Constants
import me.valnolin.tv.utils.ReviewManagerHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own billing, reward and push-message listener, so the Play Billing client, rewarded
 * interstitial ads and the messaging service all call back into this activity.
 */
class MainActivity: AppCompatActivity(), OnUserEarnedRewardListener, OnDataReceivedListener, PurchasesUpdatedListener {
    lateinit var webView: WebView
    /**
     * Set only by enableMoving, so disableMoving does nothing until the player has been shown
     * once.
     */
    private var alterPlayer: FragmentContainerView? = null
    /**
     * Offset between the dragged view's position and the finger's raw screen position, recorded on
     * ACTION_DOWN so the view follows the finger without jumping.
     */
    private var dX = 0f
    private var dY = 0f
    private lateinit var gestureDetector: GestureDetector
    lateinit var splashScreen: View
    private var container: RelativeLayout? = null
    private lateinit var billingClient: BillingClient
    /**
     * Filled by queryProductDetails once billing connects; until then purchaseSubscription finds
     * no match and only logs.
     */
    private var productDetailsList: List<ProductDetails> = emptyList()
    /**
     * Prefix that the typing animation appends dots to; getUpdateFiles switches it to "Updating"
     * while a download runs.
     */
    var textLoading = "Loading"
    /**
     * Grows on every animation tick; getDots reads it modulo 4.
     */
    private var dotCount = 1
    private lateinit var handler: Handler
    private lateinit var textView: TextView
    private lateinit var typingRunnable: Runnable
    private var rewardedAd: RewardedAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private val client = OkHttpClient()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var binding: ActivityMainBinding
    /**
     * Launch intent kept until onPageFinished, because the page functions that handle
     * notifications and deep links do not exist before the page loads; it is cleared once
     * delivered.
     */
    private var pendingIntent: Intent? = null
    /**
     * Registered in uploadFile during onCreate; it returns the chooser result to mUploadMessage.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * WebView callback waiting for a chosen file; it must be answered once and then cleared, or
     * later chooser requests are cancelled.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    private lateinit var reviewManagerHelper: ReviewManagerHelper

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. On RESULT_OK it schedules the notification permission
     * check 5 seconds later and asks the page to show a login alert after a further 1-second
     * page-side delay.
     */
    var mStartForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A main-looper Handler runs the delayed permission check on the UI thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    checkAndRequestNotificationPermission()
                }, 5000)
                webView.evaluateJavascript(
                    "javascript:setTimeout(function () {switchAlert('Join our family', 'Get started instantly with one-click registration through Twitter, Google, or Facebook, or sign up with a custom username and password. Start receiving your messages, as well as personalized music and movie recommendations, right away!', 'outerCine', null, 'Log in', 'loginban');}, 1000);",
                    null
                )
            }
        }

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult only handles the
     * notification code and passes the storage code on to super.
     */
    companion object {
        private const val STORAGE_PERMISSION_CODE = 102
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 1

        // load dynamic library
        init {
            // Runs when the class is first initialized, so the external startNodeWithArguments can
            // be bound to one of these libraries before any instance calls it.
            System.loadLibrary("native-lib")
            // Used to load the 'node' library on application startup.
            System.loadLibrary("node")
        }

        /**
         * Kept in the companion so it outlives activity recreation within the same process; a
         * restarted or recreated activity skips the Node start but still polls the server.
         */
        var startedNodeAlready: Boolean = false
    }

    @SuppressLint("SourceLockedOrientationActivity", "HardwareIds", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge layout, then the system bars are hidden and come back only briefly when the
        // user swipes from the edge.
        enableEdgeToEdge()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Forces light mode for the whole app, whatever the system theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        splashScreen = binding.splashScreen.root
        textView = binding.splashScreen.loadingText
        container = binding.main
        webView = binding.webView
        swipeRefreshLayout = binding.swipeRefreshLayout

        reviewManagerHelper = ReviewManagerHelper(this)

        swipeRefreshLayout.setOnRefreshListener {
            refreshWebView()
        }

        // startTypingAnimation must run before anything calls stopTypingAnimation, since handler
        // is lateinit; initWebView comes before startNodeJsServer and handleIntent, so the client
        // and the bridge are in place before any page work.
        initBilling()
        startTypingAnimation()
        initWebView()
        startNodeJsServer()

        FirebaseApp.initializeApp(this)
        // Registers this activity to receive message data; onPause clears the listener and
        // onResume sets it again.
        MyFirebaseMessagingService().setOnDataReceivedListener(this)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        backPressed()

        // Must run during onCreate because activity-result launchers cannot be registered once the
        // activity is started.
        uploadFile()

        // Only stores the intent; it is delivered to the page after the first load finishes.
        handleIntent()

        checkStoragePermission()
    }

    private fun initBilling() {
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        billingClient =
            BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        startConnection()

        // All three buttons buy the same subscription product; only the base plan ID differs, and
        // purchaseSubscription uses it to pick the offer.
        binding.buttonBasic.setOnClickListener {
            purchaseSubscription("basic_subscription", "basic-plan")
        }
        binding.buttonPremium.setOnClickListener {
            purchaseSubscription("basic_subscription", "premium-plan")
        }
        binding.buttonUltimate.setOnClickListener {
            purchaseSubscription("basic_subscription", "ultimate-plan")
        }
    }

    private fun startConnection() {
        // The connection is asynchronous; product details are queried only after a successful
        // setup, and a disconnect is only logged.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("IAP", "Billing client ready")
                    queryProductDetails()
                } else {
                    Log.d("IAP", "Billing setup failed: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d("IAP", "Billing service disconnected")
            }
        })
    }

    private fun queryProductDetails() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("basic_subscription") // Use the correct subscription ID
                .setProductType(BillingClient.ProductType.SUBS) // Set type to SUBS for subscriptions
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        // On OK with a non-empty list the cached details are replaced; the log shows each offer's
        // first pricing phase.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                this.productDetailsList = productDetailsList
                Log.d("IAP", "Successfully queried subscriptions")
                for (product in productDetailsList) {
                    Log.d("IAP", "Subscription: ${product.title}")
                    product.subscriptionOfferDetails?.forEach { offer ->
                        Log.d("IAP", "Base Plan: ${offer.basePlanId}, Price: ${offer.pricingPhases.pricingPhaseList[0].formattedPrice}")
                    }
                }
            } else {
                Log.d("IAP", "Error querying subscription details: ${billingResult.debugMessage}")
            }
        }
    }

    private fun purchaseSubscription(subscriptionId: String, basePlanId: String) {
        // For example, basePlanId "premium-plan" selects the offer whose basePlanId equals it;
        // before the details load, both lookups give null and only the else branch logs.
        val productDetails = productDetailsList.firstOrNull { it.productId == subscriptionId }

        val subscriptionOfferDetails = productDetails?.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlanId }

        if (productDetails != null && subscriptionOfferDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(subscriptionOfferDetails.offerToken)
                            .build()
                    )
                )
                .build()

            val result = billingClient.launchBillingFlow(this, billingFlowParams)
            Log.d("IAP", "Launch Billing Flow Result: ${result.responseCode}")
        } else {
            Log.d("IAP", "Subscription details not found for Base Plan: $basePlanId")
        }
    }


    // Handle purchase updates
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // purchases can be null even with an OK code, so both are checked before each purchase is
        // handled.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("IAP", "User canceled the purchase")
        } else {
            Log.d("IAP", "Error during purchase: ${billingResult.debugMessage}")
        }
    }

    // Acknowledge subscription purchase
    private fun handlePurchase(purchase: Purchase) {
        // Only completed purchases are acknowledged; pending ones are skipped here and come back
        // through onPurchasesUpdated when their state changes. Play Billing refunds purchases that
        // stay unacknowledged for three days.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.d("IAP", "Subscription purchase successful: ${purchase.products[0]}")
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient.acknowledgePurchase(acknowledgeParams) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d("IAP", "Subscription purchase acknowledged")
                    } else {
                        Log.d("IAP", "Failed to acknowledge subscription purchase: ${billingResult.debugMessage}")
                    }
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    fun promptForReview() {
        // Two steps: requestReviewFlow fetches a ReviewInfo, then launchReviewFlow shows it; the
        // user is marked as reviewed in ReviewManagerHelper only when the second task succeeds.
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { flowTask ->
                    if (flowTask.isSuccessful) {
                        reviewManagerHelper.setUserReviewed(true)
                    } else {
                        Log.e("FuckReview", "Review flow failed: ${flowTask.exception?.message}")
                    }
                }
            } else {
                Log.e("FuckReview", "Request Review Flow failed: ${task.exception?.message}")
            }
        }
    }


    /**
     * Reads the folder's display name from its info.json, copies the folder into a fixed subfolder
     * of the public Documents directory under that name, then deletes the source; each outcome is
     * reported to the page through its error(title, message) function.
     */
    private fun moveFolderToDocumentsONVOTV(sourceFolderPath: String) {
        val sourceFolder = File(sourceFolderPath)

        // Path to the info.json file in the source folder
        val infoFile = File(sourceFolder, "info.json")

        // Read and parse info.json to get the folder name
        val folderName: String? = try {
            // A missing file, bad JSON or a missing "name" key all report failure and return
            // before any file is touched.
            val infoJsonString = infoFile.readText()
            val infoJson = JSONObject(infoJsonString)
            infoJson.getString("name")
        } catch (e: Exception) {
            Log.e("Error", "Failed to read or parse info.json: ${e.message}")
            runOnUiThread { webView.evaluateJavascript("javascript:error('Failed', 'Error occurred while reading info.json');", null) }
            return
        }

        // Define the destination folder path using Environment.getExternalStoragePublicDirectory
        val destinationFolder = File(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ONVO TV"), folderName!!)

        // Ensure the destination folder exists or create it
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs()
        }

        // Move the folder using Kotlin's copyRecursively and deleteRecursively
        try {
            // Existing files with the same names are overwritten; the source is deleted only after
            // the whole copy finishes without an IOException.
            sourceFolder.copyRecursively(destinationFolder, overwrite = true)
            sourceFolder.deleteRecursively()
            runOnUiThread { webView.evaluateJavascript("javascript:error('Done', 'Folder moved successfully!');", null) }
            Log.i("Success", "Folder moved successfully!")
        } catch (e: IOException) {
            runOnUiThread { webView.evaluateJavascript("javascript:error('Failed', 'Error occurred while moving the folder');", null) }
            Log.e("Error", "Error occurred while moving the folder: ${e.message}")
        }
    }

    /**
     * Runs the callback on the main thread after the delay; handleFetchVersionResponse uses it to
     * defer downloads.
     */
    fun setTimeout(delayMillis: Long, callback: () -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            callback()
        }, delayMillis)
    }

    /**
     * Tells the page that the portal foreground service has stopped.
     */
    private fun handleServiceStop() {
        // Handle the stop event here (e.g., update UI or release resources)
        webView.evaluateJavascript("javascript:stopMagicPortal();", null)
        Log.d("MainActivity", "Service stop handled")
    }

    /**
     * Parks the intent if it came from a notification or carries a deep-link URI; a stop-service
     * action is handled at once instead.
     */
    private fun handleIntent() {
        if (intent.getBooleanExtra("fromNotification", false)) {
            pendingIntent = intent
        } else if(intent.data != null) {
            pendingIntent = intent
        }
        if (intent.action == MyForegroundService.ACTION_STOP_SERVICE) {
            Log.i("Fuck", "FFFFFFFFFFFFFFFFFFFFFFF")
            // The service has stopped, handle it in the UI
            handleServiceStop()
        }
    }

    /**
     * If no WebView callback is waiting, the result is dropped. Only dataString is read, so
     * results holds at most one Uri, and it stays null on cancel; the callback is always answered
     * and cleared.
     */
    private fun uploadFile() {
        mFileChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // Handle file chooser result
            if (mUploadMessage == null) return@registerForActivityResult
            var results: Array<Uri>? = null
            if (result.resultCode == RESULT_OK) {
                val dataString = result.data!!.dataString
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            mUploadMessage!!.onReceiveValue(results)
            mUploadMessage = null
        }
    }

    private fun backPressed() {
        // Back priority: close the player fragment, then the newest popup view, then WebView
        // history, and finally send the task to the background instead of finishing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment =
                    supportFragmentManager.findFragmentByTag("VLCPlayerFragment")
                if (fragment != null && fragment.isAdded) {
                    removeVLCPlayerFragment()
                } else if (container!!.childCount > 1) {
                    container!!.removeViewAt(container!!.childCount - 1)
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        moveTaskToBack(true)
                    }
                }
            }
        })
    }

    /**
     * True only if the active network reports Wi-Fi, cellular or Ethernet transport; no active
     * network or null capabilities count as offline.
     */
    private fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        if (network != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        }
        return false
    }

    /**
     * Turns a deep link into JSON for the page's filterUrl. A URI with host movie, path /12 and
     * query lang=en gives {"scheme":…,"host":"movie","params":["12"],"query":{"lang":"en"}}, which
     * is also a valid JS object literal, so it is spliced in directly.
     */
    private fun handleUri(uri: Uri) {
        try {
            val scheme = uri.scheme
            val host = uri.host
            val params = uri.pathSegments
            val queryParams = JSONObject()
            uri.queryParameterNames.forEach { name ->
                queryParams.put(name, uri.getQueryParameter(name))
            }

            val filterData = JSONObject()
                .put("scheme", scheme)
                .put("host", host)
                .put("params", JSONArray(params))
                .put("query", queryParams)
                .toString()

            webView.evaluateJavascript("javascript:filterUrl($filterData);", null)
        } catch (e: Exception) {
            Log.e("MainActivity", "Error handling URI: ${e.message}")
        }
    }

    /**
     * Needs both the id and type extras as non-null strings; otherwise nothing is sent to the
     * page.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        try {
            if (intent != null && intent.hasExtra("id") && intent.hasExtra("type")) {
                val id = intent.getStringExtra("id")
                val type = intent.getStringExtra("type")

                if (id != null && type != null) {
                    // Values are quoted as JS string literals so they cannot break out of the call
                    webView.evaluateJavascript("javascript:handleNotifs(${JSONObject.quote(type)},${JSONObject.quote(id)});", null)
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error handling notification intent: ${e.message}")
        }
    }

    /**
     * After the registration token arrives, stores it with the Android ID, OS version,
     * manufacturer and model in the page's localStorage; a failed fetch only logs and leaves
     * storage unchanged.
     */
    fun retrieveToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(this) { task ->
            if (!task.isSuccessful) {
                Log.w("tokkkkkkkem", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            val model: String? = Build.MODEL
            val manufacturer: String? =  Build.MANUFACTURER
            val osVersion: String? = Build.VERSION.RELEASE
            val androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val token = task.result
            webView.evaluateJavascript(
                "javascript:localStorage.setItem('notitoken', '$token');localStorage.setItem('androidID', '$androidID');localStorage.setItem('osVersion', '$osVersion');localStorage.setItem('deviceManufacturer', '$manufacturer');localStorage.setItem('deviceModel', '$model');", null
            )
        }
    }

    /**
     * Blocked means the channel exists with IMPORTANCE_NONE; a missing channel counts as not
     * blocked.
     */
    private fun areNotificationsBlocked(): Boolean {
        val notificationManager =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = notificationManager.getNotificationChannel(Constants.NOTIFICATIONS_CHANNEL_ID)
        return notificationChannel != null && notificationChannel.importance == NotificationManager.IMPORTANCE_NONE
    }

    /**
     * Builds a GET with a bearer token and runs it on the IO dispatcher in GlobalScope, so the
     * request is not tied to this activity's lifecycle; the result reaches callback through
     * fetchVersionRequest.
     */
    private fun fetchVersion(repositoryUrl: String, token: String, callback: (JSONObject?) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(repositoryUrl)
            .header("Authorization", "Bearer $token")
            .build()

        GlobalScope.launch(Dispatchers.IO) {
            fetchVersionRequest(client, request, callback)
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun startNodeJsServer() {
        // The guard stops a second Node start in the same process. The work runs on a plain thread
        // because asset copying, file reads and the native start block, while checkServer is still
        // called on every invocation.
        if (!startedNodeAlready) {
            startedNodeAlready = true
            val th = Thread {
                try {
                    val nodeDir = getNodeDirectory()

                    // Handle APK update
                    handleAPKUpdate(nodeDir)

                    // Check for update process
                    val nodejsProjectDir = File(nodeDir, "/onvo-tv")

                    val sharedPreferences = getSharedPreferences("onvo_prefs", Context.MODE_PRIVATE)
                    var curVersion = ""
                    try{
                        // A missing or unreadable package.json yields {"version": null}, and
                        // optString turns that into the text "null", which getRootDirectory treats
                        // as no version.
                        curVersion = readPackageJsonFromFile().optString("version").toString()
                        Log.i("Fuck Current", curVersion)
                    } catch (e: Exception) {
                        Log.i("Fuck error", e.message.toString())
                    }

                    val token: String? = sharedPreferences.getString("token", null)

                    // Chooses between the bundled script and a downloaded one; the same path is
                    // sent as dir in the version query.
                    val rootDir = getRootDirectory(curVersion, nodeDir, nodejsProjectDir)

                    // Fetch version with callback
                    val repositoryUrl = "${System.getProperty("tv.versionApi", "https://api.tv-service.example")}/tv/?get_version&current=$curVersion&dir=$rootDir&type=android"
                    val callback: (JSONObject?) -> Unit = { json ->
                        handleFetchVersionResponse(json, sharedPreferences, nodejsProjectDir)
                    }
                    fetchVersion(repositoryUrl, token.toString(), callback)

                    Log.i("Fuck Root", rootDir)

                    // Start Node.js with arguments
                    val arguments = arrayOf<String?>(
                        "node",
                        rootDir,
                        getExternalFilesDir(null).toString(),
                        "android",
                        "27"
                    )
                    startNodeWithArguments(arguments)
                } catch (e: Exception) {
                    Log.e("NodeStartup", "Failed to start Node.js", e)
                }
            }
            th.start()
        }

        // Starts polling the local server whether or not Node was started by this call.
        checkServer()
    }

    private fun getNodeDirectory(): String {
        return applicationContext.filesDir.absolutePath + "/nodejs-project"
    }

    /**
     * Runs when the package's lastUpdateTime differs from the stored one; the old extraction is
     * deleted, the assets are copied again, and the new time is saved after the copy.
     */
    private fun handleAPKUpdate(nodeDir: String) {
        if (wasAPKUpdated()) {
            val nodeDirReference = File(nodeDir)
            if (nodeDirReference.exists()) {
                // deleteFolderRecursively removes only the .git folder inside a child named
                // onvo-tv, so a downloaded project survives an APK update while the bundled files
                // are refreshed.
                deleteFolderRecursively(File(nodeDir))
            }
            copyAssetFolder(applicationContext.assets, "nodejs-project", nodeDir)
            saveLastUpdateTime()
        }
    }

    private fun getRootDirectory(curVersion: String, nodeDir: String, nodejsProjectDir: File): String {
        Log.i("Fuck Cur", curVersion.isEmpty().toString())
        // For example, "" or "null" selects nodeDir/main.js from the assets, while "1.2.0" selects
        // onvo-tv/onvo-tv-main/main.js from the downloaded project.
        return if (curVersion.isEmpty() || curVersion == "null") nodeDir + "/main.js" else nodejsProjectDir.absolutePath + "/onvo-tv-main/main.js"
    }

    /**
     * A null response becomes the text "null" and matches no branch. "update" downloads the zip
     * after 3 seconds; "wipe" first deletes the project folder itself, so the onvo-tv exception
     * does not apply; "reset" clears the stored status.
     */
    fun handleFetchVersionResponse(data: JSONObject?, sharedPreferences: SharedPreferences, nodejsProjectDir: File) {
        val action = data?.optString("action").toString()
        val repositoryUrl = data?.optString("zip").toString()
        Log.i("FuckFetch", "$action == $repositoryUrl == ${data?.optString("version").toString()}")
        when (action) {
            "update" -> {
                setTimeout(3000) {
                    lifecycleScope.launch {
                        getUpdateFiles(repositoryUrl, nodejsProjectDir)
                    }
                }
            }
            "wipe" -> {
                deleteFolderRecursively(nodejsProjectDir)
                setTimeout(3000) {
                    lifecycleScope.launch {
                        getUpdateFiles(repositoryUrl, nodejsProjectDir)
                    }
                }
            }
            "reset" -> with(sharedPreferences.edit()) {
                putString("status", null)
                apply()
            }
        }
    }

    /**
     * First, on the main thread, the splash is shown with progress 0 and the "Updating" animation;
     * then DownloadAndExtractZip runs synchronously on the IO dispatcher, so this function returns
     * only when it finishes.
     */
    suspend fun getUpdateFiles(repositoryUrl: String, nodejsProjectDir: File) {
        withContext(Dispatchers.Main) {
            textLoading = "Updating"
            startTypingAnimation()
            splashScreen.visibility = View.VISIBLE
            binding.splashScreen.updateProgress.visibility = View.VISIBLE
            binding.splashScreen.updateProgress.progress = 0
        }
        withContext(Dispatchers.IO) {
            DownloadAndExtractZip(repositoryUrl, this@MainActivity, nodejsProjectDir).run()
        }
    }

    @Throws(IOException::class)
    suspend fun unzip(zipFile: File, targetDirectory: File, totalEntries: Int) {
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs()
        } else {
            deleteFolderRecursively(targetDirectory)
        }
        ZipInputStream(FileInputStream(zipFile)).use { zis ->
            var zipEntry: ZipEntry? = zis.nextEntry
            var progress = 0

            while (zipEntry != null) {
                val newFile = File(targetDirectory, zipEntry.name)
                // Entries must stay inside the target directory
                if (!newFile.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                    Log.e("Fuck Unzip", "Entry outside target directory " + zipEntry.name)
                } else if (zipEntry.isDirectory) {
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        Log.e("Fuck Unzip", "Failed to create directory " + newFile.absolutePath)
                    }
                } else {
                    val parentDir = newFile.parentFile
                    if (parentDir != null && !parentDir.isDirectory && !parentDir.mkdirs()) {
                        Log.e("Fuck Unzip", "Failed to create directory " + parentDir.absolutePath)
                    }
                    FileOutputStream(newFile).use { fos ->
                        zis.copyTo(fos)
                    }
                }
                zipEntry = zis.nextEntry
                progress++
                val totalProgress = progress * 100 / totalEntries
                withContext(Dispatchers.Main) {
                    UnzipProgressUpdate(this@MainActivity, totalProgress).run()
                }
            }
        }
    }

    /**
     * Recreates the activity with its current intent and no transition; the process stays alive,
     * so startedNodeAlready stays true and only the server poll runs again.
     */
    private fun restartAppProcess() {
        finish()
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Reads the downloaded project's package.json; a missing, blank, unreadable or malformed file
     * gives {"version": JSON null}, so callers never get an exception from here.
     */
    private fun readPackageJsonFromFile(): JSONObject {
        val nodejsProjectDir = File(filesDir, "nodejs-project/onvo-tv/onvo-tv-main")
        Log.i("Fuck Dir", nodejsProjectDir.absolutePath)
        val packageJsonFile = File(nodejsProjectDir, "package.json")

        return if (packageJsonFile.exists()) {
            try {
                val packageJsonString = packageJsonFile.readText()
                Log.i("Fuck readPackageJsonFromFile", "package.json content: $packageJsonString")
                if (packageJsonString.isNotBlank()) {
                    JSONObject(packageJsonString)
                } else {
                    Log.e("Fuck readPackageJsonFromFile", "package.json is empty")
                    JSONObject().put("version", JSONObject.NULL)
                }
            } catch (e: IOException) {
                Log.e("Fuck readPackageJsonFromFile", "IOException: ${e.message}", e)
                JSONObject().put("version", JSONObject.NULL)
            } catch (e: JSONException) {
                Log.e("Fuck readPackageJsonFromFile", "JSONException: ${e.message}", e)
                JSONObject().put("version", JSONObject.NULL)
            }
        } else {
            Log.e("Fuck readPackageJsonFromFile", "package.json does not exist")
            JSONObject().put("version", JSONObject.NULL)
        }
    }


    /**
     * Saves the new project version as status, then asks the page for a dialog whose button calls
     * Android.restartApp; runOnUiThread lets this be called from any thread.
     */
    fun updateProcess() {
        val jsonObject = readPackageJsonFromFile()
        val sharedPreferences = getSharedPreferences("onvo_prefs", Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            putString("status", jsonObject.optString("version"))
            apply()
        }
        runOnUiThread {
            webView.evaluateJavascript(
                "javascript:closedError = false;createSwitch(['Update finished','ONVO TV update has been finished, please restart the app'],[{text: 'Restart app',attr: 'onclick=\"Android.restartApp();\"',class: 'main'}])",
                null
            )
        }
    }

    /**
     * Each attempt runs on the IO dispatcher. A "success" status calls finishCheckServer on the
     * main thread and stops polling; an IOException (server not listening yet) is only logged; a
     * JSONException shows an error, and both cases retry after 500 ms.
     */
    private fun checkServer() {
        CoroutineScope(Dispatchers.IO).launch {
            val request = Request.Builder()
                .url("http://localhost:5000/check")
                .build()
            try {
                val response: Response = client.newCall(request).execute()
                val responseBody = response.body

                if (response.isSuccessful && responseBody != null) {
                    val body = responseBody.string()
                    val json = JSONObject(body)
                    val status = json.optString("status", "")
                    if (status == "success") {
                        withContext(Dispatchers.Main) {
                            finishCheckServer(this@MainActivity)
                        }
                        return@launch
                    }
                }
                response.close()
            } catch (e: IOException) {
                Log.i("Fuck Connecting", e.message.toString())
            } catch (e: JSONException) {
                withContext(Dispatchers.Main) {
                    showCheckServerError(this@MainActivity, e)
                }
            }
            delay(500L) // Retry every half second until the server is ready
            checkServer()
        }
    }

    /**
     * Native entry point that runs Node with the given argv.
     */
    private external fun startNodeWithArguments(arguments: Array<String?>?): Int

    /**
     * dotCount 1, 2 and 3 give ".", ".." and "..."; 4 gives "", then 5 gives "." again, so with
     * 200 ms ticks the cycle takes 800 ms.
     */
    private fun getDots(): String {
        val currentDots = dotCount % 4
        val sb = StringBuilder()
        for (i in 0 until currentDots) {
            sb.append(".")
        }
        dotCount++
        return sb.toString()
    }

    /**
     * Builds a fresh Handler and a runnable that redraws the text and reposts itself every 200 ms
     * until stopTypingAnimation clears the handler.
     */
    private fun startTypingAnimation() {
        handler = Handler(Looper.getMainLooper())
        typingRunnable = object : Runnable {
            override fun run() {
                val newText = textLoading + getDots()
                textView.text = newText
                handler.postDelayed(this, 200)
            }
        }
        handler.postDelayed(typingRunnable, 200)
    }

    /**
     * Removes every pending callback on the current handler, which ends the self-reposting loop.
     */
    fun stopTypingAnimation() {
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * The stored default is 0, so the first launch always counts as updated; if the package lookup
     * fails, the value 1 is compared instead.
     */
    private fun wasAPKUpdated(): Boolean {
        val updatePrefs = applicationContext.getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE)
        val previousLastUpdateTime = updatePrefs.getLong("NODEJS_MOBILE_APK_LastUpdateTime", 0)
        var lastUpdateTime: Long = 1
        try {
            val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            lastUpdateTime = packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return lastUpdateTime != previousLastUpdateTime
    }
    private fun saveLastUpdateTime() {
        var lastUpdateTime: Long = 1
        try {
            val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            lastUpdateTime = packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val sharedPref = applicationContext.getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putLong("NODEJS_MOBILE_APK_LastUpdateTime", lastUpdateTime)
        editor.apply()
    }
    /**
     * The and infix does not short-circuit, so every deletion is attempted even after one fails.
     * Because the inside of onvo-tv is kept, its parent cannot be removed and the result is false;
     * any exception also gives false.
     */
    private fun deleteFolderRecursively(file: File): Boolean {
        return try {
            var res = true
            file.listFiles()?.forEach { childFile ->
                res = if (childFile.isDirectory) {
                    if (childFile.name == "onvo-tv") {
                        res and deleteFolderRecursively(File(childFile, ".git"))
                    } else {
                        res and deleteFolderRecursively(childFile)
                    }
                } else {
                    res and childFile.delete()
                }
            }
            res and file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    /**
     * An empty listing is treated as a file and copied. Otherwise the directory is made and the
     * children are copied recursively; all stops at the first failure, so later siblings are
     * skipped.
     */
    private fun copyAssetFolder(assetManager: android.content.res.AssetManager, fromAssetPath: String, toPath: String): Boolean {
        return try {
            // A null listing counts as failure.
            val files = assetManager.list(fromAssetPath) ?: return false
            if (files.isEmpty()) {
                copyAsset(assetManager, fromAssetPath, toPath)
            } else {
                File(toPath).mkdirs()
                files.all {
                    copyAssetFolder(assetManager, "$fromAssetPath/$it", "$toPath/$it")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    private fun copyAsset(assetManager: android.content.res.AssetManager, fromAssetPath: String, toPath: String): Boolean {
        return try {
            assetManager.open(fromAssetPath).use { inStream ->
                FileOutputStream(toPath).use { outStream ->
                    copyFile(inStream, outStream)
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    @Throws(IOException::class)
    private fun copyFile(inStream: InputStream, outStream: OutputStream) {
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        val buffer = ByteArray(1024)
        var read: Int
        while (inStream.read(buffer).also { read = it } != -1) {
            outStream.write(buffer, 0, read)
        }
    }

    /**
     * Detaches the message listener while in the background, and drops the WebView's hardware
     * layer, which onResume restores.
     */
    override fun onPause() {
        super.onPause()
        MyFirebaseMessagingService().setOnDataReceivedListener(null)
        webView.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onResume() {
        super.onResume()
        MyFirebaseMessagingService().setOnDataReceivedListener(this)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Message data may arrive off the main thread, so it is posted to the UI thread; each value is
     * quoted as a JS string literal.
     */
    override fun onDataReceived(title: String, messageBody: String, id: String, type: String, imageUrl: String, musicImg: String) {
        runOnUiThread {
            // Values are quoted as JS string literals so they cannot break out of the call
            webView.evaluateJavascript(
                "javascript:redirectNoti(${JSONObject.quote(title)},${JSONObject.quote(messageBody)},${JSONObject.quote(id)},${JSONObject.quote(type)},${JSONObject.quote(imageUrl)},${JSONObject.quote(musicImg)});",
                null
            )
        }
    }

    /**
     * Re-delivered intents are handled at once, because the page is already loaded; setIntent
     * makes restartAppProcess reuse the newest one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getBooleanExtra("fromNotification", false)) {
            handleNotificationIntent(intent)
        } else {
            intent.data?.let { handleUri(it) }
        }
        if (intent.action == MyForegroundService.ACTION_STOP_SERVICE) {
            handleServiceStop()
        }
    }

    /**
     * Only below Android 11 is WRITE_EXTERNAL_STORAGE requested; on newer versions nothing is
     * asked.
     */
    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * On Android 13 and above, the runtime permission is requested if missing, or the token is
     * fetched if granted. Below that there is no runtime permission, so the channel importance
     * decides what notificationSets reports.
     */
    fun checkAndRequestNotificationPermission() {
        runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_REQUEST_CODE)
                } else {
                    retrieveToken()
                }
            } else {
                if (areNotificationsBlocked()) {
                    webView.evaluateJavascript("javascript:notificationSets('false');", null)
                } else {
                    retrieveToken()
                    webView.evaluateJavascript("javascript:notificationSets('true');", null)
                }
            }
        }
    }

    /**
     * Reports the notification permission outcome to the page; an empty grantResults (an
     * interrupted request) counts as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            NOTIFICATION_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webView.evaluateJavascript("javascript:notificationSets('true');", null)
                } else {
                    webView.evaluateJavascript("javascript:notificationSets('false');", null)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The refresh indicator is hidden right away, not when the reload finishes.
     */
    private fun refreshWebView() {
        webView.reload()
        swipeRefreshLayout.isRefreshing = false  // Hide the refresh indicator
    }

    /**
     * Exposes the bridge as window.Android, allows file-URL pages to read other origins, keeps
     * text zoom fixed at 100 and routes new-window requests to onCreateWindow.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.setBackgroundColor(Color.parseColor("#000000"))
        webView.webViewClient = CustomWebViewClient()
        webView.webChromeClient = CustomWebChromeClient()
        webView.addJavascriptInterface(JavaScriptInterface(this, webView), "Android")
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.overScrollMode = View.OVER_SCROLL_NEVER

        with(webView.settings) {
            javaScriptEnabled = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            textZoom = 100
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * Popups get the same client classes and JavaScript, but not the Android bridge or the other
     * main settings; each is stacked on container until back or onCloseWindow removes it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createNewWebView(): WebView {
        val newWebView = WebView(this).apply {
            webViewClient = CustomWebViewClient()
            webChromeClient = CustomWebChromeClient()
            settings.javaScriptEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
        }
        container!!.addView(newWebView)
        return newWebView
    }

    /**
     * Adds the player fragment under the tag "VLCPlayerFragment", which back handling,
     * changeLoadingText, addSubtitlesInAlterPlayer and removeVLCPlayerFragment all look up; the
     * video URL goes in as the Video_Url argument, and dragging is enabled.
     */
    private fun handleAlterPlayerKotlin(url: String) {
        runOnUiThread {
            binding.alterPlayer.visibility = View.VISIBLE
            val transaction = supportFragmentManager.beginTransaction()
            val bundle = Bundle()
            bundle.putString("Video_Url", url)
            Log.i("Video_Url", url)
            val fragment = VLCPlayerFragment()
            fragment.arguments = bundle
            transaction.add(binding.alterPlayer.id, fragment, "VLCPlayerFragment")
            transaction.commit()
            enableMoving()
        }
    }

    private fun addSubtitlesInAlterPlayer(subUrl: String) {
        val fragment = supportFragmentManager.findFragmentByTag("VLCPlayerFragment")
        if (fragment is VLCPlayerFragment) {
            fragment.loadSubtitles(subUrl)
        }
    }


    /**
     * When a load starts while offline, it switches once to the local Node server; loadLocalUrl
     * stops that localhost load from triggering another redirect, and onPageFinished resets it.
     */
    private inner class CustomWebViewClient : WebViewClient() {
        private var loadLocalUrl = false
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (!isConnected(applicationContext) && !loadLocalUrl) {
                loadLocalUrl = true
                webView.loadUrl("http://localhost:5000")
            } else {
                super.onPageStarted(view, url, favicon)
            }
        }

        /**
         * Tells the page it runs inside the app, then delivers any parked intent exactly once.
         * Popups use their own instances, but pendingIntent and webView belong to the activity.
         */
        override fun onPageFinished(view: WebView, url: String) {
            loadLocalUrl = false
            webView.evaluateJavascript("javascript:isApp = true;", null)
            pendingIntent?.let {
                if (it.getBooleanExtra("fromNotification", false)) {
                    handleNotificationIntent(it)
                } else {
                    it.data?.let { uri ->
                        handleUri(uri)
                    }
                }
                pendingIntent = null
            }
        }
    }


    private inner class CustomWebChromeClient : WebChromeClient() {
        /**
         * Passes the new WebView back through the transport; sendToTarget completes the request,
         * and returning true tells WebView that a window was created.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val newWebView = createNewWebView()
            (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
            resultMsg.sendToTarget()
            return true
        }

        /**
         * A previous pending callback is answered with null first, since each callback must be
         * answered once. If no chooser activity exists, the callback is cleared and false is
         * returned, so WebView will not wait for it.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            if (mUploadMessage != null) {
                mUploadMessage!!.onReceiveValue(null) // Ensure we cancel the upload if a previous one is in progress
            }
            mUploadMessage = filePathCallback
            val intent = fileChooserParams.createIntent()
            return try {
                mFileChooserLauncher?.launch(intent)
                true
            } catch (e: ActivityNotFoundException) {
                mUploadMessage = null
                Toast.makeText(this@MainActivity, "Cannot open file chooser", Toast.LENGTH_LONG).show()
                false
            }
        }

        /**
         * Removes the popup from the layout and destroys it to free its resources.
         */
        override fun onCloseWindow(window: WebView) {
            container?.removeView(window)
            window.destroy()
        }
    }


    /**
     * WebView calls these methods on a background thread, so the ones that touch views or the
     * fragment manager post their work with runOnUiThread.
     */
    inner class JavaScriptInterface(private var mContext: Context, var mWebView: WebView) {


        @JavascriptInterface
        fun openNotificationSettings() {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.packageName)
            mContext.startActivity(intent)
        }

        @JavascriptInterface
        fun openUrlInBrowser(url: String?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            mContext.startActivity(intent)
        }

        @JavascriptInterface
        fun toastMessage(msg: String?) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show()
        }

        @JavascriptInterface
        fun restartApp() {
            restartAppProcess()
        }

        @JavascriptInterface
        fun share(title: String?, text: String, url: String) {
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            // Text and URL are joined with a space, a newline and a space, with the title as the
            // subject.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "$text \n $url")
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            sendIntent.setType("text/plain")
            val shareIntent: Intent = Intent.createChooser(sendIntent, null)
            mContext.startActivity(shareIntent)
        }

        @JavascriptInterface
        fun copyToClipboard(text: String?) {
            val clipboard: ClipboardManager = mContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("copiedText", text))
        }

        /**
         * The stored token is read by startNodeJsServer on the next Node start as the bearer token
         * for the version request.
         */
        @JavascriptInterface
        fun setUserToken(token: String?) {
            val sharedPreferences = mContext.getSharedPreferences("onvo_prefs", Context.MODE_PRIVATE)
            with(sharedPreferences.edit()) {
                putString("token", token)
                apply()
            }
        }

        @JavascriptInterface
        fun prepareAndLoadAd() {
            prepareAd()
        }

        @JavascriptInterface
        fun loadAdJS(key: String, adType: String) {
            // Ads are loaded on the main thread, and the load callbacks go on to show them.
            runOnUiThread {
                loadAd(key, adType)
            }
        }

        /**
         * USER lets the sensor rotate the screen within the user's rotation settings, while
         * PORTRAIT locks it.
         */
        @JavascriptInterface
        fun makeFullSensor() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        @JavascriptInterface
        fun makePortrait() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        /**
         * Any exception from starting the foreground service is logged, and the page is not told.
         */
        @JavascriptInterface
        fun startForegroundMagicPortal() {
            runOnUiThread {
                try{
                    val serviceIntent = Intent(
                        this@MainActivity,
                        MyForegroundService::class.java
                    )
                    startForegroundService(serviceIntent)
                } catch (e: Exception) {
                    Log.e("Tag", e.message.toString())
                }
            }
        }

        /**
         * Stops the portal by broadcasting the stop action to StopServiceReceiver, not by calling
         * stopService.
         */
        @JavascriptInterface
        fun stopForegroundMagicPortal() {
            runOnUiThread {
                val stopIntent = Intent(MyForegroundService.ACTION_STOP_SERVICE)
                stopIntent.setClass(this@MainActivity, StopServiceReceiver::class.java)
                sendBroadcast(stopIntent)
            }
        }

        @JavascriptInterface
        fun enableRefresh() {
            runOnUiThread {
                swipeRefreshLayout.isEnabled = true
            }
        }

        @JavascriptInterface
        fun disableRefresh() {
            runOnUiThread {
                swipeRefreshLayout.isEnabled = false
            }
        }

        /**
         * executePendingTransactions lets a fragment just added by load be found by tag; if none
         * exists, the call does nothing.
         */
        @JavascriptInterface
        fun changeLoadingText(text : String) {
            runOnUiThread {
                val fragmentManager = supportFragmentManager
                fragmentManager.executePendingTransactions()
                val vlcPlayerFragment: VLCPlayerFragment? = fragmentManager.findFragmentByTag("VLCPlayerFragment") as VLCPlayerFragment?
                vlcPlayerFragment?.simulateLoading(text)
            }
        }

        @JavascriptInterface
        fun export(dirPath: String) {
            // Runs on the bridge thread, so the file copy does not block the UI; results reach the
            // page through runOnUiThread.
            moveFolderToDocumentsONVOTV(dirPath)
        }

        @JavascriptInterface
        fun load(url: String) {
            handleAlterPlayerKotlin(url)
        }

        @JavascriptInterface
        fun addSubtitles(url: String) {
            addSubtitlesInAlterPlayer(url)
        }

        @JavascriptInterface
        fun startForegroundDownloadingProgress() {
            runOnUiThread {
                try{
                val serviceIntent = Intent(
                    this@MainActivity,
                    DownloadService::class.java
                )
                startForegroundService(serviceIntent)
            }catch (e: Exception) {
                Log.e("Fuck", e.message.toString())
            }
            }
        }

        /**
         * Uses the same stop action constant, but the broadcast is aimed at
         * StopDownloadingService.
         */
        @JavascriptInterface
        fun stopForegroundDownloadingProgress() {
            runOnUiThread {
                val stopIntent = Intent(MyForegroundService.ACTION_STOP_SERVICE)
                stopIntent.setClass(this@MainActivity, StopDownloadingService::class.java)
                sendBroadcast(stopIntent)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun enableMoving() {
        alterPlayer = binding.alterPlayer
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {})
        alterPlayer?.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    v.animate()
                        .x(event.rawX + dX)
                        .y(event.rawY + dY)
                        .setDuration(0)
                        .start()
                }
                else -> gestureDetector.onTouchEvent(event)
            }
            true
        }
    }

    /**
     * Snaps the player back to 0,0 and removes the drag listener.
     */
    fun disableMoving() {
        alterPlayer?.let {
            it.animate().x(0f).y(0f).setDuration(0).start()
            it.setOnTouchListener(null)
        }
    }

    fun makeStatusBarTransparent() {
        // Sets the status bar to the black colour resource.
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
    }

    /**
     * commitAllowingStateLoss lets removal happen even after the state is saved, and the container
     * is hidden only if a fragment was found.
     */
    fun removeVLCPlayerFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("VLCPlayerFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
            binding.alterPlayer.visibility = View.GONE
        }
    }

    private fun prepareAd() {
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@MainActivity) {}
        }
    }

    /**
     * "ri" loads a rewarded interstitial and "r" a rewarded ad, and any other type is ignored;
     * each shows as soon as it loads, and a failed load clears the stored ad.
     */
    private fun loadAd(key: String, type: String) {
        if (type == "ri") {
            val adRequest = AdRequest.Builder().build()
            RewardedInterstitialAd.load(this, key, adRequest, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.toString())
                    rewardedInterstitialAd = null
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    Log.d("TAG", "Ad was loaded.")
                    rewardedInterstitialAd = ad
                    showAd(type)
                }
            })
        } else if (type == "r") {
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(
                this,
                key,
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("TAG", adError.toString())
                        rewardedAd = null
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        Log.d("TAG", "Ad was loaded.")
                        rewardedAd = ad
                        showAd(type)
                    }
                },
            )
        }
    }

    /**
     * For "ri", closing the ad calls adSkipped on the page and a reward comes through
     * onUserEarnedReward; for "r", the reward lambda calls userRewarded.
     */
    private fun showAd(type: String) {
        if (type == "ri" && rewardedInterstitialAd != null) {
            rewardedInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    webView.evaluateJavascript("javascript:adSkipped();", null)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d("TAG", "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("TAG", "Ad showed fullscreen content.")
                }
            }
            rewardedInterstitialAd?.show(this, this)
        } else if (type == "r") {
            if (rewardedAd != null) {
                rewardedAd?.show(this) { _: RewardItem ->
                    Log.d("TAG", "User earned the reward.")
                    webView.evaluateJavascript("javascript:userRewarded();", null)
                }
            } else {
                Log.d("TAG", "The rewarded ad wasn't ready yet.")
            }
        }
    }

    /**
     * Reward path for the rewarded interstitial; the ad is cleared, so the next one needs a fresh
     * load.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d("TAG", "User earned reward.")
        webView.evaluateJavascript("javascript:userRewarded();", null)
        rewardedInterstitialAd = null
    }
}
