/*
 * Builds the expanded view of a stylized basic rich push notification, adapts compat action-mode
 * callbacks to the platform ActionMode.Callback, and also serves as a provider, a settings
 * builder, a repository helper and a dependency sorter. The four untyped fields carry different
 * objects for each role, and each method casts them to the types it needs. The notification path
 * runs from showRichNotification through createExpandedBigPictureView and then
 * applyExpandedMaxLines or applyCollapsedMessage, and ends by setting the builder's
 * bigContentView. The action-mode methods share a wrapper list in metaData and a menu cache in
 * sdkInstance, so the same mode and menu always get the same wrapper. A method called on an
 * instance set up for another role fails its casts and throws ClassCastException.
 */
package app.engine

import android.content.Context
import android.database.Cursor
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.RemoteViews
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.actionmodes.ActionModeCallback
import app.actionmodes.ActionModeWrapper
import app.actionmodes.CompatActionMode
import app.audio.AudioSettings
import campaign.data.LocalRepositoryLogMessage
import campaign.data.LocalRepositoryPayloadMessage
import app.coreinternal.CoreRepositoryProvider
import app.eventstore.EventRepository
import app.expanded.ExpandedTemplate
import app.helpers.StringHelper
import app.inject.ObjectFactory
import app.logging.Logger
import app.logs.StylizedBasicLogSupplier
import app.menuitems.CompatMenuItem
import app.menus.CompatMenu
import app.menus.MenuItemWrapper
import app.menus.MenuWrapper
import app.meta.NotificationMetaData
import app.payload.DefaultText
import app.providers.InstanceProvider
import app.query.Chain
import app.richnotification.Ids
import app.richnotification.Layouts
import app.richpush.InAppViewHelper
import app.scheduling.JobScheduling
import app.scheduling.StartupWork
import app.sdk.SdkInstance
import app.sorting.StatementQuery
import app.storage.TrackingStore
import app.support.CursorColumns
import app.support.DatabaseQueries
import app.support.DeferredProvider
import app.support.TemplateUtils
import app.sync.SyncGuard
import app.templates.Template
import io.flutter.plugins.webviewflutter.F_2
import io.flutter.plugins.webviewflutter.n_2
import io.flutter.plugins.webviewflutter.w_2
import java.util.concurrent.Executor

/**
 * The ActionModeCallback methods unwrap compat modes and menus into platform wrappers and forward
 * to the ActionMode.Callback held in context, while the ObjectFactory get assembles a StartupWork.
 */
class RichPushNotifier : ActionModeCallback, ObjectFactory {

    // Each field holds a different object depending on the role the instance is built for.
    @JvmField
    var context: Any? = null

    /**
     * Holds a Template for notifications, a Context for building action-mode and menu wrappers, an
     * SdkInstance for the repository queries, a map of dependency lists for visitDependency, a
     * SystemIdInfoDao, or the sample rate as an Int.
     */
    @JvmField
    var template: Any? = null

    /**
     * Holds the NotificationMetaData, the list of ActionModeWrapper objects, a TrackingStore, a
     * w_2, a DeferredProvider for JobScheduling, or the channel count as an Int.
     */
    @JvmField
    var metaData: Any? = null

    /**
     * Holds the SdkInstance, the cache mapping each CompatMenu to its Menu wrapper, an
     * InstanceProvider for SyncGuard, or the audio format as an Int.
     */
    @JvmField
    var sdkInstance: Any? = null

    /**
     * Sets up the notification role, in which all four fields are typed as the methods that build
     * RemoteViews expect.
     */
    constructor(
        context: Context,
        template: Template,
        metaData: NotificationMetaData,
        sdkInstance: SdkInstance,
    ) {
        this.context = context
        this.template = template
        this.metaData = metaData
        this.sdkInstance = sdkInstance
    }

    constructor()

