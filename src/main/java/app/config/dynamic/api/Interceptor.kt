package app.config.dynamic.api

/** Marks what the client keeps in its interceptor list (e.g. a [ConfigProvider]). */
interface Interceptor
