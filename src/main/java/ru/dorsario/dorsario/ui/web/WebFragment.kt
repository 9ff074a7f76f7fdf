/*
 * Hosts a WebView that shows the freight web application and connects it to native features.
 * onViewCreated configures the WebView and installs two clients. The chrome client offers a
 * camera-or-gallery chooser whose result comes back through resultChooser and onChooserResult to
 * the pending uploadMessage callback. The view client routes each navigation: to native login or
 * registration screens, to external apps, to saved .mht archives in web_cache, or to a network
 * load tracked by activeRequest, the progress overlay and a 10-second timeout job. Finished pages
 * may trigger script autologin, cookie parsing or a delayed archive save. The start URL is picked
 * by proceed once the view model supplies a domain, and the check LiveData drives location
 * permissions and LocationTrackerWorker.
 */
package ru.dorsario.dorsario.ui.web

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.kodein.di.direct
import org.kodein.di.generic.instance

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.services.LocationTrackerWorker
import ru.dorsario.dorsario.ui.auth.login.LoginViewModel
import ru.dorsario.dorsario.ui.base.BaseFragment
import ru.dorsario.dorsario.ui.common.ext.hasBackgroundPermissions
import ru.dorsario.dorsario.ui.common.ext.hasPermissions
import ru.dorsario.dorsario.ui.common.ext.noPostPermissions
import ru.dorsario.dorsario.ui.common.ext.toast
import ru.dorsario.dorsario.ui.main.MainViewModel
import ru.dorsario.dorsario.utils.ConnectionLiveData
import ru.dorsario.dorsario.utils.showDialogCountry
import ru.dorsario.dorsario.utils.trackEvent

import timber.log.Timber

const val URL_RUS = "https://freight-ru.example/"
const val URL_BEL = "https://freight-by.example/"
const val URL_KAZ = "https://freight-kz.example/"
const val URL_UKR = "https://freight-intl.example/Ukraina/"
const val URL_UZB = "https://freight-uz.example/"

class WebFragment : BaseFragment() {

    /**
     * Assigned only in onViewCreated, so every use goes through a safe call; calls made before
     * that point do nothing.
     */
    private var webView: WebView? = null
    /**
     * Shown when a tracked network navigation begins. It is hidden either when onPageFinished
     * reports that exact URL or when the 10-second timeout job fires, whichever comes first.
     */
    var viewProgressBar: View? = null
    /**
     * Covering view that is visible at start only when the activity was launched with the "auth"
     * extra. Any finished page other than the two login pages hides it.
     */
    private var viewBg: View? = null
    /**
     * Created on first access with the factory from the Kodein container, and scoped to this
     * fragment rather than to its activity.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>()).get(MainViewModel::class.java)
    }
    private val authModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>()).get(LoginViewModel::class.java)
    }
    /**
     * Base address chosen in proceed. onPageFinished reads its cookies on a /cab page, falling
     * back to URL while it is still null.
     */
    private var currentUrl: String? = null
    /**
     * Set by proceed to the base plus "apploginemail". Until then, onPageFinished and proceed fall
     * back to URL_LOGIN.
     */
    private var currentUrlLogin: String? = null
    private var currentUrlLoginPhone: String? = null
    /**
     * URL of the navigation currently shown with the overlay. A repeated shouldOverrideUrlLoading
     * call for the same string returns true, so the page is not loaded twice. It is cleared by a
     * matching onPageFinished or by the timeout.
     */
    private var activeRequest: String? = null
    /**
     * Overlay timeout coroutine. Each new tracked navigation cancels the previous one, so only the
     * latest timer can clear activeRequest and hide the overlay.
     */
    private var job: Job? = null
    /**
     * Delayed archive save started by onPageFinished. onPageStarted cancels it for pages outside
     * the one host it treats specially.
     */
    private var jobCache: Job? = null

    /**
     * Process-wide cookie store shared by every WebView. proceed writes into it, onPageFinished
     * reads from it, and the deauth handler clears it.
     */
    private val cookieManager = CookieManager.getInstance()

