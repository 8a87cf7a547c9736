package app.httpdns.logic;

import android.content.Context;

import app.logging.Logger;
import app.net.httpdns.HttpDnsDao;
import app.net.httpdns.HttpDnsDao.HttpDnsConfig;
import app.net.httpdns.HttpDnsDao.HttpDnsDeps;

import d.p.c.g;
import d.p.c.h;
import d.p.c.m;
import d.p.c.p;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import lib.common.util.helpers.ValueUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one configuration, DAO and dependency set and builds its context, logger and executor
 * lazily on first use.
 */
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

    public final ConcurrentHashMap<String, HostStore> storesByHost;

    public final d.c_2 appContext;

    public final d.c_2 logger;

    public final d.c_2 threadExecutor;

    public static boolean enabled = true;

    public final boolean configEnabled;

    public static final d.r.f_2[] delegateProperties;

    public HttpDnsLogic(@NotNull HttpDnsConfig config,
            @NotNull HttpDnsDao dao,
            @NotNull HttpDnsDeps deps,
            @NotNull AppConfig appConfig)
    {
        // The dao is checked for null; config, deps and appConfig are not checked here and are
        // dereferenced below.
        if (dao == null)
        {
            g.g("httpDnsDao");
            throw null;
        }

        this.config = config;
        this.dao = dao;
        this.deps = deps;
        this.appConfig = appConfig;

        final class AppContextInit extends h implements d.p.b.a<Context>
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
        // Deferred so getApplicationContext is only called when a task first reads appContext.
        appContext = ValueUtils.lazy(new AppContextInit());

        final class LoggerInit extends h implements d.p.b.a<Logger>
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

        final class ThreadExecutorInit extends h implements d.p.b.a<ExecutorService>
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

        // Concurrent map so per-host stores can be read and added from executor threads without
        // external locking.
        this.storesByHost = new ConcurrentHashMap<>();

        // Both checks run after the fields are set; an empty appId or appSecret makes construction
        // throw, so no instance exists with either one empty.
        if (this.appConfig.appId.length() == 0)
        {
            throw new IllegalArgumentException("appId cannot be null");
        }
        if (this.appConfig.appSecret.length() == 0)
        {
            throw new IllegalArgumentException("appSecret cannot be null");
        }

        // The message concatenates the appConfig object itself, not its appId or appSecret fields.
        Logger.d(getLogger2(),
                logTag,
                "init. appId:" + this.appConfig +
                        ".appId, appSecret:" + this.appConfig + ".appSecret",
                null, null, 12);

        // Copied once at construction; later changes to config.enabled are not seen here.
        this.configEnabled = this.config.enabled;
    }

    static {
        m appContextProperty = new m(p.a(HttpDnsLogic.class), "mAppContext", "getMAppContext()Landroid/content/Context;");
        p.c(appContextProperty);

        m loggerProperty = new m(p.a(HttpDnsLogic.class), "logger", "getLogger()Lcom/heytap/common/Logger;");
        p.c(loggerProperty);

        m executorProperty = new m(p.a(HttpDnsLogic.class), "threadExecutor", "getThreadExecutor()Ljava/util/concurrent/ExecutorService;");
        p.c(executorProperty);

        // Index order matters: 0 is the context, 1 the logger, 2 the executor, and getLogger2 and
        // ResolveTask read by these indexes.
        delegateProperties = new d.r.f_2[]{appContextProperty, loggerProperty, executorProperty};
    }
	
	
	/**
	 * Resolves the lazy logger on first call, which reads deps.logger at that moment.
	 */
	public final Logger getLogger2() {
		d.c_2 lazyLogger = this.logger;
		d.r.f_2 property = HttpDnsLogic.delegateProperties[1];
      
        return (Logger) lazyLogger.getValue();
	}

	public static final class Companion
    {
        public Companion(d.p.c.f_2 marker)
        {
        }
    }
}
