/*
 * Runnable that hands the application context, the app id and secret, and the resolver's primary,
 * secondary and extra text values to a callback.
 */
package app.httpdns.logic;

import android.content.Context;

import app.net.httpdns.DnsResolver;

import lib.common.util.helpers.ValueUtils;

public final class ResolveTask implements Runnable
{
	
    public final HttpDnsLogic logic;

    public final ResolveCallback callback;

    public final String appId;

    public final String appSecret;

    public final DnsResolver config;
	
    @Override
    public final void run()
    {
        // With a null callback the task does nothing. Otherwise the lazy application context is
        // resolved on the thread running the task.
        if (this.callback != null)
        {
            Context context = this.logic.appContext.getValue();
            DnsResolver resolver = this.config;
            this.callback.handle(context, this.appId, this.appSecret, resolver.primaryValue, resolver.secondaryValue, ValueUtils.textOf(resolver.extraText));
        }
    }

    public ResolveTask(HttpDnsLogic logic, ResolveCallback callback, String appId,
            String appSecret, DnsResolver config)
    {
        this.logic = logic;
        this.callback = callback;
        this.appId = appId;
        this.appSecret = appSecret;
        this.config = config;
    }
}