    companion object {
        // Compared with the base in proceed to decide whether to look for the main archive. It
        // also serves as the fallback address for the cookie lookup.
        private const val URL = "https://webapp-ru.example/"
        // Sent for every page except those whose URL contains the host checked in onPageStarted;
        // those pages get defaultUserAgent instead.
        private const val CUSTOM_USER_AGENT = "p24-app-android-webview"
        private const val URL_LOGIN = "https://webapp-ru.example/apploginemail"
        private const val URL_LOGIN_PHONE = "https://webapp-ru.example/applogintel"
    }

    /**
     * Callback handed over by WebView when a page asks for files. Each path that ends a chooser
     * session passes it either a result or null and then clears the field, so no callback is
     * answered twice.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null

    /**
     * Registered during construction, because the Activity Result API requires registration before
     * the fragment is created; launching happens later, from onShowFileChooser.
     */
    private val resultChooser = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onChooserResult(it)
    }

    /**
     * Builds the chooser answer. A gallery pick arrives as the intent's data string. A camera
     * capture usually arrives with no data string, so the photoPath set before launch is used
     * instead. On cancel, WebView receives null, which it treats as no file chosen.
     */
    private fun onChooserResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        var dataUrl: String? = null
        if (data != null) {
            dataUrl = data.dataString
        }

        if (resultCode == Activity.RESULT_OK) {
            var results: Array<Uri>? = null
            // Gallery result wins over the camera file: if both exist, only the picked item is
            // returned.
            if (dataUrl != null) {
                results = arrayOf(Uri.parse(dataUrl))
            } else {
                if (photoPath != null) {
                    results = arrayOf(photoPath!!)
                }
            }
            // If delivering the result throws, null is still sent so the page is not left waiting
            // for an answer.
            try {
                uploadMessage?.onReceiveValue(results)
                uploadMessage = null
            } catch (e: Exception) {
                e.printStackTrace()
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
        } else {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * FileProvider URI of the temporary file the camera writes into. It is reset to null each time
     * the chooser opens and set only after the file is created successfully.
     */
    private var photoPath: Uri? = null

    /**
     * Replaced in onViewCreated with the WebView's stock user agent before the custom one is
     * applied, so pages on the special host can have the stock value restored.
     */
    private var defaultUserAgent = CUSTOM_USER_AGENT

    /**
     * Last step of the location chain: if background location is granted, tracking starts; if it
     * is denied, nothing happens.
     */
    private val backgroundPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                LocationTrackerWorker.start(context)
            }
        }

    /**
     * Passes when every requested permission is granted, with the notification entry ignored. For
     * example, {notifications=false, fine=true, coarse=true} passes, while {fine=true,
     * coarse=false} stops the chain.
     */
    private val locationPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.all { it.key == Manifest.permission.POST_NOTIFICATIONS || it.value }) {
                // On API 29 and later, background location is requested separately after
                // foreground location. Earlier versions start tracking directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    LocationTrackerWorker.start(context)
                }
            }
        }

    /**
     * Notification permission is only requested here; its outcome does not change any behaviour.
     */
    private val postPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /**
     * Follows ConnectionLiveData, and a null status counts as offline. It starts as true, so a
     * save can run before the first status arrives. Archive saves happen only while it is true.
     */
    var connected: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById(R.id.webView)

        viewBg = view.findViewById(R.id.viewBg)
        viewProgressBar = view.findViewById(R.id.viewProgressBar)

        // Bound to the view lifecycle, so the callback is removed with the view. Back first walks
        // the WebView history. At the root, the callback disables itself before re-dispatching,
        // otherwise onBackPressed would call this same callback again.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (webView?.canGoBack() == true) {
                        webView?.goBack()
                    } else {
                        isEnabled = false
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
            })

        // A new observer is created for each view and stops with the view lifecycle.
        ConnectionLiveData(view.context).observe(viewLifecycleOwner) { status ->
            connected = status ?: false
        }

        // Archive folder in internal storage, shared by the view client and proceed. mkdirs does
        // nothing if the folder already exists.
        val directory = File(view.context.filesDir, "web_cache")
        directory.mkdirs()

        // Read before the next line overwrites it; otherwise the stock value could not be restored
        // later.
        defaultUserAgent = webView?.settings?.userAgentString ?: ""
        webView?.settings?.userAgentString = CUSTOM_USER_AGENT
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowContentAccess = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.databaseEnabled = true

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                super.onPermissionRequest(request)
            }

            // Opens a chooser that offers a camera capture, when one is possible, alongside a
            // gallery pick of images. Returning true promises WebView that filePathCallback will
            // be answered later through onChooserResult.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Any earlier pending callback is answered with null before being replaced, so
                // that request does not hang.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                photoPath = null
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera is offered only if some activity can handle the capture intent and
                // the temporary file can be created.
                if (takePictureIntent?.resolveActivity(requireActivity().packageManager) != null) {
                    try {
                        val photoFile = createImageFile()
                        // EXTRA_OUTPUT makes the camera write into the FileProvider URI. Because
                        // of this, the capture result carries no data, and onChooserResult falls
                        // back to photoPath.
                        takePictureIntent?.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(
                                requireContext(), "ru.dorsario.dorsario.fileprovider",
                                photoFile
                            ).also {
                                photoPath = it
                            }
                        )
                    } catch (ex: Exception) {
                        //error occurred while creating the File
                        Timber.tag("okh").e("on err file chooser $ex")
                        // When file creation fails, only the camera option is dropped; the gallery
                        // option is still offered.
                        takePictureIntent = null
                    }
                } else {
                    takePictureIntent = null
                }
                //now create "content selection intent"
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "image/*"
                //now create chooser
                val takePictureIntentArray =
                    if (takePictureIntent != null) arrayOf(
                        takePictureIntent
                    ) else arrayOf()
                // The gallery intent is the chooser's main target, and the camera intent is added
                // as an extra initial option when it exists.
                val intentChooser = Intent(Intent.ACTION_CHOOSER)
                intentChooser.putExtra(
                    Intent.EXTRA_INTENT,
                    contentSelectionIntent
                )
                intentChooser.putExtra(Intent.EXTRA_TITLE, "Выберите источник фото")
                intentChooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    takePictureIntentArray
                )
                // If no activity can show the chooser, the callback is dropped, a toast is shown,
                // and false tells WebView the request was not handled.
                try {
                    resultChooser.launch(intentChooser)
                } catch (e: ActivityNotFoundException) {
                    uploadMessage = null
                    toast("Невозможно выбрать файл")
                    return false
                }
                return true
            }
        }
        webView?.webViewClient = object : WebViewClient() {

            // Fires for every resource load, not only the main page. Any request whose URL
            // contains the deauth path stops location tracking, logs out the view model and
            // removes all cookies.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                if (url?.contains("webapp-ru.example/deauth") == true) {
                    LocationTrackerWorker.cancel(context)
                    viewModel.logout()
                    cookieManager.removeAllCookies { }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // WebResourceError.description exists only from API 23, so older versions log
                // nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Timber.tag("okh").e("url onReceivedError ${error?.description}")
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Timber.tag("okh").e("url onReceivedHttpError ${errorResponse?.reasonPhrase}")
            }

            // Picks the user agent before the page loads. For pages outside the special host, a
            // pending archive save is cancelled, so the save queued for the previous page cannot
            // write this new page into the previous page's file.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.tag("okh").e("url onPageStarted $url")
                if (url?.contains("evtatia.ru") == true) {
                    webView?.settings?.userAgentString = defaultUserAgent
                } else {
                    jobCache?.cancel()
                    webView?.settings?.userAgentString = CUSTOM_USER_AGENT
                }
            }

            // Runs after each page load and does three things in order: ends the overlay, runs the
            // login or cookie handling, then schedules an archive save.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.tag("okh").e("url onPageFinished $url")
                // Only an exact string match ends the overlay. If the reported URL differs from
                // the requested string, even just by a trailing slash, the overlay stays until the
                // timeout.
                if (url == activeRequest) {
                    activeRequest = null
                    viewProgressBar?.visibility = View.GONE
                }
                // Login URLs are compared exactly against the base plus "apploginemail" or
                // "applogintel". Either match injects the autologin script, and viewBg is left as
                // it is.
                when (url) {
                    (currentUrlLogin ?: URL_LOGIN) -> {
                        login()
                    }
                    (currentUrlLoginPhone ?: URL_LOGIN_PHONE) -> {
                        login()
                    }
                    else -> {
                        // Matches case-insensitively. For example, a URL ending in "/cab" or
                        // "/CAB" reads the cookies stored for currentUrl and passes them to
                        // parseCookies.
                        if (url?.endsWith("/cab", true) == true) {
                            val cookie = cookieManager.getCookie(currentUrl ?: URL)
                            viewModel.parseCookies(cookie)
                            viewBg?.visibility = View.GONE
                        } else {
                            viewBg?.visibility = View.GONE
                        }
                    }
                }
                // Only these exact addresses map to an archive file name; any other URL, including
                // a variant with a trailing slash, gets null and nothing is saved.
                val file = when (url) {
                    "https://webapp-ru.example/offer" -> {
                        File(directory, "offer.mht")
                    }
                    "https://webapp-ru.example/cabmenu" -> {
                        File(directory, "menu.mht")
                    }
                    "https://webapp-ru.example/offer?tender=1" -> {
                        File(directory, "tender.mht")
                    }
                    "https://webapp-ru.example/add" -> {
                        File(directory, "add.mht")
                    }
                    "https://webapp-ru.example/" -> {
                        File(directory, "main.mht")
                    }
                    "https://webapp-ru.example/cab/promotion" -> {
                        File(directory, "promotion.mht")
                    }
                    else -> {
                        null
                    }
                }
                // After waiting 2000 ms, the page currently shown in the WebView is archived,
                // provided a file was chosen and the device is online; the save overwrites any
                // older archive. The coroutine runs in the fragment's lifecycleScope.
                jobCache = lifecycleScope.launch {
                    delay(2000)
                    if (file != null && connected) {
                        view?.saveWebArchive(file.absolutePath)
                        Timber.tag("okh").e("file saved $file, ${file.length()}")
                    }
                }
            }

            // Returning true means the app handled the navigation and WebView does not load it.
            // Returning false lets WebView load it. Analytics run first, and only the first
            // matching substring fires; for example, a URL containing both "/reglogin/" and
            // "/add/" is tracked as add_vehicle.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val urlString = request?.url?.toString()
                Timber.tag("okh").e("url should $urlString")
                when {
                    urlString?.contains("/ts/") == true -> {
                        trackEvent("reach_payment", lifecycleScope)
                    }
                    urlString?.contains("/add/") == true -> {
                        trackEvent("add_vehicle", lifecycleScope)
                    }
                    urlString?.contains("/reglogin/add/") == true -> {
                        trackEvent("add_vehicle", lifecycleScope)
                    }
                    urlString?.contains("/reglogin/") == true -> {
                        trackEvent("reg_successful", lifecycleScope)
                    }
                    else -> {

                    }
                }
                if (urlString?.contains("webapp-ru.example/deauth") == true) {
                }
                // Login and registration pages on any country host open native screens only while
                // the user is not authorized. For an authorized user these branches fail, and the
                // URL falls through to the later branches and loads in the WebView.
                return when {
                    urlString?.contains("webapp-ru.example/applogintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_loginActivity)
                        true
                    }
                    urlString?.contains("webapp-by.example/applogintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_loginActivity)
                        true
                    }
                    urlString?.contains("webapp-kz.example/applogintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_loginActivity)
                        true
                    }
                    urlString?.contains("webapp-uz.example/applogintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_loginActivity)
                        true
                    }
                    urlString?.contains("webapp-com.example/Ukraina/applogintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_loginActivity)
                        true
                    }
                    urlString?.contains("webapp-ru.example/regintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-by.example/regintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-kz.example/regintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-uz.example/regintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-com.example/Ukraina/regintel") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-ru.example/reginmail") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-by.example/reginmail") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-kz.example/reginmail") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-uz.example/reginmail") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    urlString?.contains("webapp-com.example/Ukraina/reginmail") == true && !viewModel.isAuthorized() -> {
                        findNavController().navigate(R.id.action_web_regActivity)
                        true
                    }
                    // These schemes and hosts are handed to another app through openUrl. Returning
                    // true keeps WebView from trying to load them itself.
                    urlString?.startsWith("tg:resolve") == true
                            || urlString?.startsWith("tg://resolve") == true
                            || urlString?.startsWith("https://t.me") == true
                            || urlString?.startsWith("whatsapp:") == true
                            || urlString?.startsWith("tel:") == true
                            || urlString?.contains("nspk.ru/") == true -> {
                        openUrl(request?.url?.toString())
                        true
                    }
                    urlString == "https://webapp-ru.example/offer" || urlString == "https://webapp-ru.example/offer/" -> {
                        val file = File(directory, "offer.mht")
                        if (file.exists()) {
                            Timber.tag("okh").e("offer cache exist")
                            webView?.loadUrl("file://${file.absolutePath}")
                            true
                        } else {
                            Timber.tag("okh").e("offer cache does not exist")
                            // A repeated request for a URL that is already loading is swallowed,
                            // so the overlay and the timer are not restarted.
                            if (urlString == activeRequest) {
                                true
                            } else {
                                viewProgressBar?.visibility = View.VISIBLE
                                activeRequest = urlString
                                // Example: a tap at t=0 shows the overlay; if the page never
                                // reports finishing, the timer at t=10 s clears activeRequest and
                                // hides the overlay.
                                job?.cancel()
                                job = lifecycleScope.launch {
                                    delay(10000)
                                    activeRequest = null
                                    viewProgressBar?.visibility = View.GONE
                                }
                                false
                            }
                        }
                    }
                    urlString == "https://webapp-ru.example/offer?tender=1" -> {
                        val file = File(directory, "tender.mht")
                        if (file.exists()) {
                            Timber.tag("okh").e("tender cache exist")
                            webView?.loadUrl("file://${file.absolutePath}")
                            true
                        } else {
                            Timber.tag("okh").e("tender cache does not exist")
                            if (urlString == activeRequest) {
                                true
                            } else {
                                viewProgressBar?.visibility = View.VISIBLE
                                activeRequest = urlString
                                job?.cancel()
                                job = lifecycleScope.launch {
                                    delay(10000)
                                    activeRequest = null
                                    viewProgressBar?.visibility = View.GONE
                                }
                                false
                            }
                        }
                    }
                    urlString == "https://webapp-ru.example/add/" || urlString == "https://webapp-ru.example/add" -> {
                        val file = File(directory, "add.mht")
                        if (file.exists()) {
                            Timber.tag("okh").e("add cache exist")
                            webView?.loadUrl("file://${file.absolutePath}")
                            true
                        } else {
                            Timber.tag("okh").e("add cache does not exist")
                            if (urlString == activeRequest) {
                                true
                            } else {
                                viewProgressBar?.visibility = View.VISIBLE
                                activeRequest = urlString
                                job?.cancel()
                                job = lifecycleScope.launch {
                                    delay(10000)
                                    activeRequest = null
                                    viewProgressBar?.visibility = View.GONE
                                }
                                false
                            }
                        }
                    }
                    // The main page is never replaced by its archive. This branch only logs
                    // whether the archive exists, then applies the same duplicate guard and
                    // timeout as a normal load.
                    urlString == "https://webapp-ru.example/" || urlString == "https://webapp-ru.example" -> {
                        if (File(directory, "main.mht").exists()) {
                            Timber.tag("okh").e("main cache exist")
                        } else {
                            Timber.tag("okh").e("main cache does not exist")
                        }
                        if (urlString == activeRequest) {
                            true
                        } else {
                            viewProgressBar?.visibility = View.VISIBLE
                            activeRequest = urlString
                            job?.cancel()
                            job = lifecycleScope.launch {
                                delay(10000)
                                activeRequest = null
                                viewProgressBar?.visibility = View.GONE
                            }
                            false
                        }
                    }
                    urlString == "https://webapp-ru.example/cab/promotion" || urlString == "https://webapp-ru.example/promotion/" -> {
                        val file = File(directory, "promotion.mht")
                        if (file.exists()) {
                            Timber.tag("okh").e("promotion cache exist")
                            webView?.loadUrl("file://${file.absolutePath}")
                            true
                        } else {
                            Timber.tag("okh").e("promotion cache does not exist")
                            if (urlString == activeRequest) {
                                true
                            } else {
                                viewProgressBar?.visibility = View.VISIBLE
                                activeRequest = urlString
                                job?.cancel()
                                job = lifecycleScope.launch {
                                    delay(10000)
                                    activeRequest = null
                                    viewProgressBar?.visibility = View.GONE
                                }
                                false
                            }
                        }
                    }
                    else -> {
                        if (urlString == activeRequest) {
                            true
                        } else {
                            viewProgressBar?.visibility = View.VISIBLE
                            activeRequest = urlString
                            job?.cancel()
                            job = lifecycleScope.launch {
                                delay(10000)
                                activeRequest = null
                                viewProgressBar?.visibility = View.GONE
                            }
                            false
                        }
                    }
                }
            }

            // On API 24 and later WebView calls the request overload above; this String overload
            // applies only to older versions, where every URL is loaded without routing.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }

        // Launch inputs from the activity intent: a deep-link URI, the auth flag, an offer id and
        // an explicit URL. proceed resolves which one wins.
        val uri = activity?.intent?.data
        val auth = activity?.intent?.getBooleanExtra("auth", false) ?: false
        val offer = activity?.intent?.getStringExtra("offerId")
        val url = activity?.intent?.getStringExtra("url")

        viewBg?.visibility = if (!auth) View.GONE else View.VISIBLE
        // The domain comes from viewModel.getUrl(). If it equals the Ukraina address, the user
        // first picks a country, and the dialog index selects the base: 0 Russia, 1 Ukraina, 2
        // Kazakhstan, 3 Belarus, any other index Uzbekistan. Otherwise the domain is used
        // directly.
        lifecycleScope.launch {
            val domain = viewModel.getUrl()
            if (domain == "https://webapp-com.example/Ukraina/") {
                context?.let {
                    it.showDialogCountry { _, which ->
                        proceed(
                            uri, auth, offer, url, directory,
                            when (which) {
                                0 -> "https://webapp-ru.example/"
                                1 -> "https://webapp-com.example/Ukraina/"
                                2 -> "https://webapp-kz.example/"
                                3 -> "https://webapp-by.example/"
                                else -> "https://webapp-uz.example/"
                            }
                        )
                    }
                }
            } else {
                proceed(uri, auth, offer, url, directory, domain)
            }
            // Runs right after proceed is called or the dialog is shown, without waiting for the
            // dialog to be answered.
            if (viewModel.isAuthorized()) {
                viewModel.push()
            }
        }

        // Loading and Error do nothing. Success(true) makes sure location tracking runs, asking
        // for any missing permissions first. Success(false) stops tracking.
        viewModel.check.observe(viewLifecycleOwner) {
            when (it) {
                is Result.Loading -> {

                }
                is Result.Error -> {

                }
                is Result.Success -> {
                    if (it.data) {
                        // If all permissions are already held, tracking starts at once. With only
                        // foreground location held, background location is requested on API 29 and
                        // later. With none held, foreground location is requested, together with
                        // notifications on API 33 and later.
                        if (hasPermissions() && hasBackgroundPermissions()) {
                            LocationTrackerWorker.start(context)
                            if (noPostPermissions()) {
                                postPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        } else {
                            if (hasPermissions()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    backgroundPermission.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                } else {
                                    LocationTrackerWorker.start(context)
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    locationPermissions.launch(
                                        arrayOf(
                                            Manifest.permission.POST_NOTIFICATIONS,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                        )
                                    )
                                } else {
                                    locationPermissions.launch(
                                        arrayOf(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        LocationTrackerWorker.cancel(context)
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        viewModel.isAuthorized()
    }

    /**
     * Passes the URL to whatever app handles it. A failure, such as no app handling the scheme, is
     * only printed.
     */
    private fun openUrl(url: String?) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the base and the login URLs derived from it, writes the two saved cookies for the
     * base before any load so the first request carries them, and then loads exactly one start
     * URL.
     */
    private fun proceed(
        uri: Uri?,
        auth: Boolean,
        offer: String?,
        url: String?,
        directory: File,
        baseUrl: String
    ) {
        currentUrl = baseUrl
        // For example, a base ending in "/" becomes that base followed by "apploginemail" here and
        // by "applogintel" on the next line.
        currentUrlLogin = "${baseUrl}apploginemail"
        currentUrlLoginPhone = "${baseUrl}applogintel"
        viewModel.getCookie1()?.let { cookieManager.setCookie(baseUrl, it) }
        viewModel.getCookie2()?.let { cookieManager.setCookie(baseUrl, it) }
        when {
            // A deep link wins when it is an http or https URL. A null URI becomes the string
            // "null", which fails the check and falls to the else branch.
            URLUtil.isNetworkUrl(uri.toString()) -> {
                webView?.loadUrl(uri.toString())
            }
            else -> {
                // Priority order: the auth flag first, picking the email or phone login page by
                // whether the stored login contains "@". Next, with no URL given, the base or an
                // offer link, for example offer "123" gives the base plus "?z=123". Then a network
                // URL as given. Otherwise the base.
                webView?.loadUrl(
                    when {
                        auth -> {
                            if (viewModel.getLogin()?.contains("@") == true) {
                                currentUrlLogin ?: URL_LOGIN
                            } else {
                                currentUrlLoginPhone ?: URL_LOGIN_PHONE
                            }
                        }
                        url.isNullOrEmpty() -> {
                            if (offer.isNullOrEmpty()) {
                                if (baseUrl == URL) {
                                    // This check only logs whether the main archive exists; the
                                    // value returned by the branch is baseUrl either way.
                                    val mainArchive = File(directory, "main.mht")
                                    if (mainArchive.exists()) {
                                        Timber.tag("okh").e("start main cache exist")
                                        mainArchive.absolutePath
                                    } else {
                                        Timber.tag("okh").e("start main cache does not exist")
                                    }
                                }
                                baseUrl
                            } else {
                                "${baseUrl}?z=$offer"
                            }
                        }
                        URLUtil.isNetworkUrl(url) -> {
                            url
                        }
                        else -> {
                            baseUrl
                        }
                    }
                )
            }
        }
    }

    /**
     * Needs both a stored login and a stored password, and returns silently if either is missing.
     * The script runs on the WebView's message queue after the finished page has settled.
     */
    private fun login() {
        val login = viewModel.getLogin() ?: return
        val pwd = viewModel.getPwd() ?: return
        val js = if (login.contains("@")) {
            getAutologinJS(login, pwd)
        } else {
            getAutologinPhoneJS(login, pwd)
        }
        webView?.post {
            webView?.evaluateJavascript(js) {
                Timber.tag("okh").e("js autologin evaluated")
            }
        }
    }

    // Values are quoted as JS string literals so credentials can't break out of the script
    private fun getAutologinJS(login: String, pwd: String) =
        """
            javascript:(function(){
                document.getElementById("login").value = ${JSONObject.quote(login)};
                document.getElementById("password").value = ${JSONObject.quote(pwd)};
                document.getElementById("submit").click();
            })();
            """

    /**
     * Same flow as the email script, except that the login goes into the "auth_phone" field.
     */
    private fun getAutologinPhoneJS(login: String, pwd: String) =
        """
            javascript:(function(){
                document.getElementById("auth_phone").value = ${JSONObject.quote(login)};
                document.getElementById("password").value = ${JSONObject.quote(pwd)};
                document.getElementById("submit").click();
            })();
            """

    /**
     * Creates a new empty file in the app's external Pictures folder. The name is "JPEG_", a
     * timestamp in yyyyMMdd_HHmmss form, and a random suffix added by createTempFile. checkNotNull
     * throws when that storage is unavailable, and onShowFileChooser catches the error and drops
     * the camera option.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = checkNotNull(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        storageDir.mkdirs()
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
}
