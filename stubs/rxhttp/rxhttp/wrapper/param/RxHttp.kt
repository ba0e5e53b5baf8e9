/*
 * Stand-in of the RxHttp library's generated request builders (rxhttp-compiler output), which no
 * registry here serves: only the members the app calls. A builder holds a method and a URL.
 */
package rxhttp.wrapper.param

import com.dorritro.lib.core.http.rxhttp.Url

/** A request: [method] and [url] ("%s" filled from the format arguments). */
abstract class RxHttp<P, R>(val method: String, var url: String) {

    /** A URL without a host gets the "Update" domain, [Url.update]. */
    fun setDomainToUpdateIfAbsent() {
        // Nothing is returned, so this call can't be chained. The generated RxHttp builders return
        // the builder itself.
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = Url.update.trimEnd('/') + "/" + url.trimStart('/')
    }

    companion object {
        private fun f(url: String, args: Array<out Any?>) = if (args.isEmpty()) url else String.format(url, *args)
        @JvmStatic fun get(url: String, vararg formatArgs: Any?) = RxHttpNoBodyParam("GET", f(url, formatArgs))
        @JvmStatic fun head(url: String, vararg formatArgs: Any?) = RxHttpNoBodyParam("HEAD", f(url, formatArgs))
        @JvmStatic fun postBody(url: String, vararg formatArgs: Any?) = RxHttpBodyParam("POST", f(url, formatArgs))
        @JvmStatic fun putBody(url: String, vararg formatArgs: Any?) = RxHttpBodyParam("PUT", f(url, formatArgs))
        @JvmStatic fun patchBody(url: String, vararg formatArgs: Any?) = RxHttpBodyParam("PATCH", f(url, formatArgs))
        @JvmStatic fun deleteBody(url: String, vararg formatArgs: Any?) = RxHttpBodyParam("DELETE", f(url, formatArgs))
        @JvmStatic fun postForm(url: String, vararg formatArgs: Any?) = RxHttpFormParam("POST", f(url, formatArgs))
        @JvmStatic fun putForm(url: String, vararg formatArgs: Any?) = RxHttpFormParam("PUT", f(url, formatArgs))
        @JvmStatic fun patchForm(url: String, vararg formatArgs: Any?) = RxHttpFormParam("PATCH", f(url, formatArgs))
        @JvmStatic fun deleteForm(url: String, vararg formatArgs: Any?) = RxHttpFormParam("DELETE", f(url, formatArgs))
        @JvmStatic fun postJson(url: String, vararg formatArgs: Any?) = RxHttpJsonParam("POST", f(url, formatArgs))
        @JvmStatic fun putJson(url: String, vararg formatArgs: Any?) = RxHttpJsonParam("PUT", f(url, formatArgs))
        @JvmStatic fun patchJson(url: String, vararg formatArgs: Any?) = RxHttpJsonParam("PATCH", f(url, formatArgs))
        @JvmStatic fun deleteJson(url: String, vararg formatArgs: Any?) = RxHttpJsonParam("DELETE", f(url, formatArgs))
        @JvmStatic fun postJsonArray(url: String, vararg formatArgs: Any?) = RxHttpJsonArrayParam("POST", f(url, formatArgs))
        @JvmStatic fun putJsonArray(url: String, vararg formatArgs: Any?) = RxHttpJsonArrayParam("PUT", f(url, formatArgs))
        @JvmStatic fun patchJsonArray(url: String, vararg formatArgs: Any?) = RxHttpJsonArrayParam("PATCH", f(url, formatArgs))
        @JvmStatic fun deleteJsonArray(url: String, vararg formatArgs: Any?) = RxHttpJsonArrayParam("DELETE", f(url, formatArgs))
    }
}

class RxHttpNoBodyParam(method: String, url: String) : RxHttp<Any, RxHttpNoBodyParam>(method, url)
class RxHttpBodyParam(method: String, url: String) : RxHttp<Any, RxHttpBodyParam>(method, url)
class RxHttpFormParam(method: String, url: String) : RxHttp<Any, RxHttpFormParam>(method, url)
class RxHttpJsonParam(method: String, url: String) : RxHttp<Any, RxHttpJsonParam>(method, url)
class RxHttpJsonArrayParam(method: String, url: String) : RxHttp<Any, RxHttpJsonArrayParam>(method, url)
