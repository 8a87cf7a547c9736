package app.httpdns.logic;

import android.content.Context;

import app.net.httpdns.DnsResolver;

import lib.common.util.helpers.ValueUtils;

/**
 * Hands the app context, credentials and resolver values to the callback on whichever thread runs
 * it.
 */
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
        ResolveCallback callback2 = this.callback;
        // A null callback makes the task a no-op, and appContext is then not resolved.
        if (callback2 != null)
        {
            HttpDnsLogic httpDnsLogic = this.logic;
            d.r.f_2 property = HttpDnsLogic.delegateProperties[0];
            Context context = (Context)httpDnsLogic.appContext.getValue();
            String str = this.appId;
            String appSecret = this.appSecret;
            DnsResolver resolver = this.config;
            // extraText goes through ValueUtils.textOf while the primary and secondary values are
            // passed through unchanged.
            callback2.handle(context, str, appSecret, resolver.primaryValue, resolver.secondaryValue, ValueUtils.textOf(resolver.extraText));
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
