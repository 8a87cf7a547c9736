// Stand-in for the HTTP centre's exception collector: appends uncaught crashes to a file, then hands on.
package com.heytap.nearx.taphttp.statitics

import android.content.Context
import java.io.File

object TrackException {

    class Handler(val file: File, val appCode: Int, private val previous: Thread.UncaughtExceptionHandler?) :
            Thread.UncaughtExceptionHandler {

        override fun uncaughtException(thread: Thread, e: Throwable) {
            runCatching { file.appendText("$appCode ${thread.name} ${e.stackTraceToString()}\n") }
            previous?.uncaughtException(thread, e)
        }
    }

    @JvmStatic
    @Synchronized
    fun initExceptionProcess(context: Context, appCode: Int) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(File(context.filesDir, "track_exception.log"), appCode, previous))
    }
}
