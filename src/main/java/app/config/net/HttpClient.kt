package app.config.net

import java.io.IOException
import java.util.concurrent.TimeoutException

/** Runs the client's HTTP requests; handed in by the program (the Builder's requestClient). */
interface HttpClient {
    /**
     * Declared so that Java callers must handle IOException and TimeoutException.
     */
    @Throws(IOException::class, TimeoutException::class)
    fun execute(request: HttpRequest): HttpResponse
}
