package app.network

/**
 * A request the server answered with a failing HTTP status code.
 */
class StatusCodeException(val statusCode: Int) : Exception("Request failed with status code $statusCode")
