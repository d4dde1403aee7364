/*
 * Builds the configuration from local JSON files and a request to Core. loadConfigMap merges a
 * base file, an operator or flavored file, and optionally local overrides, and loadDefaults uses
 * that map before Core answers. initialize sends device details to Core and hands the reply to
 * ConfigSuccessConsumer, which merges it onto fresh local defaults, or hands errors to
 * ConfigErrorConsumer. lastConfig and changeSubject let later loads signal that the remote config
 * changed.
 */
package com.symerex.client.connect.core.util.clientconfig

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.appcompat.widget.j_2
import androidx.media3.exoplayer.c0_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.NetworkUtil
import app.connect.component.ConnectComponentImpl
import app.clientconfig.ContextLoader
import com.symerex.client.connect.core.util.clientconfig.Validator
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.observable.ObservableElementAtSingle
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnError
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.subjects.PublishSubject
import com.symerex.client.connect.core.util.clientconfig.ContextTransformer
import org.json.JSONObject
import io.reactivex.rxjava3.schedulers.Schedulers

class RemoteClientConfig : ClientConfig() {
    /**
     * Emits true when a newer Core reply differs from lastConfig. Subscribers only see events
     * emitted after they subscribe.
     */
    override val changeSubject: PublishSubject<Boolean> = PublishSubject.create()
    
    /**
     * Starts empty, so the first reply is never reported as a change.
     */
    var lastConfig: JSONObject = JSONObject()
    
    companion object {
        // Merges files into a new map in a fixed order: client_config.json first, then either the
        // operator file or flavored_client_config.json, then overrides when includeOverrides is
        // true.
        fun loadConfigMap(context: Context, includeOverrides: Boolean): LinkedHashMap<String, Any?> {
            val defaults = LinkedHashMap<String, Any?>()
            
            // Load built-in defaults.
            val baseCfg = ContextLoader.loadLocalConfig(context, "client_config.json")
            EncodedMessage.merge(defaults, baseCfg)

            EventHub.getInstance().info(Validator.TAG, "Skipping Validator for Release build.")

            val opCfg: JSONObject? =
                (AppManager.appDependencies as ConnectComponentImpl).getAnalyticsTracker()
                    .imageLoader.loader.loadFileAsString("client_config.json")
                    ?.let {
                        EventHub.getInstance().debug("Operator", "Loaded operator client config.")
                        JSONObject(it)
                    }
            // When the loader returns an operator file, it takes the place of the flavored file,
            // so the two are never both merged.
            val flavCfg = opCfg ?: ContextLoader.loadLocalConfig(context, "flavored_client_config.json")
            EncodedMessage.merge(defaults, flavCfg)

            // Merge local overrides, if requested and present.
            if (includeOverrides) {
                val overridesCfg = ContextLoader.loadOverrides(context)
                // Missing or empty overrides leave the map unchanged.
                if (overridesCfg != null && overridesCfg.length() != 0) {
                    EncodedMessage.merge(defaults, overridesCfg)
                }
            }
            
            return defaults
        }
    }
    
    /**
     * Loads the builtin defaults into the values map, instead of waiting for Core.
     */
    public override fun loadDefaults(context: Context) {
        // Only fills an empty map, so a later call cannot replace values already loaded from Core.
        if (values.isEmpty()) {
            values = loadConfigMap(context, true)
        }
    }
    
    /**
     * Requests the entire config from Core, merges it over the local defaults and
     * reports the outcome to [callback].
     */
    @SuppressLint("CheckResult")
    public override fun initialize(context: Context, callback: ClientConfig.ConfigCallback?) {
        EventHub.getInstance().info("ClientConfig", "Client Config Manager initialize started!")
        val coreServices = AppManager.mainController.getRestConnector().coreServices
        EventHub.getInstance().info(ContextLoader.TAG, "Loading remote Client Config")
        // The request is subscribed on the IO scheduler. The locale is sent as language_country
        // (for example en_US), and the last flag is true on SDK 25 or newer.
        val singleNetworkReply = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
            coreServices.getClientConfig(
                AppManager.getDeviceModel(),
                NetworkUtil.getNetworkInfo(context).type.toString(),
                DeviceUtils.getDeviceId(context),
                "android",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.MODEL,
                context.getResources().getConfiguration().locale.language + "_" + context.getResources().getConfiguration().locale.country,
                context.getResources().getConfiguration().locale.language,
                if (Build.VERSION.SDK_INT >= 25) "true" else "false",
                "launch_sequence"
            )
        ).subscribeOn(Schedulers.io())
        
        // Takes only the first reply element. An empty reply ends with a NoSuchElementException,
        // which reaches the error consumer.
        val compiledSingle = SingleMap(
            SingleDoOnError(SingleMap(ObservableElementAtSingle(singleNetworkReply, 0L, null), CallbackDispatcher(context, 7)), c0_2(7)),
            DispatchAdapter(context, 10)
        ).compose(ContextTransformer(context, 1))
        
        val successConsumer = ConfigSuccessConsumer<Any?>(this, callback, context)
        val errorConsumer = ConfigErrorConsumer<Any?>(callback)
        // On success the reply is merged and stored, then onCompleted is called. An error from the
        // chain goes to onError.
        compiledSingle.subscribe(ConsumerSingleObserver(successConsumer, errorConsumer))
    }
}
