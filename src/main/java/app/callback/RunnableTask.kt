/*
 * Runs one job picked by option, reading its inputs from three untyped slots that each branch
 * casts to the types it expects. Some jobs pass their output on rather than returning it: option 0
 * posts a reply task to a Handler, options 7 and 8 summarize pending latency samples and queue log
 * tasks on the shared executor, and option 5 toggles constraint proxy components before releasing
 * a pending broadcast. Options 1 to 4 act on web-view and form-assist helpers. Any unmatched
 * option, such as the 9 set by the WorkProcessor constructor, starts work on a processor.
 */
package app.callback

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import androidx.work.t_2
import app.builder.EventBuilder
import app.compat.MethodResult
import app.core3.ClientKind
import app.core3.EntryBuilder
import app.core3.EventType
import app.core3.KeySetView
import app.core3.LatencyMultimap
import app.core3.LatencyStats
import app.core3.LatencyStatsBuilder
import app.core3.MetricKey
import app.core3.RandomAccessValueList
import app.core3.StatsEntry
import app.core3.TelemetryLogger
import app.core3.ValueList
import app.dispatch.DispatchTask
import app.event.LoggedEvent
import app.exec.SharedExecutor
import app.holder.OptionsHolder
import app.holder.integration.IntegrationOptionsHolder
import app.integration.IntegrationClientKind
import app.integration.IntegrationEventType
import app.integration.IntegrationKeySetView
import app.integration.IntegrationLatencyMultimap
import app.integration.IntegrationLatencyStats
import app.integration.IntegrationMetricKey
import app.integration.IntegrationRandomAccessValueList
import app.integration.IntegrationStatsEntry
import app.integration.IntegrationTelemetryLogger
import app.options.ClientOptions
import app.options.integration.IntegrationClientOptions
import app.payment.PaymentEventTracker
import app.payment.PaymentLogger
import app.payment.PaymentPageClient
import app.runtime.StartOptions
import app.sync.SyncDispatcher
import app.sync.SyncRequest
import app.system.ComponentEnabler
import app.task.LogTask
import app.work.StartStopToken
import app.work.WorkProcessor
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import easypay.appinvoke.manager.EasypayWebViewClient
import easypay.appinvoke.utils.AssistLogs
import java.util.Collections
import java.util.RandomAccess

/**
 * Runs one of several jobs; [option] selects the job and the three arguments carry its inputs.
 */
