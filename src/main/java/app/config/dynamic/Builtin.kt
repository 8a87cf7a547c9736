/*
 * Supplies the client's default parts: a data source that, on start, passes the stored configs and
 * the data source manager to CheckingListSubmitter, a call adapter factory that answers every
 * return type with a ConfigAdapter, and the provider interfaces for entity and file configs, each
 * carrying an observer and a trace.
 */
package app.config.dynamic

import app.config.dynamic.api.CallAdapter
import app.config.dynamic.api.ConfigListener
import app.config.dynamic.api.DataSource
import app.config.dynamic.api.Provider
import app.config.dynamic.trace.ConfigTrace
import cloudconfig.update.CheckingListSubmitter
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The client's defaults. */
object Builtin {
    object DefaultDataSource {
        /**
         * Overrides no callback, so every ConfigListener default applies and this listener does
         * nothing.
         */
        val STATE_LISTENER: ConfigListener = object : ConfigListener {}

        /** On start, hands the configs the store holds to the state listener as cached. */
        val FACTORY: DataSource.Factory = object : DataSource.Factory {
            override fun create(cloudConfig: CloudConfig) = object : DataSource {
                override fun start() {
                    val manager = cloudConfig.dataSourceManager
                    CheckingListSubmitter(manager.settings.storedConfigs(), manager, null).invoke()
                }
            }
        }
    }

    object DefaultCallAdapter {
        /** Adapts any return type: a List of entities, or one entity. */
        val FACTORY: CallAdapter.Factory = object : CallAdapter.Factory() {
            override fun createCallAdapter(type: Type, annotations: Array<Annotation>, config: CloudConfig): CallAdapter<*, *> {
                val rawType = getRawType(type)
                // For List<? extends Foo> the raw type is List and the upper bound of argument 0
                // is Foo, so entityType is Foo; for Foo itself, or a raw List with no type
                // arguments, entityType stays the raw type.
                val entityType = if (rawType == List::class.java && type is ParameterizedType) getRawType(getParameterUpperBound(0, type)) else rawType
                // isList is always false here, so adapt returns the loaded result directly instead
                // of wrapping it in a ConfigCall.
                return ConfigAdapter<Any, Any>(config, type, entityType, false)
            }
        }
    }

    interface EntityProvider<T> : Provider<T> {
        var observer: EntityObserver?
        val trace: ConfigTrace
        fun notifyObserver()
    }

    interface FileProvider : Provider<File> {
        var observer: ((String, File) -> Unit)?
        val trace: ConfigTrace
        val configId: String
        val file: File
    }

    data class EntityObserver(val callbacks: ConfigFileCache)
}
