package com.dorritro.lib.core.http

/** Base of the API repositories, with the failures they end in. */
open class BaseRepository {

    /** The sign-in token is missing or expired (HTTP 401). */
    class TokenInvalidException(message: String) : Exception(message)

    /** The server could not answer (HTTP 504). */
    class ServerException(message: String) : Exception(message)

    /** Any other failed request: the message for [code] and the request's [url]. */
    class HttpErrException(message: String, val code: String, val url: String) : Exception(message)
}