class RunnableTask private constructor(
  val option: Int,

  var firstArg: Any?,

  var secondArg: Any?,
  var thirdArg: Any?,
) : Runnable {

  /**
   * Starts with option 0 and every slot null; option 0 needs a Handler in thirdArg, so the slots
   * must be filled before run().
   */
  constructor() : this(0, null, null, null)

  /**
   * Takes the primary constructor's values in another order; for example RunnableTask(h, c, 0, d)
   * stores c in firstArg, d in secondArg and h in thirdArg.
   */
  constructor(
    thirdArg: Any?,
    firstArg: Any?,
    option: Int,
    secondArg: Any?,
  ) : this(option, firstArg, secondArg, thirdArg)

  /**
   * Keeps the three slots in order and moves option to the end, ahead of a Boolean.
   */
  constructor(
    firstArg: Any?,
    secondArg: Any?,
    thirdArg: Any?,
    option: Int,
    four: Boolean,
  ) : this(option, firstArg, secondArg, thirdArg)

  /**
   * Fixes option 9, which no branch matches, so run() takes the else branch and calls startWork.
   */
  constructor(processor: WorkProcessor, startStopToken: StartStopToken, trigger: StartOptions?) : this(
    9,
    processor,
    startStopToken,
    trigger,
  )

  override fun run() {

    when (option) {
      // An exception from the callable becomes a null result, so a reply task is still posted;
      // posting to the Handler runs that reply on the Handler's thread instead of the one running
      // this task.
      0 -> {
        val result = try {
          (firstArg as ResultCallable).call()
        } catch (exception: Exception) {
          null
        }

        val replyTask = DispatchTask(3, secondArg as ResultDispatcher?, result)

        (thirdArg as Handler).post(replyTask)
      }

      1 -> {

        // Returns early when the option object is null or its c() value is empty.
        val fingerprintOption = firstArg as easypay.appinvoke.entity.f_2?

        if (fingerprintOption == null || TextUtils.isEmpty(fingerprintOption.c())) {
          return
        }

        // A null or non-String secondArg makes this cast throw, and the catch turns that into a
        // return.
        val optionValue = try {
          secondArg as String
        } catch (exception: Exception) {
          return
        }

        val assistActionManager = thirdArg as easypay.appinvoke.actions.i_2?

        // failures while handling the action are ignored
        try {

          // SUBMIT_BTN and AUTOFILL_USERID finish and return on their own; NEXT_BTN,
          // FILLER_FROM_WEB, PREVIOUS_BTN, PASSWORD_FINDER and PASSOWRD_INPUT_REGISTER leave the
          // when and reach the shared e(c()) call below; any other string returns with nothing
          // done.
          when (optionValue) {

            "SUBMIT_BTN" -> {

              AssistLogs.printLog("Action  SUBMIT_BTN", this)

              assistActionManager!!.e(fingerprintOption.c())

              val fragment = assistActionManager.g

              // passwordViewer is called only while the fragment reports isAdded.
              if (fragment != null && fragment.isAdded) {
                assistActionManager.g.passwordViewer("", 3)
              }

              return
            }

            "NEXT_BTN" -> {
              AssistLogs.printLog("Action  NEXT_BTN", this)
            }

            "FILLER_FROM_WEB" -> {
              AssistLogs.printLog(" called Action FILLER_FROM_WEB ", this)
            }

            "PREVIOUS_BTN", "PASSWORD_FINDER", "PASSOWRD_INPUT_REGISTER" -> {
              // these actions only forward the value below
            }

            "AUTOFILL_USERID" -> {

              AssistLogs.printLog("Inside AUTOFILL_USERID", this)

              // The assignment comes before Thread.start(), so it is visible to whatever the new
              // thread runs.
              assistActionManager!!.j = fingerprintOption

              AssistLogs.printLog("inside fetch USerID before run", assistActionManager)

              Thread(easypay.appinvoke.actions.f_2(assistActionManager, 0)).start()

              return
            }

            else -> return
          }

          assistActionManager!!.e(fingerprintOption.c())
        } catch (exception: Exception) {

        }
      }

      2 -> {
        val fetchTask = thirdArg as easypay.appinvoke.actions.f_2?

        fetchTask!!.b.g.setCurrentUserId(firstArg as String?)

        val actionManager = fetchTask.b

        val idCount = actionManager.k

        val fragment = actionManager.g

        // With idCount above 1, say 3, the historic ids and suggestion box are shown and filled
        // from the list in secondArg; with 0 or 1 both are hidden and secondArg is not read.
        if (idCount > 1) {
          fragment.toggleHistoricIds(idCount, true)
          fetchTask.b.g.toggleSuggestionBox(true)
          fetchTask.b.g.setHistoricIdTexts(secondArg as ArrayList<String>?)
        } else {
          fragment.toggleHistoricIds(idCount, false)
          fetchTask.b.g.toggleSuggestionBox(false)
        }
      }

      3 -> {
        // The assist flow is checked only when the static accessor returns non-null for this
        // client, with the WebView from firstArg and the string from secondArg.
        val webViewClient = thirdArg as EasypayWebViewClient?

        if (EasypayWebViewClient.a(webViewClient) != null) {
          AssistLogs.printLog("page finish: fire action:checkAssistFlow", this)

          EasypayWebViewClient.a(webViewClient).checkAssistFlow(firstArg as WebView?, secondArg as String?)
        }
      }

      4 -> {
        // A success event is tracked before the bundle is delivered; if delivery throws, a failure
        // event, the error text and the exception are recorded, and the callback gets
        // onErrorLoadingWebPage with 0, the message and the web view's current URL.
        val payLoaderUtility = thirdArg as PaymentPageClient?

        val getMerchantDetailListener = firstArg as PaytmPaymentTransactionCallback?

        if (getMerchantDetailListener != null) {
          try {
            PaymentEventTracker.getInstance().trackEvent("Response_Back", "Redirection", "status", "success")

            val msgBundle = secondArg as Bundle?

            getMerchantDetailListener.onTransactionResponse(msgBundle)
          } catch (exception: Exception) {

            PaymentEventTracker.getInstance().trackEvent("Response_Back", "Redirection", "status", "fail")

            PaymentEventTracker.getInstance().trackError("Redirection", exception.message)

            PaymentLogger.logException(exception)

            getMerchantDetailListener.onErrorLoadingWebPage(
              0,
              exception.message,
              payLoaderUtility!!.webView.url,
            )
          }
        }

        (payLoaderUtility!!.webView.context as Activity).finish()
      }

      5 -> {

        val pendingResult = thirdArg as BroadcastReceiver.PendingResult?

        val context = secondArg as Context?

        val intent = firstArg as Intent?

        try {
          // A missing extra reads as false.
          val isBatteryNotLow = intent!!.getBooleanExtra(
            "KEY_BATTERY_NOT_LOW_PROXY_ENABLED",
            false,
          )

          val isBatteryCharging = intent.getBooleanExtra(
            "KEY_BATTERY_CHARGING_PROXY_ENABLED",
            false,
          )

          val isStorageNotLow = intent.getBooleanExtra(
            "KEY_STORAGE_NOT_LOW_PROXY_ENABLED",
            false,
          )

          val isNetworkState = intent.getBooleanExtra(
            "KEY_NETWORK_STATE_PROXY_ENABLED",
            false,
          )

          t_2.d().a(
            ConstraintProxyUpdateReceiver.a,
            "Updating proxies: (BatteryNotLowProxy ($isBatteryNotLow), BatteryChargingProxy ($isBatteryCharging), " +
              "StorageNotLowProxy ($isStorageNotLow), NetworkStateProxy ($isNetworkState), ",
          )

          // An intent with only the battery-charging flag set to true passes true for
          // BatteryChargingProxy and false for the other three proxies.
          ComponentEnabler.setEnabled(
            context,
            ConstraintProxy.BatteryNotLowProxy::class.java,
            isBatteryNotLow,
          )

          ComponentEnabler.setEnabled(
            context,
            ConstraintProxy.BatteryChargingProxy::class.java,
            isBatteryCharging,
          )

          ComponentEnabler.setEnabled(
            context,
            ConstraintProxy.StorageNotLowProxy::class.java,
            isStorageNotLow,
          )

          ComponentEnabler.setEnabled(
            context,
            ConstraintProxy.NetworkStateProxy::class.java,
            isNetworkState,
          )
        } finally {
          // finish() sits in finally so the pending broadcast is released even when reading the
          // intent or toggling a component throws.
          pendingResult!!.finish()
        }
      }

      6 -> {

        // Dispatch runs under SyncDispatcher.lock; the MethodResult is completed with null only
        // after dispatch returns and the lock is released.
        synchronized(SyncDispatcher.lock) {
          val dispatcher =
            (thirdArg as SyncDispatcher?)

          val metadataRequest =
            (firstArg as SyncRequest?)

          SyncDispatcher.dispatch(dispatcher, metadataRequest)
        }

        val reporter = (secondArg as MethodResult)

        reporter.complete(
          null,
        )
      }

      7 -> {
        val metric = (firstArg as TelemetryLogger)
        val map = metric.pendingStats
        val space = (secondArg as EventType?)
        val traceMetric = (map.get(space) as LatencyMultimap?)

        if (traceMetric != null) {

          // The key set view is built on first use and cached on the multimap for later passes.
          var sortedCounterNames = traceMetric.keySetView

          if (sortedCounterNames == null) {
            sortedCounterNames = KeySetView(traceMetric, traceMetric.backingMap)
            traceMetric.keySetView = sortedCounterNames
          }

          for (counterName in sortedCounterNames) {

            val stored = traceMetric.backingMap.get(counterName) as Collection<*>?

            val counters = (stored ?: ArrayList<Any?>(3)) as List<*>

            // A key with no stored collection yields an empty list; RandomAccessValueList is used
            // when the backing list supports fast indexed access.
            val values =
              if (counters is RandomAccess) {
                RandomAccessValueList(traceMetric, counterName, counters, null)
              } else {
                ValueList(traceMetric, counterName, counters, null)
              }

            // Copying into a new ArrayList means the sort below leaves the multimap's stored
            // samples in their original order.
            val result = ArrayList<Long>(values as Collection<Long>)

            // Sorted ascending before the percentile calls, so samples 30, 10, 20 become 10, 20,
            // 30.
            Collections.sort(result)

            val summary = LatencyStatsBuilder()

            var total = 0L

            // Samples 10, 20 and 35 total 65, and the integer division below gives a mean of 21.
            for (latency in result) {
              total += latency
            }

            // all summary values are kept non-negative
            summary.mean = total / result.size and 0x7fffffffffffffffL
            // Percentiles 100 and 0 fill max and min; the mask clears only the sign bit, so -1
            // would become Long.MAX_VALUE, not 1.
            summary.max = TelemetryLogger.percentile(result, 100.0) and 0x7fffffffffffffffL
            summary.p75 = TelemetryLogger.percentile(result, 75.0) and 0x7fffffffffffffffL
            summary.p50 = TelemetryLogger.percentile(result, 50.0) and 0x7fffffffffffffffL
            summary.p25 = TelemetryLogger.percentile(result, 25.0) and 0x7fffffffffffffffL
            summary.min = TelemetryLogger.percentile(result, 0.0) and 0x7fffffffffffffffL

            val stats = LatencyStats(summary)

            val totalEventCount = result.size

            val holder = (thirdArg as OptionsHolder?)

            val metricKey = (counterName as MetricKey?)

            val eventBuilder = EventBuilder(12)

            // The thick or thin client kind comes from the options in thirdArg, which must be
            // non-null once any key is present.
            eventBuilder.clientKind =
              if ((holder!!.options as ClientOptions).isThickClient) ClientKind.TYPE_THICK else ClientKind.TYPE_THIN

            val entryBuilder = EntryBuilder(0)

            entryBuilder.count = totalEventCount and 0x7fffffff
            entryBuilder.key = metricKey
            entryBuilder.stats = stats

            eventBuilder.entry = StatsEntry(entryBuilder)

            val optionArg = LoggedEvent(eventBuilder, 0)

            val source = metric.getName()

            // Each key's event goes to SharedExecutor.INSTANCE as its own LogTask with option 5.
            SharedExecutor.INSTANCE.execute(LogTask(metric, optionArg, space, source, 5))
          }

          // The event type is removed only after every key has been queued, dropping the samples
          // just summarized.
          map.remove(space)
        }
      }

      8 -> {

        // Runs the same pass as option 7 over IntegrationTelemetryLogger data. It differs in the
        // Integration types, EventBuilder(14), EntryBuilder(7), the extra byte given to
        // LoggedEvent and LogTask option 8. It also uses plain ValueList when the backing list is
        // not RandomAccess.
        val metric = (firstArg as IntegrationTelemetryLogger)
        val map = metric.pendingStats
        val trace = (secondArg as IntegrationEventType?)
        val traceMetric = (map.get(trace) as IntegrationLatencyMultimap?)

        if (traceMetric != null) {

          var sortedCounterNames = traceMetric.keySetView

          if (sortedCounterNames == null) {
            sortedCounterNames = IntegrationKeySetView(traceMetric, traceMetric.backingMap)
            traceMetric.keySetView = sortedCounterNames
          }

          for (counterName in sortedCounterNames) {

            val stored = traceMetric.backingMap.get(counterName) as Collection<*>?

            val counters = (stored ?: ArrayList<Any?>(3)) as List<*>

            val values =
              if (counters is RandomAccess) {
                IntegrationRandomAccessValueList(traceMetric, counterName, counters, null)
              } else {
                ValueList(traceMetric, counterName, counters, null)
              }

            val result = ArrayList<Long>(values as Collection<Long>)

            Collections.sort(result)

            val summary = LatencyStatsBuilder()

            var total = 0L

            for (latency in result) {
              total += latency
            }

            // all summary values are kept non-negative
            summary.mean = total / result.size and 0x7fffffffffffffffL
            summary.max = IntegrationTelemetryLogger.percentile(result, 100.0) and 0x7fffffffffffffffL
            summary.p75 = IntegrationTelemetryLogger.percentile(result, 75.0) and 0x7fffffffffffffffL
            summary.p50 = IntegrationTelemetryLogger.percentile(result, 50.0) and 0x7fffffffffffffffL
            summary.p25 = IntegrationTelemetryLogger.percentile(result, 25.0) and 0x7fffffffffffffffL
            summary.min = IntegrationTelemetryLogger.percentile(result, 0.0) and 0x7fffffffffffffffL

            val stats = IntegrationLatencyStats(summary)

            val totalEventCount = result.size

            val holder = (thirdArg as IntegrationOptionsHolder?)

            val metricKey = (counterName as IntegrationMetricKey?)

            val eventBuilder = EventBuilder(14)

            eventBuilder.clientKind =
              if ((holder!!.options as IntegrationClientOptions).isThickClient) {
                IntegrationClientKind.TYPE_THICK
              } else {
                IntegrationClientKind.TYPE_THIN
              }

            val entryBuilder = EntryBuilder(7)

            entryBuilder.count = totalEventCount and 0x7fffffff
            entryBuilder.key = metricKey
            entryBuilder.stats = stats

            eventBuilder.entry = IntegrationStatsEntry(entryBuilder)

            val optionArg = LoggedEvent(eventBuilder, 0, 0.toByte())

            val source = metric.getName()

            SharedExecutor.INSTANCE.execute(LogTask(metric, optionArg, trace, source, 8))
          }

          map.remove(trace)
        }
      }

      else -> {
        // Reached by option 9 and any other unmatched value; firstArg must hold a WorkProcessor,
        // while a null token or null start options are passed on as they are.
        val component = (secondArg as StartStopToken?)
        val confRequest = (thirdArg as StartOptions?)
        (firstArg as WorkProcessor).startWork(component, confRequest)
      }
    }
  }
}
