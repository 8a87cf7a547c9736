/*
 * Holds the configuration, data access object, dependencies and application credentials for HTTP
 * DNS, plus a concurrent per-host map of stores. The application context, logger and executor are
 * taken from the dependencies lazily, on first use, through small Function0 lambdas. The
 * constructor rejects an empty app id or secret and logs the setup, forcing the logger to load. It
 * also copies the config's enabled flag once. Static fields hold a log tag, a shared instance
 * slot, a global enabled switch and the property references for the lazy members.
 */
package app.httpdns.logic;

import android.content.Context;

import app.logging.Logger;
import app.net.httpdns.HttpDnsDao;
import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import lib.common.util.helpers.ValueUtils;

import org.jetbrains.annotations.NotNull;

public final class HttpDnsLogic
{
    public static final Companion Companion = new Companion(null);

    public static String logTag = "AllnetHttpDnsLogic";

    public static HttpDnsLogic instance;
    
    @NotNull
    public final HttpDnsConfig config;

    @NotNull
    public final HttpDnsDao dao;

    @NotNull
    public final HttpDnsDeps deps;

    @NotNull
    public final AppConfig appConfig;

    /**
     * Concurrent map, so stores can be looked up and added per host from several threads.
     */
    public final ConcurrentHashMap<String, HostStore> storesByHost;

    public final Lazy<Context> appContext;

    public final Lazy<Logger> logger;

    public final Lazy<ExecutorService> threadExecutor;

    public static boolean enabled = true;

    public final boolean configEnabled;

    /**
     * Property references for the three lazy members, filled in by the static initializer.
     */
    public static final KProperty[] delegateProperties;

    public HttpDnsLogic(@NotNull HttpDnsConfig config,
            @NotNull HttpDnsDao dao,
            @NotNull HttpDnsDeps deps,
            @NotNull AppConfig appConfig)
    {
        if (dao == null)
        {
            Intrinsics.checkNotNullParameter(dao, "httpDnsDao");
            throw null;
        }

        this.config = config;
        this.dao = dao;
        this.deps = deps;
        this.appConfig = appConfig;

        // Each initializer captures the enclosing instance and reads deps only when the lazy value
        // is first requested.
        final class AppContextInit extends Lambda<Context> implements Function0<Context>
        {
            AppContextInit()
            {
                super(0);
            }

            @Override
            public Context invoke()
            {
                return HttpDnsLogic.this.deps.context.getApplicationContext();
            }

        }
        appContext = ValueUtils.lazy(new AppContextInit());

        final class LoggerInit extends Lambda<Logger> implements Function0<Logger>
        {
            LoggerInit()
            {
                super(0);
            }

            @Override
            public Logger invoke()
            {
                return  HttpDnsLogic.this.deps.logger;
            }
        }
        logger = ValueUtils.lazy(new LoggerInit());

        final class ThreadExecutorInit extends Lambda<ExecutorService> implements Function0<ExecutorService>
        {
            ThreadExecutorInit()
            {
                super(0);
            }

			@Override
            public ExecutorService invoke()
            {
                return HttpDnsLogic.this.deps.executor;
            }
			
        }
        threadExecutor = ValueUtils.lazy(new ThreadExecutorInit());

        this.storesByHost = new ConcurrentHashMap<>();

        // The check uses length(), so an empty id or secret fails here before anything is logged.
        if (this.appConfig.appId.length() == 0)
        {
            throw new IllegalArgumentException("appId cannot be null");
        }
        if (this.appConfig.appSecret.length() == 0)
        {
            throw new IllegalArgumentException("appSecret cannot be null");
        }

        // This call resolves the lazy logger, so the lazy fields must be assigned before this
        // point.
        Logger.d(getLogger(),
                logTag,
                "init. appId:" + this.appConfig +
                        ".appId, appSecret:" + this.appConfig + ".appSecret",
                null, null, 12);

        // Read once at construction; the field does not follow later reads of the config.
        this.configEnabled = this.config.enabled;
    }

    static {
        PropertyReference1Impl appContextProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HttpDnsLogic.class), "mAppContext", "getMAppContext()Landroid/content/Context;");
        Reflection.property1(appContextProperty);

        PropertyReference1Impl loggerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HttpDnsLogic.class), "logger", "getLogger()Lcom/heytap/common/Logger;");
        Reflection.property1(loggerProperty);

        PropertyReference1Impl executorProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HttpDnsLogic.class), "threadExecutor", "getThreadExecutor()Ljava/util/concurrent/ExecutorService;");
        Reflection.property1(executorProperty);

        // Index order matters: 0 is the context, 1 the logger, 2 the executor.
        delegateProperties = new KProperty[]{appContextProperty, loggerProperty, executorProperty};
    }
	
	
	/**
	 * Returns the dependencies' logger, resolving the lazy value on the first call.
	 */
	public final Logger getLogger() {
        return this.logger.getValue();
	}

	public static final class Companion
    {
        public Companion(DefaultConstructorMarker marker)
        {
        }
    }
}