    /**
     * Reuses the cached wrapper for this mode, wraps the item with template as the Context, and
     * returns whatever the platform callback returns.
     */
    override fun handleActionItemClick(mode: CompatActionMode, item: MenuItem): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val menuItem = MenuItemWrapper(template as Context, item as CompatMenuItem)
        return (context as ActionMode.Callback).onActionItemClicked(wrapper, menuItem)
    }

    /**
     * Reads each dependency from its provider only when called, so every call builds a new
     * StartupWork with the instances the providers hand out at that moment.
     */
    override fun get(): Any {
        val executor = (context as InstanceProvider).get() as Executor
        val eventRepository = (template as InstanceProvider).get() as EventRepository
        val jobScheduling = (metaData as DeferredProvider).get() as JobScheduling
        val syncGuard = (sdkInstance as InstanceProvider).get() as SyncGuard
        return StartupWork(executor, eventRepository, jobScheduling, syncGuard)
    }

    /**
     * Does nothing when the template has no expanded template; it takes metaData from the field
     * rather than from a parameter.
     */
    fun applyExpandedMaxLines(
        isRepostEnabled: Boolean,
        template: Template,
        expandedRemoteViews: RemoteViews,
        helper: InAppViewHelper,
        hasImage: Boolean
    ) {
        // Adjust max lines based on content
        val expandableElements = template.expandedTemplate as ExpandedTemplate? ?: return
        // The first matching branch wins. With cards and an image the limit is 2 lines, even when
        // there are no buttons. With no cards or no image, no action buttons and isRepostEnabled
        // false, the limit is 11. Every other case gets 9.
        when {
            expandableElements.cards.isNotEmpty() && hasImage ->
                expandedRemoteViews.setInt(Ids.message, "setMaxLines", 2)

            expandableElements.actionButtons.isEmpty() && !isRepostEnabled ->
                expandedRemoteViews.setInt(Ids.message, "setMaxLines", 11)

            else -> expandedRemoteViews.setInt(Ids.message, "setMaxLines", 9)
        }

        // Runs after the line limit is set, and uses the expanded root view as its target.
        helper.setBigText(
            expandedRemoteViews,
            Ids.expandedRootView,
            template,
            metaData as NotificationMetaData
        )
    }

    /**
     * Called by showRichNotification on the expanded RemoteViews when the layout is not the
     * decorated style, so the message text uses the collapsed sizing rules.
     */
    fun applyCollapsedMessage(
        template: Template,
        collapsedRemoteViews: RemoteViews,
        helper: InAppViewHelper,
        hasImage: Boolean
    ) {
        val expandableElements = template.expandedTemplate as ExpandedTemplate? ?: return

        // Each branch sets both single-line and max-lines, so the outcome depends only on which
        // branch runs. Cards with an image give one line, action buttons give 10, and anything
        // else gives 13.
        if (expandableElements.cards.isNotEmpty() && hasImage) {
            collapsedRemoteViews.setBoolean(Ids.message, "setSingleLine", true)
            collapsedRemoteViews.setInt(Ids.message, "setMaxLines", 1)
        } else if (expandableElements.actionButtons.isNotEmpty()) {
            collapsedRemoteViews.setBoolean(Ids.message, "setSingleLine", false)
            collapsedRemoteViews.setInt(Ids.message, "setMaxLines", 10)
        } else {
            collapsedRemoteViews.setBoolean(Ids.message, "setSingleLine", false)
            collapsedRemoteViews.setInt(Ids.message, "setMaxLines", 13)
        }

        // Reads context and metaData from the fields, so this call needs the notification role.
        helper.setCollapsedContent(
            metaData as NotificationMetaData,
            template,
            context as Context,
            collapsedRemoteViews
        )
    }

    /**
     * The wrapper stays in the metaData list after the mode is destroyed.
     */
    override fun destroyActionMode(mode: CompatActionMode) {
        val wrapper = getOrCreateActionModeWrapper(mode)
        return (context as ActionMode.Callback).onDestroyActionMode(wrapper)
    }

    /**
     * The menu cache is keyed by the CompatMenu. The first prepare or create stores a MenuWrapper,
     * and later calls pass that same wrapper to the platform callback.
     */
    override fun prepareActionMode(mode: CompatActionMode, menuBuilder: CompatMenu): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val menus = sdkInstance as androidx.collection.l<Any?, Any?>
        var androidMenu = menus.get(menuBuilder) as Menu?
        if (androidMenu == null) {
            androidMenu = MenuWrapper(template as Context, menuBuilder)
            menus.put(menuBuilder, androidMenu)
        }
        return (context as ActionMode.Callback).onPrepareActionMode(wrapper, androidMenu)
    }

    /**
     * Builds AudioSettings from the four Int fields, then checks them and gathers the name of
     * every invalid one before failing.
     */
    fun buildAudioConfig(): AudioSettings {
        var missingProperties = ""
        if ("".isNotEmpty()) {
            throw IllegalStateException("Missing required properties:".plus(""))
        }
        // Each cast throws if its field is null or not an Int.
        val audioSource = context as Int
        val sampleRate = template as Int
        val channelCount = metaData as Int
        val audioFormat = sdkInstance as Int
        val settings = AudioSettings(audioSource, sampleRate, channelCount, audioFormat)
        // Names are appended in a fixed order. For example, audioSource -1 with sampleRate 0 gives
        // the message suffix " audioSource sampleRate".
        if (audioSource == -1) missingProperties = " audioSource"
        if (sampleRate <= 0) missingProperties = missingProperties.plus(" sampleRate")
        if (channelCount <= 0) missingProperties = StringHelper.concat(missingProperties, " channelCount")
        if (audioFormat == -1) missingProperties = StringHelper.concat(missingProperties, " audioFormat")

        // require throws IllegalArgumentException, and the settings object already built is
        // discarded.
        require(missingProperties.isEmpty()) {
            "Required settings missing or non-positive:".plus(missingProperties)
        }

        return settings
    }

    /**
     * Returns true only after bigContentView is set. It returns false when there is no expanded
     * template, when the title or message is blank, or when there is nothing to show, and it logs
     * any Throwable raised on the way and returns false.
     */
    fun showRichNotification(): Boolean {
        val appContext = context as Context
        val sdk = sdkInstance as SdkInstance
        val notificationMetaData = metaData as NotificationMetaData
        val richTemplate = template as Template
        val expandableElements = richTemplate.expandedTemplate as ExpandedTemplate? ?: return false
        return try {
            val mediaDetails = richTemplate.defaultText as DefaultText

            // Both title and message must hold non-whitespace text before any view is built.
            if (mediaDetails.title.isBlank() || mediaDetails.message.isBlank()) {
                Logger.log(sdk.logger, 1, null, null, StylizedBasicLogSupplier(this, 0), 6)
                return false
            }

            Logger.log(sdk.logger, 0, null, null, StylizedBasicLogSupplier(this, 1), 7)
            Logger.log(sdk.logger, 0, null, null, StylizedBasicLogSupplier(this, 2), 7)

            // The action-button layout is chosen whenever the template defines buttons.
            val isRepostEnabled = expandableElements.actionButtons.isNotEmpty()
            val pushPayload = notificationMetaData.payload
            val expandedRemoteViews = createExpandedBigPictureView(isRepostEnabled, pushPayload.features.actionsEnabled)

            // With no cards and no buttons, the notification can go on only in decorated style
            // with actions enabled; otherwise the view just created is dropped.
            if (expandableElements.cards.isEmpty() &&
                expandableElements.actionButtons.isEmpty() &&
                !(TemplateUtils.isDecoratedStyle() && pushPayload.features.actionsEnabled)) {
                return false
            }

            val helper = InAppViewHelper(sdk, 14)

            // Set background color
            InAppViewHelper.setBackgroundColor(
                expandableElements.layoutStyle,
                expandedRemoteViews,
                Ids.expandedRootView
            )

            // Set texts and header
            InAppViewHelper.setTextsAndHeader(
                expandedRemoteViews,
                mediaDetails,
                TemplateUtils.formattedTime(appContext),
                richTemplate.headerStyle
            )

            // Set image if present in expanded view
            val hasImage = if (expandableElements.cards.isNotEmpty()) {
                helper.setImageWidget(notificationMetaData, richTemplate, appContext, expandedRemoteViews)
            } else {
                if (TemplateUtils.isDecoratedStyle()) {
                    expandedRemoteViews.setViewVisibility(Ids.centerInsideImage, View.GONE)
                    expandedRemoteViews.setViewVisibility(Ids.centerCropImage, View.GONE)
                } else {
                    expandedRemoteViews.setViewVisibility(Ids.horizontalFitCenterImage, View.GONE)
                    expandedRemoteViews.setViewVisibility(Ids.verticalImage, View.GONE)
                    expandedRemoteViews.setViewVisibility(Ids.horizontalCenterCropImage, View.GONE)
                }
                false
            }

            val isRepostEnabled1 = pushPayload.features.actionsEnabled
            // Decorated style sizes the message with the expanded rules, and the other style uses
            // the collapsed rules on the same expanded views.
            if (TemplateUtils.isDecoratedStyle()) applyExpandedMaxLines(
                isRepostEnabled1, richTemplate, expandedRemoteViews, helper, hasImage
            ) else applyCollapsedMessage(richTemplate, expandedRemoteViews, helper, hasImage)

            helper.setLargeIcon(expandedRemoteViews, richTemplate, pushPayload)

            // Add action buttons
            if (expandableElements.actionButtons.isNotEmpty() || pushPayload.features.actionsEnabled) {
                helper.setActionButtons(
                    context as Context, notificationMetaData, richTemplate, expandedRemoteViews,
                    (richTemplate.expandedTemplate as ExpandedTemplate).actionButtons,
                    notificationMetaData.payload.features.actionsEnabled
                )
            }

            // Set click intent for the root view
            InAppViewHelper.setTemplateClickIntent(
                appContext, expandedRemoteViews, Ids.expandedRootView,
                richTemplate, notificationMetaData
            )

            // Assigned last, so an exception in any earlier step leaves the builder's
            // bigContentView unchanged.
            notificationMetaData.notificationBuilder.bigContentView = expandedRemoteViews

            true
        } catch (e: Throwable) {
            Logger.log(sdk.logger, 1, e, null, StylizedBasicLogSupplier(this, 3), 4)
            false
        }
    }

    /**
     * In decorated style either flag picks the action-button layout. Otherwise only isRepost
     * counts: with isRepost false and isRepostEnabled true, decorated gives the with-button layout
     * and non-decorated gives the without-button one.
     */
    fun createExpandedBigPictureView(isRepost: Boolean, isRepostEnabled: Boolean): RemoteViews {
        val appContext = context as Context
        return if (TemplateUtils.isDecoratedStyle()) {
            if (isRepost || isRepostEnabled)
                RemoteViews(
                    appContext.packageName,
                    Layouts.moe_rich_push_stylized_basic_big_picture_with_action_button_decorated_style
                )
            else
                RemoteViews(
                    appContext.packageName,
                    Layouts.moe_rich_push_stylized_basic_big_picture_without_action_button_decorated_style
                )
        } else {
            val sdk = sdkInstance as SdkInstance
            // pickLayout chooses between the normal and the "layout_big" resource, using the sdk
            // instance.
            if (isRepost) RemoteViews(
                appContext.packageName,
                TemplateUtils.pickLayout(
                    Layouts.moe_rich_push_stylized_basic_big_picture_with_action_button,
                    Layouts.moe_rich_push_stylized_basic_big_picture_with_action_button_layout_big,
                    sdk
                )
            )
            else RemoteViews(
                appContext.packageName,
                TemplateUtils.pickLayout(
                    Layouts.moe_rich_push_stylized_basic_big_picture_without_action_button,
                    Layouts.moe_rich_push_stylized_basic_big_picture_without_action_button_layout_big,
                    sdk
                )
            )
        }
    }

    /**
     * Picks the collapsed layout for the current style; both branches let a TemplateUtils helper
     * choose between two resources using the sdk instance.
     */
    fun createCollapsedView(): RemoteViews {
        val isDecorated = TemplateUtils.isDecoratedStyle()
        val sdk = sdkInstance as SdkInstance
        val appContext = context as Context
        return if (isDecorated) {
            RemoteViews(
                appContext.packageName,
                TemplateUtils.pickDecoratedLayout(
                    Layouts.moe_rich_push_stylized_basic_collapsed_small_layout_decorated_style,
                    Layouts.moe_rich_push_stylized_basic_collapsed_layout_decorated_style,
                    sdk
                )
            )
        } else {
            RemoteViews(
                appContext.packageName,
                TemplateUtils.pickLayout(
                    Layouts.moe_rich_push_stylized_basic_collapsed,
                    Layouts.moe_rich_push_stylized_basic_collapsed_layout_big,
                    sdk
                )
            )
        }
    }

    /**
     * Shares the menu cache with prepareActionMode, so create and prepare hand the platform the
     * same Menu wrapper.
     */
    override fun createActionMode(mode: CompatActionMode, menuBuilder: CompatMenu): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val menus = sdkInstance as androidx.collection.l<Any?, Any?>
        var androidMenu = menus.get(menuBuilder) as Menu?
        if (androidMenu == null) {
            androidMenu = MenuWrapper(template as Context, menuBuilder)
            menus.put(menuBuilder, androidMenu)
        }
        return (context as ActionMode.Callback).onCreateActionMode(wrapper, androidMenu)
    }

    /**
     * Looks up the wrapper by reference identity and skips null entries. A mode seen for the first
     * time gets a new wrapper, which is added to the list so later callbacks for that mode reuse
     * it.
     */
    fun getOrCreateActionModeWrapper(mode: CompatActionMode): ActionModeWrapper {
        val wrappers = metaData as ArrayList<ActionModeWrapper?>
        return wrappers.find { it != null && it.wrappedMode === mode } ?: ActionModeWrapper(
            template as Context,
            mode,
        ).also { wrappers.add(it) }
    }

    /**
     * Returns false for a blank id without querying. Otherwise it is true when MESSAGES has at
     * least one row for the campaign; a thrown error is logged and gives false.
     */
    fun hasMessageForCampaign(campaignId: String): Boolean {
        var cursor: Cursor? = null
        return try {
            if (campaignId.isBlank()) return false
            cursor = (metaData as TrackingStore).database.query(
                "MESSAGES",
                Chain(
                    arrayOf("campaign_id"),
                    WhereClause(17, "campaign_id = ? ", arrayOf(campaignId)),
                    null,
                    0,
                    60,
                ),
            )
            // moveToFirst succeeds only when the cursor holds at least one row; a null cursor
            // counts as no match.
            cursor?.moveToFirst() == true
        } catch (e: Throwable) {
            Logger.log((template as SdkInstance).logger, 1, e, null, LocalRepositoryLogMessage(this, 1), 4)
            false
        } finally {
            // Runs on every exit, including the early blank-id return, where the cursor is still
            // null.
            cursor?.close()
        }
    }

    /**
     * Same check as hasMessageForCampaign, run against the PUSH_REPOST_CAMPAIGNS table with its
     * own log message.
     */
    fun hasRepostCampaign(campaignId: String): Boolean {
        var cursor: Cursor? = null
        return try {
            if (campaignId.isBlank()) return false
            cursor = (metaData as TrackingStore).database.query(
                "PUSH_REPOST_CAMPAIGNS",
                Chain(
                    arrayOf("campaign_id"),
                    WhereClause(17, "campaign_id =? ", arrayOf(campaignId)),
                    null,
                    0,
                    60,
                ),
            )
            cursor?.moveToFirst() == true
        } catch (e: Throwable) {
            Logger.log((template as SdkInstance).logger, 1, e, null, LocalRepositoryLogMessage(this, 2), 4)
            false
        } finally {
            cursor?.close()
        }
    }

    /**
     * Throws IllegalStateException when the lookup on metaData returns null for the instance.
     */
    fun getWebViewClientId(instance: F_2): Long =
        (metaData as w_2).e(instance)
            ?: error("Could not find identifier for WebViewClient.")

    /**
     * Returns an empty string when the preference is absent or stored as null.
     */
    fun getLastShownCampaignId(): String =
        (metaData as TrackingStore).preferences.getString("PREF_LAST_SHOWN_CAMPAIGN_ID", "").orEmpty()

    /**
     * Depth-first topological sort in which template maps each object to its list of dependencies,
     * and an object with no entry has none. For A→[B] and B→[], visiting A yields [B, A]. For
     * A→[B] and B→[A], B finds A still in visited and throws.
     */
    fun visitDependency(obj: Any?, destination: ArrayList<Any?>, visited: HashSet<Any?>) {

        // Return if the object is already visited
        if (destination.contains(obj)) return

        // Visit objects in temporary set to check for cyclic dependency
        if (visited.contains(obj)) {
            // visited holds only the objects on the current recursion path, so meeting one again
            // means a cycle.
            throw RuntimeException("This graph contains cyclic dependencies")
        }

        // Visit each dependency of the object
        visited += obj

        // Each dependency is placed in destination before the object that depends on it.
        val temp = (this.template as androidx.collection.l<Any?, Any?>)
        (temp.get(obj) as ArrayList<*>?)?.forEach {
            visitDependency(it, destination, visited)
        }

        // Remove the objects in temporary marked set as they are visited
        visited -= obj

        // Add the object in sorted list as all of its dependencies are visited
        destination.add(obj)
    }

    /**
     * Calls b and c, then inserts. o runs only when the insert returns normally, and k runs in
     * finally, even when the insert throws.
     */
    fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
        val workDatabase = context as WorkDatabase_Impl
        workDatabase.b()
        workDatabase.c()
        try {
            (template as SystemIdInfoDao).insertSystemIdInfo(systemIdInfo).also {
                workDatabase.o()
            }
        } finally {
            workDatabase.k()
        }
    }

    /**
     * Returns the first SystemIdInfo row that matches both the spec id and the generation, or null
     * when no row matches.
     */
    fun getSystemIdInfo(workGenerationalId: WorkGenerationalId): SystemIdInfo? {
        val argumentCount = 2
        val statement = StatementQuery.acquire(argumentCount, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        val generation = workGenerationalId.workSpecId

        if (generation == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, generation)
        }
        // The generation fills the second placeholder, after the spec id in the first.
        statement.bindLong(2, workGenerationalId.generation.toLong())
        val statementQuery: WorkDatabase = context as WorkDatabase_Impl
        statementQuery.b()
        val destination = DatabaseQueries.query(statementQuery, statement)
        var name: SystemIdInfo? = null
        try {
            // Throws if the result has no column of that name; the finally block still closes the
            // cursor and releases the statement.
            val workSpecIdIndex = CursorColumns.indexOrThrow(destination, "work_spec_id")
            val generationIndex = CursorColumns.indexOrThrow(destination, "generation")
            val systemIdIndex = CursorColumns.indexOrThrow(destination, "system_id")
            if (destination.moveToFirst()) {
                // A stored NULL spec id gives a null id rather than an exception.
                val id = if (destination.isNull(workSpecIdIndex)) null else destination.getString(workSpecIdIndex)
                val gen = destination.getInt(generationIndex)
                val sysId = destination.getInt(systemIdIndex)
                name = SystemIdInfo(id, gen, sysId)
            }
        } finally {
            destination.close()
            statement.release()
        }
        return name
    }

    /**
     * Returns an open cursor over the stored payload, which the caller must close. Only an
     * Exception is caught and turned into null, so other Throwables reach the caller.
     */
    fun getRepostPayload(campaignId: String): Cursor? {
        val sdk = template as SdkInstance

        Logger.log(sdk.logger, 0, null, null, LocalRepositoryPayloadMessage(this, campaignId, 2), 7)

        return try {
            (metaData as TrackingStore).database.query(
                "PUSH_REPOST_CAMPAIGNS",
                Chain(
                    arrayOf("campaign_payload"),
                    WhereClause(17, "campaign_id =? ", arrayOf(campaignId)),
                    null,
                    0,
                    60,
                ),
            )
        } catch (e: Exception) {
            Logger.log(sdk.logger, 1, e, null, LocalRepositoryLogMessage(this, 9), 4)
            null
        }
    }

    /**
     * Looks up the core repository on every call, so the result follows the current data tracking
     * state.
     */
    fun isDataTrackingEnabled(): Boolean = CoreRepositoryProvider
        .getInstance(context as Context, template as SdkInstance).repository.getDataTrackingState()
        .isEnabled

    companion object {
        @JvmStatic
        fun toRequest(webViewRequest: WebResourceRequest): n_2 {
            val url = webViewRequest.url.toString()
            val isForMainFrame = webViewRequest.isForMainFrame
            val hasGesture = webViewRequest.hasGesture()
            val method = webViewRequest.method
            val requestHeaders: Map<String, String> = webViewRequest.requestHeaders ?: HashMap<String, String>()
            val isRedirect = webViewRequest.isRedirect

            val requestData = n_2()
            if (url == null) {
                throw IllegalStateException("Nonnull field \"url\" is null.")
            }
            requestData.a = url
            requestData.b = isForMainFrame
            requestData.c = isRedirect
            requestData.d = hasGesture
            if (method == null) {
                throw IllegalStateException("Nonnull field \"method\" is null.")
            }
            requestData.e = method
            if (requestHeaders == null) {
                throw IllegalStateException("Nonnull field \"requestHeaders\" is null.")
            }
            requestData.f = requestHeaders
            return requestData
        }
    }
}
