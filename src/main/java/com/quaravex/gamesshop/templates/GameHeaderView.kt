/*
 * Shows a game's header and switches it between a resting look and three progress looks
 * (launching, waiting for download, downloading with a percent) as article state and download
 * progress events arrive. setData stores the article map, wires the developer and category tap
 * handlers and calls updateView, which picks the look from the state manager and the game type.
 * The event methods and the tap handlers read the stored map, so setData must run before any of
 * them, or the lateinit field throws. Cloud games record their last seen state in a companion map
 * shared by every instance, which is how the step out of purchasing is detected.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline

import co.uk.infomedia.humley.orangejuegos.R

import com.quaravex.nitro.ArticleState
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.download.FileDownloadingProgressEvent
import com.quaravex.nitro.event.ArticleStateUpdateEvent
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.DynamicViewContainer
import com.quaravex.nitro.templates.DynamicViewInfo
import com.quaravex.nitro.templates.ViewTagHelper
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getString

import player.ArticleStateCodes
import gametype.GameTypeUtils

class GameHeaderView : ConstraintLayout, DynamicViewContainer {

    /**
     * Article map for this header; replaced by setData and by a matching ArticleStateUpdateEvent.
     * The tap handlers read it when tapped, so they see whichever map is current.
     */
    private lateinit var data: HashMap<String, Any>
    /**
     * Set only when the key path holds a String; otherwise null, and the developer tap then sends
     * no "navigation" entry.
     */
    private var moreButtonNavigationData: String? = null
    private val localizationManager: LocalizationManager = NitroApplication.getInstance().localizationManager
    /**
     * One shared Runnable so removeCallbacks can cancel a reset that is already posted; a new
     * lambda per post could not be removed.
     */
    private val setDefaultStateAction = Runnable { setDefaultState() }

    /**
     * Each constructor inflates the same layout with attachToRoot true, so its children become
     * direct children of this view and findViewById finds them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.game_header_view, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.game_header_view, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.game_header_view, this, true)
    }

    /**
     * A positive value is shown as given; zero or less falls back to the progress DataManager
     * stored for this article. For example, setDownloadingState() with its default 0 shows the
     * stored percent, say 37, instead of resetting the bar to 0.
     */
    private fun setProgress(progress: Int) {
        if (progress > 0) {
            findViewById<DynamicTextView>(R.id.dtvDownloadStatus)
                .setContent(
                    localizationManager.getTranslatedStringById(
                        R.string.game_downloading_progress, progress
                    )
                )
            findViewById<ProgressBar>(R.id.progressBar).progress = progress
        } else {
            val progressFromDb = DataManager.getInstance().getArticleDownloadProgress(data)
            findViewById<DynamicTextView>(R.id.dtvDownloadStatus)
                .setContent(
                    localizationManager.getTranslatedStringById(
                        R.string.game_downloading_progress, progressFromDb
                    )
                )
            findViewById<ProgressBar>(R.id.progressBar).progress = progressFromDb
        }
    }

    /**
     * Only a visible, determinate bar counts: the launching and waiting states show an
     * indeterminate one. Hiding sets it INVISIBLE.
     */
    private fun isInDownloadingState(): Boolean {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        return progressBar.visibility == VISIBLE && !progressBar.isIndeterminate
    }

    /**
     * Shrinks the icon and swaps the developer/category group for the status text. requestLayout
     * is needed because changing width and height on the params does not by itself trigger a new
     * layout pass.
     */
    private fun showProgressIndicators() {
        findViewById<DynamicImageView>(R.id.icon).apply {
            this.layoutParams!!.width = this.resources.getDimension(
                R.dimen.small_icon_size
            ).toInt()
            this.layoutParams!!.height = this.resources.getDimension(
                R.dimen.small_icon_size
            ).toInt()
            this.requestLayout()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
        findViewById<Group>(R.id.groupDeveloperAndCategory).visibility = GONE
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).visibility = VISIBLE
    }

    /**
     * Differs from the download variant only in the indeterminate tint colour, which marks
     * launching apart from waiting or downloading.
     */
    private fun showLoadingProgressIndicators() {
        showProgressIndicators()
        Utils.setIndeterminateProgressTint(
            findViewById(R.id.progressBar),
            R.color.progressBar_gameDownloading_indeterminate
        )
    }

    private fun showDownLoadingProgressIndicators() {
        showProgressIndicators()
        Utils.setIndeterminateProgressTint(
            findViewById(R.id.progressBar),
            R.color.progressBar_indeterminate
        )
    }

    /**
     * Undoes showProgressIndicators. The bar becomes INVISIBLE rather than GONE, so it keeps its
     * place in the layout, and isInDownloadingState reads it as not downloading.
     */
    private fun hideDownloadProgressIndicators() {
        findViewById<DynamicImageView>(R.id.icon).apply {
            this.layoutParams!!.width = this.resources.getDimension(
                R.dimen.default_icon_size
            ).toInt()
            this.layoutParams!!.height = this.resources.getDimension(
                R.dimen.default_icon_size
            ).toInt()
            this.requestLayout()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = INVISIBLE
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).visibility = GONE
        findViewById<Group>(R.id.groupDeveloperAndCategory).visibility = VISIBLE
    }

    private fun setCategoryClickListener() {
        findViewById<DynamicTextView>(R.id.dtvCategory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Library.handleClick(context, v, "clickUrl", object : HashMap<String?, Any>() {
                    init {
                        if (data.containsKey("genres")) {
                            val genres = data["genres"] as List<Map<*, *>>

                            var id = if (genres.isNotEmpty() && genres[0].containsKey("name"))
                                genres[0]["name"].toString() else ""

                            var title = if (genres.isNotEmpty() && genres[0].containsKey("localizedName"))
                                genres[0]["localizedName"].toString() else ""
                            put("id", id)
                            put("title", title)
                        }
                        put("structureref", getString(R.string.structure_genre_id))
                        put("clickUrl", String.format("%s://%s", "structureref",
                                getString(R.string.structure_genre_id)))
                    }
                })
            }
        })
    }

    private fun setDeveloperClickListener() {
        findViewById<DynamicTextView>(R.id.dtvDeveloper).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Map for the developer details screen: article id, optional developer name, first
                // genre's name and localized name, and optional navigation data.
                Library.handleClick(context, v, "clickUrl", object : HashMap<String, Any>() {
                    init {
                        put("id", data["id"].toString())
                        if (data.containsKey("developerName")) {
                            put("developerName",
                                    data["developerName"].toString())
                        }

                        var genreName = ""
                        var genreTitle = ""
                        if (data.containsKey("genres")) {
                            val list = data["genres"] as List<Map<String, Any?>>?
                            list?.firstOrNull()?.let {
                                genreName = it.get("name").toString()
                                genreTitle = it.get("localizedName").toString()
                            }
                        }
                        put("genre", genreName)
                        put("genreTitle", genreTitle)
                        moreButtonNavigationData?.let {
                            put("navigation", moreButtonNavigationData!!)
                        }
                        put("clickUrl", String.format("%s://%s", "structureref",
                                getString(R.string.structure_developer_details_id)))
                    }
                })
            }
        })
    }

    /**
     * The separator is shown only when "genres" holds a non-empty list; an absent, null or empty
     * list hides it.
     */
    private fun setDeveloperSeparatorVisibility() {
        findViewById<View>(R.id.developerSeparator).apply {
            this.visibility = VISIBLE
            if ((data["genres"] as List<*>?).isNullOrEmpty()) {
                this.visibility = GONE
            }
        }
    }

    /**
     * Order matters: the indicators are made visible first, then the bar is made determinate, so
     * isInDownloadingState becomes true before the percent is set.
     */
    private fun setDownloadingState(progress: Int = 0) {
        showDownLoadingProgressIndicators()
        findViewById<ProgressBar>(R.id.progressBar).apply {
            isIndeterminate = false
        }
        setProgress(progress)
    }

    /**
     * An indeterminate bar keeps isInDownloadingState false, so the first progress event for the
     * article switches to the determinate downloading look.
     */
    private fun setWaitingForDownloadState() {
        showDownLoadingProgressIndicators()
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).setContent(
            localizationManager.getTranslatedStringById(R.string.game_download_pending)
        )
        findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
    }

    private fun setLaunchingState() {
        showLoadingProgressIndicators()
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus)
            .setContent(localizationManager.getTranslatedStringById(R.string.game_loading))
        findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
    }

    internal fun setDefaultState() {
        hideDownloadProgressIndicators()
    }

    /**
     * Checks run in a fixed order: local game, then cloud game, then the DOWNLOADING state, else
     * the resting look. A game type match never falls through to the download check.
     */
    private fun updateView(data: HashMap<String, Any>) {
        val articleState = Library.getStateManager().getArticleState(data)

        if (GameTypeUtils.isLocalGame(data)) {
            if (ArticleState.checkCurrentState(articleState, ArticleState.PENDING)) {
                setLaunchingState()
            } else {
                // A local game that is not pending returns to rest after 2000 ms; removing the
                // earlier post first means only the latest update's timer counts.
                removeCallbacks(setDefaultStateAction)
                postDelayed(setDefaultStateAction, 2000)
            }
        } else if (GameTypeUtils.isCloudGame(data)) {

            if (ArticleState.checkCurrentState(articleState, ArticleStateCodes.CLOUD_STATE)) {
                // Launching is shown only on the update where the previous recorded state was
                // exactly PURCHASING. Example: article "42" recorded as PURCHASING, then an update
                // matching CLOUD_STATE shows launching and resets after 2 s; the next update finds
                // the new state recorded and shows nothing.
                val previousArticleState = cloudGamesPreviousStates.get(data.get("id").toString())
                if (previousArticleState != null && previousArticleState == ArticleState.PURCHASING) {
                    setLaunchingState()
                    removeCallbacks(setDefaultStateAction)
                    postDelayed(setDefaultStateAction, 2000)
                }
            }
            // Recorded after the check on every cloud update, so the comparison always uses the
            // state before this one.
            cloudGamesPreviousStates.put(data.get("id").toString(), articleState)
        } else if (ArticleState.checkCurrentState(articleState, ArticleState.DOWNLOADING)) {
            // A download that is also pending shows the waiting text with an indeterminate bar;
            // otherwise the determinate bar starts from the stored progress.
            if (ArticleState.checkCurrentState(articleState, ArticleState.PENDING)) {
                setWaitingForDownloadState()
            } else {
                setDownloadingState()
            }
        } else {
            setDefaultState()
        }
    }

    // region Overrides

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Styling runs once the inflated children exist, so the progress bar can be found.
        NitroApplication.getInstance().flavorDelegate.stylizeLoadingIndicator(findViewById(R.id.progressBar))
    }

    // endregion

    companion object {

        // Last seen article state of each cloud game, keyed by article id
        val cloudGamesPreviousStates = mutableMapOf<String, Int>()
    }

    // region Events

    fun onDownloadProgressUpdated(event: FileDownloadingProgressEvent?) {
        event?.also {
            // Events for other articles are ignored. The first matching event switches to the
            // downloading look if it is not already shown, stores the percent so a later fallback
            // in setProgress can reload it, and then shows it.
            if ((data["id"] as String) == it.articleId) {
                if (!isInDownloadingState()) {
                    setDownloadingState(event.progress)
                }
                DataManager.getInstance().storeArticleDownloadProgress(data, event.progress)
                setProgress(event.progress)
            }
        }
    }

    fun onArticleStateUpdated(event: ArticleStateUpdateEvent?) {
        event?.also {
            // On a matching id the whole stored map is replaced by the event's map, and the
            // PURCHASED flag is written into that same map object before the view is updated.
            if (data["id"] == it.articleMap["id"]) {
                data = it.articleMap
                if ((data["articleState"] as Int) == ArticleState.PURCHASED) {
                    data["reloadWalletArticle"] = true
                }
                updateView(data)
            }
        }
    }

    // endregion

    // region Delegates

    override fun setData(data: HashMap<String, Any>) {
        // "image" is copied to "icon" before applySections so the copied value is present when the
        // sections are applied. The map is stored before the listeners and updateView run, since
        // they read it.
        data["image"]?.let { data["icon"] = it }
        ViewTagHelper.applySections(this, data)
        this.data = data
        this.moreButtonNavigationData = Utils.getObjectForKeyPath(data,
                "moreButtonNavigationData") as? String
        setDeveloperSeparatorVisibility()
        setDeveloperClickListener()
        setCategoryClickListener()
        updateView(data)
    }

    /**
     * These container methods hand this view to DynamicViewInfo and ViewTagHelper, which do the
     * tag and template work.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo {
        return DynamicViewInfo.getViewInfo(context, this, this)
    }

    override fun getTemplateName(): String {
        return ViewTagHelper.getContainerSnakeName(this)
    }

    override fun getViewsByTag(root: ViewGroup?, tag: String?): ArrayList<*> {
        return ViewTagHelper.collectViewsByTag(this, root, tag)
    }

    override fun getTags(root: ViewGroup?): ArrayList<*> {
        return ViewTagHelper.collectTags(this, root)
    }

    override fun getTags(): ArrayList<*> {
        return ViewTagHelper.getTags(this)
    }

    // endregion

    fun setEndGuidelineForCategory(r: Int) {
        // guideEnd is the guideline's distance from the parent's end in pixels; assigning the
        // params back makes the layout pick up the change.
        findViewById<Guideline>(R.id.endGuidelineForCategory).apply {
            val params = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                guideEnd= r
            }
            this@GameHeaderView.findViewById<Guideline>(R.id.endGuidelineForCategory).layoutParams = params
        }
    }

    fun setEndGuidelineForTitle(r: Int) {
        // Same as the category guideline, applied to the title's end guideline.
        findViewById<Guideline>(R.id.endGuidelineForTitle).apply {
            val params = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                guideEnd= r
            }
            this@GameHeaderView.findViewById<Guideline>(R.id.endGuidelineForTitle).layoutParams = params
        }
    }
}
